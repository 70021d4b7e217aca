/*
 * Shows a consignment merchant listing with two tabs, styles 2809 and 2500, and turns row picks
 * into server requests. Tab 2809 is loaded by a request sent from setScrollIndex. Its reply
 * arrives in onPacket, which rebuilds the inherited entries vector of Value records and fills the
 * grid through onListLoaded. A grid pick then either sends a packet or forwards to the consignment
 * window, depending on the tab style and the inherited menuCount. onInit must run first, since it
 * builds the sub-container and grid that every handler uses.
 */
package pmsj.work.ui2;

import app.net.CommonUtil;
import app.net.Value;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import java.util.Vector;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class MerchantPanel extends RouteListScene {

    // ########## CONSTANTS & FIELDS ##########
    private GridWidget itemList;
    /**
     * Style codes of the two tabs in menu order, passed to selectIndex whenever the tab changes.
     */
    private int[] tabIds;

    private final int windowId = 613001;
    private final int listId = 10016;
    private final byte modeFirst = 1;
    private final byte modeSecond = 2;

    // ########## CONSTRUCTOR ##########
    public MerchantPanel() {
    }

    // ########## OVERRIDDEN METHODS ##########
    @Override
    public final void onPacket(PacketHelper packet) {
        super.onPacket(packet);
        // The first byte is the reply kind; only kind 3 is handled here, after the superclass has
        // seen the packet.
        switch (packet.getByteAt(0)) {
            case 3:
                byte count = packet.getByteAt(1);
                // A count of 0 leaves the old entries and grid untouched.
                if (count != 0) {
                    // The fields after the first two are split evenly by the count in byte 1. For
                    // example, 14 fields with count 4 give itemSize 3, with records at offsets 2,
                    // 5, 8 and 11.
                    int itemSize = (packet.entries.size() - 2) / count;
                    if (entries.size() != 0) {
                        entries.removeAllElements();
                    }
                    for (int i = 0; i < count; i++) {
                        Value[] rec = CommonUtil.getItemRange(itemSize, 2 + i * itemSize, packet);
                        // Field 0 is the record id, so a repeated id within one reply is kept
                        // once.
                        if (!containsId(rec[0].intValue(), entries)) {
                            entries.addElement(rec);
                        }
                    }
                    onListLoaded(entries);
                }
        }
    }

    @Override
    protected final void onListLoaded(Vector vector) {
        int size = vector.size();
        int columns;

        // The column count follows the tab: three for 2809 and two for 2500. Any other style gives
        // zero columns and an empty widths array.
        if (this.getStyle() == 2809) {
            columns = 3;
        } else if (this.getStyle() == 2500) {
            columns = 2;
        } else {
            columns = 0;
        }

        int[] widths = new int[columns];
        // The grid is cut to one row before the new layout is applied.
        if (itemList.getRowCount() > 1) {
            itemList.setItemCount(1);
        }

        int[] heights = {itemList.height};
        for (int i = 0; i < columns; i++) {
            // Columns share the width equally; for example, width 300 with 3 columns gives 100
            // each, and integer division drops any remainder.
            widths[i] = itemList.width / columns;
        }

        itemList.setLayout(widths, heights, null);
        itemList.setItemCount(size);
        for (int i = 0; i < size; i++) {
            // Each record gets one label, with its text from textAt and its colour from palette
            // entry 9.
            UiLabel label = new UiLabel(textAt(vector, i), GameConstants.PALETTE[9]);
            itemList.setCell(label, i);
        }
    }

    @Override
    protected final void onEvent(UiComponent source) {
        // A tab change reselects the style, reloads that tab, and resets the scroll offset and
        // cursor.
        if (source == menu) {
            this.selectIndex(this.tabIds);
            this.setScrollIndex(this.getStyle());
            this.owner.applyScrollOffset();
            this.itemList.setCursor(0);
        }
        if (source == itemList) {
            int index = itemList.getCursor();
            // Picks past the loaded records are ignored.
            if (index < entries.size()) {
                if (this.getStyle() == 2809) {
                    ConsignmentWindow p1;
                    if (2809 == this.menuCount) {
                        int primaryCode = entries.size();
                        // Field 2 of the record picks the branch. A value of 1 retitles panel 44
                        // and sends a request. Any other value, including -1 when no record is
                        // read, goes to panel 73.
                        if (index >= 0 && entries != null && entries.size() != 0 && entries.size() >= index) {
                            primaryCode = ((Value[]) entries.elementAt(index))[2].intValue();
                        } else {
                            primaryCode = -1;
                        }
                        if (primaryCode == 1) {
                            UiManager.getInstance().getPanel(44).setTitle(this.textAt(this.entries, index));
                            PacketHelper.sendPacket(1138, (byte) 13, (byte) this.handleKeyEvent(index));
                        } else {
                            int col2 = this.handleKeyEvent(index);
                            this.textAt(this.entries, index);
                            p1 = (ConsignmentWindow) UiManager.getInstance().getPanel(73);
                            p1.setPending((byte) 1, 0, 0);
                            // The window gets ten times the key value as its scroll index, while
                            // the 2810 branch passes the value unchanged.
                            p1.setScrollIndex(col2 * 10);
                        }
                    } else if (2810 == this.menuCount) {
                        int col2 = this.handleKeyEvent(index);
                        this.textAt(this.entries, index);
                        p1 = (ConsignmentWindow) UiManager.getInstance().getPanel(73);
                        p1.setPending((byte) 23, 0, 0);
                        p1.setScrollIndex(col2);
                    }
                } else if (this.getStyle() == 2500) {
                    // Tab 2500 sends the row key with this panel's groupId and shows the loading
                    // screen.
                    PacketHelper.sendPacket(1067, (byte) 1, this.groupId, this.handleKeyEvent(index));
                    GameScreen.beginLoading(true, false);
                }
            }
        }
    }

    @Override
    protected final void onInit() {
        setTitle("寄售商人");
        setupMenu(613001, new String[]{"购买物品", "购买宠物"});
        owner = createSubContainer(614);
        owner.addStyle2(8192);
        // The y offset adds half the leftover screen height, so the sub-container follows the
        // panel's centring; for example, screen 320 and panel 280 add 20.
        owner.setPosition(menu.posX, menu.getBottomBound() + 2 - posY + (GameScreen.screenHeight - height >> 1));
        owner.setSize(width - 20, height - menu.height - bottomBarHeight - 36 - 8);
        tabIds = new int[]{2809, 2500};
        itemList = (GridWidget) owner.findCtrl(10016);
        // The grid's y removes that same centring offset and adds posY, placing it 10 pixels
        // inside the sub-container.
        itemList.setPosition(owner.posX + 10, owner.posY + 10 - (GameScreen.screenHeight - height >> 1) + posY);
        itemList.width = owner.width - 20;
        itemList.addStyle(13312);
        // groupId is sent with tab 2500 requests.
        groupId = 613;
        this.selectIndex(this.tabIds);
        this.owner.applyScrollOffset();
        itemList.setCursor(0);
    }

    @Override
    protected final void onCtrlFocus(UiComponent source) {
        if (source == menu) {
            this.selectIndex(this.tabIds);
            this.setScrollIndex(this.getStyle());
            this.owner.applyScrollOffset();
            this.itemList.setCursor(0);
        }
    }

    // ########## PUBLIC METHODS ##########
    public final int visibleTop() {
        // Returns field 0 of the record under the cursor, or -1 when nothing is loaded or the
        // cursor lies outside the list.
        int index = itemList.getCursor();
        int value = -1;
        if (index >= 0 && entries != null && entries.size() != 0 && entries.size() > index) {
            value = ((Value[]) entries.elementAt(index))[0].intValue();
        }
        return value;
    }

    @Override
    public final void setScrollIndex(int index) {
        // Tab 2500 goes through the superclass and moves the tab menu to its second entry. Tab
        // 2809 only requests its listing, which onPacket later fills.
        if (index == 2500) {
            super.setScrollIndex(index);
            ((ListBox) this.findCtrl(613001)).setCursor(1);
        } else if (index == 2809) {
            PacketHelper.sendPacket(1138, (byte) 3);
        }

    }

}
