/*
 * Shows the player's bag as a tabbed item panel and turns the chosen menu option, input dialog or
 * confirmation into 1009 packets for the selected item. onInit binds bagItems to ItemBook.getBag()
 * and calls refreshView, which sorts the bag into the inherited itemLists groups and redraws the
 * grid captions. The route goes from onItemSelected (menu) to onMenuSelect to a window. The
 * window's answer comes back through onDialogInput (id 0, the split amount) or onDialogResult (id
 * 0, confirmed discard). Every action reads the current selection through visibleTop().
 */
package pmsj.work.ui2;

import java.util.Vector;

import pmsj.work.tables.GameConstants;
import game.work.main.GameController;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PlayerActor;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public class BagPanel extends BasePanel
{
    protected Vector bagItems;
    protected GridWidget bagGrid;
    protected ItemList weightLabel;
    protected final int listId;
    protected final int gridId;
    protected final int labelId;
    protected final int weightId;
    protected final int capacityId;
    protected final int tabId;
    private final byte flagA;
    private final byte flagB;
    
    public BagPanel() {
        this.listId = 5001;
        this.gridId = 5002;
        this.labelId = 5003;
        this.weightId = 5008;
        this.capacityId = 5009;
        this.tabId = 5010;
        this.flagA = 0;
        this.flagB = 0;
    }
    
    /**
     * Handles the amount typed into the window opened by the split option. Case 0 has no break, so
     * after a valid send it falls into default and returns true; false means the input was
     * rejected.
     */
    @Override
    public boolean onDialogInput(final int n, final String s) {
        switch (n) {
            case 0: {
                final Item visibleTop = this.visibleTop();
                if (visibleTop != null) {
                    final int parseInt;
                    try {
                        // Whitespace is trimmed first, so " 3 " parses as 3; any non-number text
                        // returns false.
                        parseInt = Integer.parseInt(s.trim());
                    }
                    catch (NumberFormatException ex) {
                        return false;
                    }
                    if (parseInt <= 0) {
                        return false;
                    }
                    // The amount must leave at least one item behind: with a stack of 5, entering
                    // 5 is refused and 4 is sent.
                    if (parseInt >= visibleTop.stackCount) {
                        UiManager.getInstance().createTextPanel("\u5f53\u524d\u7269\u54c1\u53ef\u62c6\u5206\u7684\u6570\u91cf\u8981\u5c0f\u4e8e" + (int)visibleTop.stackCount);
                        return false;
                    }
                    PacketHelper.sendPacket(1009, (short)7, visibleTop.slotX, parseInt);
                }
            }
            default: {
                return true;
            }
        }
    }
    
    @Override
    public final boolean canUseItem(final Item item) {
        final Item visibleTop = this.visibleTop();
        if (visibleTop != null) {
            PacketHelper.sendPacket(1009, (short)8, visibleTop.slotX, item.slotX);
        }
        return true;
    }
    
    @Override
    public void refreshView() {
        final Vector[] groups = this.itemLists;
        for (int i = 0; i < groups.length; ++i) {
            groups[i] = new Vector(2);
        }
        ItemBook.classifyItems(this.bagItems, groups[0], groups[1], groups[2]);
        groups[3] = ItemBook.getStore();
        this.topFocusCtrl();
        this.updateWeightLabel();
        this.showCapacity();
        // Captions for the grid cells, indexed by cell number; only indices 0 and 3 are non-empty.
        // The grid must not have more than six cells, or array[j] goes out of range.
        final String[] array = { "\u5305", "", "", "\u94f6\u4e24", "", "" };
        // Cells in column 0 (j % 3 == 0) and column 1 get a caption label; column 2 is skipped.
        // This keeps cell 5, written by showCapacity just before, from being overwritten: 5 % 3 ==
        // 2.
        for (int j = 0; j < this.bagGrid.getCellCount(); ++j) {
            final UiLabel uiLabel = new UiLabel("", 0, 0);
            if (j % 3 == 0) {
                uiLabel.setLabel(array[j], 0, 3);
                this.bagGrid.setCell(uiLabel, j);
            }
            else if (j % 3 == 1) {
                uiLabel.setLabel(array[j], 8, 2);
                this.bagGrid.setCell(uiLabel, j);
            }
        }
    }
    
    /**
     * Writes PlayerActor's silver text into grid cell 5. That is the third column of the second
     * row, which refreshView leaves alone.
     */
    public final void showCapacity() {
        final UiLabel uiLabel;
        (uiLabel = new UiLabel("", 0, 0)).setLabel(PlayerActor.getInstance().getSilverText(), 7, 1);
        this.bagGrid.setCell(uiLabel, 5);
    }
    
    /**
     * Hook that onInit calls to fill the panel; it defaults to a plain refreshView.
     */
    protected void refreshBagView() {
        this.refreshView();
    }
    
    public final void updateWeightLabel() {
        // Control 5010 is the same control onInit stores in weightLabel; it receives the bag count
        // text.
        this.findCtrl(5010).setText(PlayerActor.getBagCountText());
    }
    
    @Override
    protected void onItemSelected(final Item item) {
        final Vector options = item.getMenuOptions();
        final String[] names = new String[options.size()];
        options.copyInto(names);
        UiManager.getInstance().showTipPanelDefault(names, this);
    }
    
    @Override
    public boolean onMenuSelect(final String s) {
        final Item visibleTop = this.visibleTop();
        // Every branch acts on visibleTop(), the selected item. The first option asks the server
        // for its details and shows the loading state until the reply.
        if (s.equals("\u67e5\u770b")) {
            GameScreen.beginLoading(true, false);
            ServerPacketHandler.sendSelectUnit(visibleTop.slotX);
        }
        else if (s.equals("\u4e22\u5f03")) {
            // Flag 128 blocks this action outright. Flag 4 only adds a confirmation window with id
            // 0, whose answer arrives in onDialogResult(0) and sends the same request as the
            // unflagged path.
            if (visibleTop.hasItemFlag(128)) {
                UiManager.getInstance().createTextPanel("\u6b64\u7269\u54c1\u4e0d\u5141\u8bb8" + s);
            }
            else if (visibleTop.hasItemFlag(4)) {
                final StringBuffer sb = new StringBuffer("*");
                sb.append(GameConstants.colorMark);
                sb.append(visibleTop.name);
                sb.append("*0");
                sb.append("\u4e3a\u8d35\u91cd\u7269\u54c1\uff0c");
                sb.append("\u786e\u5b9a\u4e22\u5f03\uff1f");
                UiManager.getInstance().createWindow(sb.toString(), 0, this);
            }
            else {
                ServerPacketHandler.sendRequest1009(visibleTop.slotX);
            }
        }
        else if (s.equals("\u88c5\u5907")) {
            // Only usable items open the equip panel. The panel registered under code 31 is then
            // switched with key 31003 and shown this item's info.
            if (visibleTop.isUsable()) {
                UiManager.openEquipPanel();
                final TabbedPartyMenu itemInfoPanel;
                if ((itemInfoPanel = (TabbedPartyMenu)UiManager.getInstance().findByCode(31)) != null) {
                    itemInfoPanel.handleKeyEvent(31003);
                    itemInfoPanel.showInfo(visibleTop);
                    itemInfoPanel.refreshView();
                }
            }
        }
        else if (s.equals("\u4f7f\u7528")) {
            GameController.sendItemAction(visibleTop);
        }
        else if (s.equals("\u6fc0\u6d3b")) {
            PacketHelper.sendPacket(1009, (short)129, visibleTop.slotX);
        }
        else if (s.equals("\u62c6\u5206")) {
            // Splitting creates a new stack, so it is refused when the bag's item count already
            // reaches its capacity.
            if (ItemBook.countItems() >= PlayerActor.getInstance().getBagCapacity()) {
                UiManager.getInstance().createTextPanel("\u80cc\u5305\u5df2\u6ee1");
            }
            else {
                // Opens a numeric input window, id 0, prefilled with "1"; the entered text is
                // checked in onDialogInput case 0.
                UiManager.getInstance().addWindow("\u8f93\u5165\u8981\u62c6\u5206\u7684\u7269\u54c1\u7684\u6570\u91cf:", 0, this, 4, "\u62c6\u5206", 2, "1");
            }
        }
        else if (s.equals("\u5408\u5e76")) {
            final Vector vector = new Vector();
            final Vector bag;
            for (int n = (bag = ItemBook.getBag()).size(), i = 0; i < n; ++i) {
                final Item item = (Item)bag.elementAt(i);
                // Candidates are other bag items in the same slotY with equal extraFlags. The list
                // stays empty if the selected item has extra flag 8 or its own stackCount is
                // already at maxStack.
                if (item.slotY == visibleTop.slotY && item != visibleTop && item.extraFlags == visibleTop.extraFlags && (visibleTop.hasExtraFlag(8) ? 0 : ((visibleTop.stackCount < visibleTop.maxStack) ? 1 : 0)) != 0) {
                    vector.addElement(item);
                }
            }
            // The candidate list opens with this panel as listener. canUseItem then sends subtype
            // 8 pairing the selected item's slot with the picked item's slot.
            UiManager.getInstance().createListPanel(this, vector);
        }
        else if (s.equals("\u5408\u6210")) {
            PacketHelper.sendPacket(1009, (short)9, visibleTop.slotX);
        }
        else if (s.equals("\u89e3\u5c01")) {
            PacketHelper.sendPacket(1009, (short)76, visibleTop.slotX);
        }
        return true;
    }
    
    @Override
    protected void onInit() {
        // Controls must be loaded before any findCtrl call below. layoutBag also runs before the
        // first refresh, so the top bar height is set before items are drawn.
        this.loadControls(5002, 5003, 5001, 5009);
        this.addStyle2(16);
        this.weightLabel = (ItemList)this.findCtrl(5010);
        (this.bagGrid = (GridWidget)this.findCtrl(5008)).addStyle(128);
        this.layoutBag();
        this.setTitle("\u7269\u54c1\u80cc\u5305");
        // bagItems is the same Vector that ItemBook.getBag() returns, so later refreshes
        // reclassify the current bag contents.
        this.bagItems = ItemBook.getBag();
        this.refreshBagView();
        final ItemList itemList;
        (itemList = (ItemList)this.findCtrl(5009)).setFocusable(false);
        itemList.addStyle(2);
    }
    
    @Override
    public void onDialogResult(final int n) {
        switch (n) {
            case 0: {
                final Item visibleTop = this.visibleTop();
                if (visibleTop != null) {
                    ServerPacketHandler.sendRequest1009(visibleTop.slotX);
                    break;
                }
                break;
            }
        }
    }
    
    protected void layoutBag() {
        // The top bar reaches down to the tab bar's bottom edge: with a tab bottom of 40 and posY
        // 10, the height is 31.
        this.setTopBarHeight(this.tabBar.getBottomBound() - this.posY + 1);
    }
    
    @Override
    public final void setScrollIndex(final int n) {
        this.tabBar.selectIndex(n);
        this.mainList.reset();
        if (this.subList != null) {
            this.subList.reset();
        }
        this.refreshList();
        this.timer.start(1);
    }
}
