/*
 * Shows a list of game announcements and opens the one the player picks. Setup finds the header
 * and list controls, styles them and sends request 1059 with subtype 0. A reply of kind 0 is split
 * into entries, and each entry is stored in entries. Each entry's text then becomes a row of
 * announcementList. Selecting a row uses its index to find the entry, so rows and entries must
 * stay aligned by position.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.CommonUtil;
import app.net.Value;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;
import app.map.TileCache;
import app.map.TiledSprite;

public final class AnnouncementScreen extends CtrlContainer {
    /**
     * Row index here equals position in entries, and onEvent relies on that when it maps a
     * selection back to an entry.
     */
    private ItemList announcementList;
    private final int LIST_ID;
    private final int BUTTON_ID_A;
    private final int BUTTON_ID_B;
    private Sprite titleStyle;
    private Sprite bodyStyle;
    /**
     * Each element is a Value array: index 0 holds the entry id sent back on selection, index 1
     * the row text.
     */
    private Vector entries;
    private final int TITLE_ID;
    private final int LIST_ID_2;
    private final int MAX_LINES;
    private final byte TYPE_NONE;
    private final byte TYPE_TEXT;

    public AnnouncementScreen() {
        this.LIST_ID = 385002;
        this.BUTTON_ID_A = 385010;
        this.BUTTON_ID_B = 385011;
        this.titleStyle = new Sprite(6221427, 0);
        this.bodyStyle = new Sprite(6221027, 0);
        this.entries = new Vector();
        this.TITLE_ID = 385001;
        this.LIST_ID_2 = 385002;
        this.MAX_LINES = 12;
        this.TYPE_NONE = 0;
        this.TYPE_TEXT = 1;
    }

    @Override
    public final void onPacket(PacketHelper response) {
        // Byte 0 selects the reply kind; only kind 0 is handled, so other replies leave the screen
        // unchanged.
        switch (response.getByteAt(0)) {
            case 0: {
                byte count = response.getByteAt(1);
                if (count > 0) {
                    // The fields after the first two are split evenly among the entries.
                    int fieldsPerEntry = (response.entries.size() - 2) / count;
                    for (int i = 0; i < count; ++i) {
                        // With 9 fields and a count of 3, each entry takes (9 - 2) / 3 = 2 fields,
                        // read from positions 2, 4 and 6; the leftover field at 8 is never read.
                        Value[] entry = CommonUtil.getItemRange(fieldsPerEntry,
                                i * fieldsPerEntry + 2, response);
                        int entryId = entry[0].intValue();
                        Vector existing = this.entries;
                        if (existing != null) {
                            int size = existing.size();
                            if (size != 0)
                                for (int j = 0; j < size; ++j) {
                                    Value[] other = (Value[]) existing
                                            .elementAt(j);
                                    if (other[0].intValue() == entryId) break;
                                }
                        }
                        this.entries.addElement(entry);
                    }
                    // Rows are added from the whole stored vector in order, so each row's index
                    // matches its entry's position.
                    Vector all = this.entries;
                    if (all != null || all.size() != 0)
                        for (int i = 0; i < all.size(); ++i) {
                            Value[] entry = (Value[]) all
                                    .elementAt(i);
                            this.announcementList.addTextRow(entry[1].toString());
                        }
                }
            }
            break;
        }
    }

    @Override
    protected final void onEvent(UiComponent component) {
        if (component == this.announcementList) {
            int selected = this.announcementList.getSelected();
            // The bound check keeps the elementAt call inside entries; row 0 opens the tab panel
            // instead of sending a request, and any other row sends subtype 1 with that entry's id
            // and starts loading.
            if (selected < this.entries.size())
                if (selected == 0) {
                    UiManager.openTabPanel().visibleTop();
                } else {
                    PacketHelper.sendPacket(1059, (byte) 1,
                            ((Value[]) this.entries.elementAt(selected))[0].intValue());
                    GameScreen.beginLoading(true, false);
                }
        }
    }

    @Override
    protected final void onInit() {
        this.addStyle2(64);
        // The offset shrinks as the width grows: for a width of 240 it is 2880 / 240 = 12.
        this.setDragOffset(2880 / width);
        this.setTitle("游戏公告");
        ItemList header = (ItemList) this.findCtrl(385001);
        header.setCaps(new Sprite(2061229),
                new Sprite(2061029));
        header.setSpacing(1);
        header.drawSplitLabels(0.02, "公告名称", "公告日期");
        this.announcementList = (ItemList) this
                .findCtrl(385002);
        this.announcementList.addStyle(24578);
        TiledSprite gradientStart = TileCache.getTile(6250000);
        TiledSprite gradientEnd = TileCache.getTile(6260000);
        this.announcementList.addStyle(1024);
        this.announcementList.setGradient(gradientStart, gradientEnd);
        // Sent after the list is found and styled, because the reply handler writes rows straight
        // into announcementList.
        PacketHelper.sendPacket(1059, (byte) 0);
    }
}
