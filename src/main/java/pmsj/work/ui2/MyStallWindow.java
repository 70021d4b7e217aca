/*
 * Manages the player's own stall, with tab 0 for items and tab 1 for pet stations. Capacity is
 * ItemBook.reserved minus the pending items and the stations; refreshStatusLabel shows it and
 * passes the remaining count to TradePanel2. Buttons send packet 1731: subtype 3 with the stall
 * text, subtype 7 on its own, and subtype 6 to take an entry down. Adding entries opens picker
 * panels, and the item picker is limited to the remaining slots. The base panel owns tabBar,
 * mainList and actionList, and calls scrollBarHeight and onSelectAction to fill them.
 */
package pmsj.work.ui2;

import app.net.ByteValue;
import app.net.CommonUtil;
import app.net.StringParam;
import java.util.Vector;
import game.work.main.ActionDispatcher;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.Station;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.TextField;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class MyStallWindow extends BasePanel {
    private final int listlistView1;
    private final int listCtrl2;
    private final int liststallbuttongroup3;
    private final int liststallfield4;
    private final int liststallsbutton5;
    private final int liststallbtndown6;
    private final int liststallbtnput7;
    private final int liststallbtnpush8;
    private final int liststallbtnset9;
    private final int liststalltip10;
    private final int liststallhintlabel11;
    private final byte liststallbuttongroupLabel12;
    private final byte liststallbuttongroupBind13;

    public MyStallWindow() {
        this.listlistView1 = 205001;
        this.listCtrl2 = 205002;
        this.liststallbuttongroup3 = 205003;
        this.liststallfield4 = 205004;
        this.liststallsbutton5 = 205005;
        this.liststallbtndown6 = 205006;
        this.liststallbtnput7 = 205007;
        this.liststallbtnpush8 = 205008;
        this.liststallbtnset9 = 205009;
        this.liststalltip10 = 205010;
        this.liststallhintlabel11 = 205011;
        this.liststallbuttongroupLabel12 = 0;
        this.liststallbuttongroupBind13 = 1;
    }

    /**
     * The two sizes are added as ints before "/" is joined, so 2 pending items plus 1 station with
     * reserved 5 shows "3/5".
     */
    private void refreshStatusLabel() {
        ((ItemList)this.findCtrl(205011)).replaceText(ItemBook.getPending().size() + PetRegistry.stations.size() + "/" + (int)ItemBook.reserved);
        // TradePanel2 is told the remaining count only when panel 11 is open.
        TradePanel2 tradePanel2 = (TradePanel2)UiManager.getInstance().findByCode(11);
        if (tradePanel2 != null) {
            tradePanel2.setCapacity(MyStallWindow.remainingSlots());
        }
    }

    /**
     * Returns null unless tab 1 is active and the selection lies inside PetRegistry.stations.
     */
    private Station selectedTrade() {
        Station station;
        if (1 != this.tabBar.getCursor()) {
            station = null;
        }
        else {
            int selected = this.mainList.getSelected();
            if (selected >= PetRegistry.stations.size()) {
                station = null;
            }
            else {
                station = (Station)PetRegistry.stations.elementAt(selected);
            }
        }
        return station;
    }

    /**
     * Can drop below zero if reserved shrinks; callers test <= 0, not == 0.
     */
    private static int remainingSlots() {
        return ItemBook.reserved - ItemBook.getPending().size() - PetRegistry.stations.size();
    }

    @Override
    public final void refreshView() {
        // Updates the base panel's focus first, then the counts label.
        this.topFocusCtrl();
        this.refreshStatusLabel();
    }

    @Override
    protected final void onEvent(UiComponent uiComponent) {
        switch (uiComponent.groupId) {
            case 205005: {
                TextField textField = (TextField)this.findCtrl(205004);
                String string = textField.getBuffer().toString();
                // The field's text goes out as a string with subtype 3.
                if (string != null) {
                    PacketHelper.sendPacket(1731, new ByteValue((byte)3), new StringParam(string));
                }
                break;
            }
            case 205008: {
                // The pet picker is checked against capacity before it opens; at 0 remaining it
                // shows a text panel instead.
                if (MyStallWindow.remainingSlots() <= 0) {
                    UiManager.getInstance().createTextPanel("\u6446\u644a\u7269\u603b\u6570\u5df2\u5230\u4e0a\u9650");
                    break;
                }
                String[] s = new String[] {"\u6446\u644a", "\u67e5\u770b"};
                UiManager.getInstance().createMessagePanelSimple(PetRegistry.pets, s, this);
                break;
            }
            case 205007: {
                int remainingSlots = MyStallWindow.remainingSlots();
                if (remainingSlots <= 0) {
                    UiManager.getInstance().createTextPanel("\u6446\u644a\u7269\u603b\u6570\u5df2\u5230\u4e0a\u9650");
                    break;
                }
                String[] s = new String[] {"\u6446\u644a", "\u67e5\u770b"};
                // Unlike the pet picker, the item picker gets the remaining count as its limit,
                // together with the text shown when that limit is reached.
                UiManager.getInstance().createListPanelWithData(this, ItemBook.getBag(), ItemBook.kindFour, s, 0, null, remainingSlots, "\u53ef\u653e\u5165\u4e2a\u6570\u5df2\u5230\u4e0a\u9650");
                break;
            }
            case 205006: {
                PacketHelper.sendPacket(1731, (byte)7);
                break;
            }
            case 205010: {
                // only the item tab passes this button on to the base panel
                if (this.tabBar.getCursor() != this.liststallbuttongroupLabel12) {
                    return;
                }
            }
            default: {
                super.onEvent(uiComponent);
            }
        }
    }

    @Override
    public final boolean onMenuSelect(String s) {
        if (s.equals("\u67e5\u770b")) {
            // On tab 0 the base panel's visibleTop gives the selected Item, and its slotX
            // identifies the item.
            if (this.tabBar.getCursor() == this.liststallbuttongroupLabel12) {
                Item selectedItem = this.visibleTop();
                if (selectedItem != null) {
                    ServerPacketHandler.sendSelectUnit(selectedItem.slotX);
                }
            }
            else if (1 == this.tabBar.getCursor()) {
                Station selectedTrade = this.selectedTrade();
                if (selectedTrade != null) {
                    ActionDispatcher.selectItemById(selectedTrade.getTypeId());
                }
            }
        }
        else if (s.equals("\u4e0b\u67b6")) {
            if (this.tabBar.getCursor() == this.liststallbuttongroupLabel12) {
                Item selectedItem = this.visibleTop();
                if (selectedItem != null) {
                    // Taking down sends subtype 6 with the slot and flag 0 for an item.
                    PacketHelper.sendPacket(1731, (byte)6, selectedItem.slotX, (byte)0);
                }
            }
            else if (1 == this.tabBar.getCursor()) {
                Station selectedTrade2 = this.selectedTrade();
                if (selectedTrade2 != null) {
                    // For a station it sends the type id with flag 1.
                    PacketHelper.sendPacket(1731, (byte)6, selectedTrade2.getTypeId(), (byte)1);
                }
            }
        }
        return true;
    }

    @Override
    protected final void onInit() {
        // Loads the base panel's controls before the tab data is set, because setTabItems and the
        // later findCtrl calls need them.
        this.loadControls(205009, 205010, 205001, 0);
        this.setTabItems(ItemBook.getPending());
        this.setTitle("\u6446\u644a");
        this.findCtrl(205002).addStyle(2);
        // The text field is prefilled only when slot text 13 exists; otherwise it keeps its
        // default.
        String text = PetRegistry.ItemText.getSlotText((byte)13);
        if (text != null) {
            this.findCtrl(205004).setText(text);
        }
        this.refreshView();
    }

    @Override
    protected final void onCtrlAdded(UiComponent uiComponent) {
        switch (uiComponent.groupId) {
            case 205009: {
                // Control 205009 opens a tip panel with the take-down and view labels, which
                // onMenuSelect handles.
                String[] s = new String[] {"\u4e0b\u67b6", "\u67e5\u770b"};
                UiManager.getInstance().showTipPanelDefault(s, this);
                break;
            }
            default: {
                super.onCtrlAdded(uiComponent);
                break;
            }
        }
    }

    @Override
    protected final void scrollBarHeight() {
        // Fills mainList with two columns for each entry. Stations show a font tag from slot width
        // 8, their slot 3 text and rangeMin. Items show title plus stack text and maxDurability.
        int tab = this.tabBar.getCursor();
        if (1 == tab) {
            for (int n = PetRegistry.stations.size(), i = 0; i < n; ++i) {
                Station station = (Station)PetRegistry.stations.elementAt(i);
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(TextLayout.buildFontTag(0, station.getSlotWidth((byte)8), 0, 0)).append(' ');
                stringBuffer.append(station.getSlotText((byte)3));
                this.mainList.addTextRow(stringBuffer.toString());
                this.mainList.appendToLast(CommonUtil.intToString(station.rangeMin));
            }
        }
        else if (tab == 0) {
            Vector currentItems = this.visibleBottom();
            for (int size = currentItems.size(), j = 0; j < size; ++j) {
                Item selectedItem = (Item)currentItems.elementAt(j);
                this.mainList.addTextRow(selectedItem.getTitle() + selectedItem.getStackText());
                this.mainList.appendToLast(CommonUtil.intToString(selectedItem.maxDurability));
            }
        }
    }

    @Override
    protected final void onSelectAction() {
        int tab = this.tabBar.getCursor();
        // Tab 1 shows the selected station's image and text; an empty selection leaves actionList
        // reset.
        if (1 == tab) {
            this.actionList.reset();
            Station selectedTrade = this.selectedTrade();
            if (selectedTrade != null) {
                this.actionList.setIcon(selectedTrade.createImage());
                this.actionList.addTextRow(selectedTrade.getSlotText((byte)3));
            }
        }
        else if (tab == 0) {
            super.onSelectAction();
        }
    }

    @Override
    public final void setScrollIndex(int tab) {
        super.setScrollIndex(tab);
        // Calling with the current tab only refreshes; a different tab switches the cursor, clears
        // and refills the rows, and updates the counts label.
        if (this.tabBar.getCursor() == tab) {
            this.refreshView();
        }
        else {
            this.tabBar.setCursor(tab);
            this.mainList.reset();
            this.scrollBarHeight();
            this.refreshStatusLabel();
        }
    }
}
