/*
 * Views another player's stall, PetRegistry.selectedHero, page by page. topFocusCtrl sends packet
 * 1731 subtype 1 with the hero's type id, page count and step. onPacket subtype 1 adds records of
 * 7 values each, skipping duplicates, and subtypes 4 and 10 remove one. Here kind 0 is an item and
 * kind 1 is a pet, which differs from ConsignmentWindow. A purchase opens confirmation dialog 0,
 * and onDialogResult then sends subtype 4.
 */
package pmsj.work.ui2;

import app.net.CommonUtil;
import app.net.Record;
import java.util.Vector;
import game.work.main.ActionDispatcher;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Equipment;
import game.work.skill.Hero;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class StallWindow extends CtrlContainer {
    ScrollModel pager;
    ItemList listView;
    final int liststallsstring1;
    final int liststallsstring2;
    final int liststallsstring3;
    final int liststallsstring4;
    final int listViewdfs;
    final int liststallsstring6;
    Vector items;
    final byte liststallsstring7;
    final byte liststallsstring8;
    final byte liststallsstring9;
    final byte liststallsstring10;
    final byte liststallsstring11;
    final byte liststallsstring12;
    final byte liststallsstring13;
    final byte liststallsstring14;

    public StallWindow() {
        this.liststallsstring1 = 210001;
        this.liststallsstring2 = 210003;
        this.liststallsstring3 = 210005;
        this.liststallsstring4 = 210006;
        this.listViewdfs = 210007;
        this.liststallsstring6 = 210008;
        // Records held in the same order as listView rows, so a selected row index gives its
        // record.
        this.items = new Vector(4);
        this.liststallsstring7 = 0;
        this.liststallsstring8 = 1;
        this.liststallsstring9 = 2;
        this.liststallsstring10 = 3;
        this.liststallsstring11 = 4;
        this.liststallsstring12 = 5;
        this.liststallsstring13 = 6;
        this.liststallsstring14 = 0;
    }

    private static String describeItem(Record record) {
        int slot;
        // Only kind 0 gets a slot. A slot above 0 makes the name go through Equipment.prefixName;
        // kind 0 with slot 0 shows the plain name.
        if (record.getInt(0) == 0) {
            slot = Item.getSlot(record.getInt(2));
        }
        else {
            slot = 0;
        }
        StringBuffer stringbuffer = new StringBuffer(TextLayout.buildFontTag(0, record.getInt(6), slot, 0));
        stringbuffer.append(' ');
        if (slot > 0) {
            stringbuffer.append(Equipment.prefixName(record.getInt(2), record.getString(5)));
        }
        else {
            stringbuffer.append(record.getString(5));
        }
        int count = record.getInt(3);
        if (count > 1) {
            stringbuffer.append('\u00d7');
            stringbuffer.append(count);
        }
        return stringbuffer.toString();
    }

    private void showItemRow(Record record) {
        this.listView.addTextRow(StallWindow.describeItem(record));
        StringBuffer stringbuffer = new StringBuffer();
        int price = record.getInt(4);
        // Only prices above getClassId get the prefix "*2"; affordable prices get no prefix here.
        if (price > PlayerActor.getInstance().getClassId()) {
            stringbuffer.append("*2");
        }
        stringbuffer = stringbuffer.append(CommonUtil.intToString(price));
        this.listView.appendToLast(stringbuffer.toString());
    }

    /**
     * Asks the pager whether, with this many records loaded, another page request is due.
     */
    private boolean visibleTop() {
        return this.pager.isVisible(this.items.size());
    }

    /**
     * Returns null when the selection is at or past the loaded record count.
     */
    private Record visibleBottom() {
        int curIndex = this.listView.getSelected();
        Record record;
        if (curIndex >= this.items.size()) {
            record = null;
        }
        else {
            record = (Record)this.items.elementAt(curIndex);
        }
        return record;
    }

    /**
     * Reads PetRegistry.selectedHero and the pager, so the pager must already be set when this
     * runs.
     */
    private void topFocusCtrl() {
        PacketHelper.sendPacket(1731, (byte)1, PetRegistry.selectedHero.getTypeId(), (byte)this.pager.getPageCount(), (byte)this.pager.getStep());
        GameScreen.beginLoading(true, false);
    }

    /**
     * Shows the pager's upper bound in control 210006.
     */
    private void prepareScroll() {
        ((ItemList)this.findCtrl(210006)).setNumber(this.pager.getUpper());
    }

    /**
     * Shows the player's getClassId value in control 210008; it is refreshed after each removal.
     */
    private void scrollBarHeight() {
        ((ItemList)this.findCtrl(210008)).setNumber(PlayerActor.getInstance().getClassId());
    }

    @Override
    public final void onPacket(PacketHelper packetHelper) {
        boolean found = false;
        switch (packetHelper.getByteAt(0)) {
            case 1: {
                // The loading screen that topFocusCtrl started is closed as soon as a page
                // arrives.
                GameScreen.beginLoading(false, false);
                int total = packetHelper.getIntValueAt(1);
                int received = packetHelper.getIntValueAt(3);
                for (int i = 0; i < received; ++i) {
                    // Record i starts at offset 4 + i*7, so record 1 starts at 11. Int value 3
                    // holds the count and int value 1 holds the total.
                    Record itemArray = packetHelper.getItemArray(7, 4 + i * 7);
                    int itemId = itemArray.getInt(1);
                    int size = this.items.size();
                    int j = 0;
                    int exists = 0;
                    // records already in the list are not added twice
                    while (j < size) {
                        if (itemId == ((Record)this.items.elementAt(j)).getInt(1)) {
                            exists = 1;
                            break;
                        }
                        ++j;
                    }
                    if (exists != 0) continue;
                    this.items.addElement(itemArray);
                    this.showItemRow(itemArray);
                }
                this.pager.setUpper(total);
                this.prepareScroll();
                break;
            }
            // Both subtypes remove the record with the id in int value 1; an unknown id leaves
            // everything unchanged.
            case 4:
            case 10: {
                int itemId = packetHelper.getIntValueAt(1);
                int size = this.items.size();
                int index = 0;
                while (index < size) {
                    if (itemId == ((Record)this.items.elementAt(index)).getInt(1)) {
                        found = true;
                        break;
                    }
                    ++index;
                }
                if (!found) break;
                int upper = this.pager.getUpper();
                this.items.removeElementAt(index);
                // Rebuilds all rows so they stay index-aligned with items, then lowers the saved
                // upper bound by one.
                this.listView.clear();
                int remaining = this.items.size();
                int i = 0;
                while (i < remaining) {
                    this.showItemRow((Record)this.items.elementAt(i));
                    ++i;
                }
                this.listView.normalizeSelection();
                this.pager.setUpper(upper - 1);
                this.prepareScroll();
                // Requests another page when the pager says one is due, then refreshes control
                // 210008.
                if (this.visibleTop()) {
                    this.topFocusCtrl();
                }
                this.scrollBarHeight();
                break;
            }
        }
    }

    @Override
    public final boolean onMenuSelect(String s) {
        Record record = this.visibleBottom();
        if (record == null) {
            return true;
        }
        // Viewing an item sends request 1032 with the record id and the hero's type id; viewing a
        // pet selects it by id.
        if (s.equals("\u67e5\u770b\u7269\u54c1")) {
            ServerPacketHandler.sendRequest1032(record.getInt(1), PetRegistry.selectedHero.getTypeId());
        }
        else if (s.equals("\u67e5\u770b\u5ba0\u7269")) {
            ActionDispatcher.selectItemById(record.getInt(1));
        }
        else if (s.equals("\u8d2d\u4e70")) {
            // Checks, in order, the price against getClassId, then bag space for kind 0, then the
            // getStamina limit on pets for kind 1. Only when all three pass does it open
            // confirmation window 0.
            int price = record.getInt(4);
            if (price > PlayerActor.getInstance().getClassId()) {
                UiManager.getInstance().createTextPanel("\u94f6\u4e24\u4e0d\u8db3");
            }
            else if (record.getInt(0) == 0 && ItemBook.countItems() >= PlayerActor.getInstance().getBagCapacity()) {
                UiManager.getInstance().createTextPanel("\u80cc\u5305\u5df2\u6ee1");
            }
            else if (1 == record.getInt(0) && PetRegistry.getPetCount() >= PlayerActor.getInstance().getStamina()) {
                UiManager.getInstance().createTextPanel("\u5ba0\u7269\u80cc\u5305\u5df2\u6ee1");
            }
            else {
                StringBuffer stringBuffer = new StringBuffer("\u786e\u5b9a\u82b1");
                stringBuffer.append("*3");
                stringBuffer.append(price);
                stringBuffer.append("*0");
                stringBuffer.append("\u94f6\u4e24");
                stringBuffer.append(s);
                stringBuffer.append('_');
                stringBuffer.append(StallWindow.describeItem(record));
                UiManager.getInstance().createWindow(stringBuffer.toString(), this.liststallsstring7, this);
            }
        }
        return true;
    }

    @Override
    protected final void onInit() {
        // The pager is taken from the list before topFocusCtrl, which reads its page count and
        // step.
        this.setTitle("\u67e5\u770b\u644a\u4f4d");
        this.findCtrl(210001).addStyle(2);
        this.listView = (ItemList)this.findCtrl(210007);
        this.listView.addStyle(2);
        this.pager = this.listView.getScroller();
        this.topFocusCtrl();
        Hero hero = PetRegistry.selectedHero;
        // The name fields are filled only when a hero is selected.
        if (hero != null) {
            ((ItemList)this.findCtrl(210003)).replaceText(hero.getSlotText((byte)13));
            ((ItemList)this.findCtrl(210005)).replaceText(hero.getText());
        }
        this.scrollBarHeight();
    }

    @Override
    protected final void onCtrlAdded(UiComponent uiComponent) {
        if (this.listView == uiComponent) {
            Vector vector2 = new Vector(2);
            Record record = this.visibleBottom();
            // The view label depends on kind 0 or 1; the purchase label is always added.
            if (record.getInt(0) == this.liststallsstring7) {
                vector2.addElement("\u67e5\u770b\u7269\u54c1");
            }
            else if (this.liststallsstring8 == record.getInt(0)) {
                vector2.addElement("\u67e5\u770b\u5ba0\u7269");
            }
            vector2.addElement("\u8d2d\u4e70");
            UiManager.getInstance().openTextPanel(vector2, this);
        }
    }

    @Override
    public final void onDialogResult(int i) {
        // Reads the selected record again when the dialog answers, and sends the hero id, record
        // id and kind byte.
        if (i == this.liststallsstring7) {
            Record record = this.visibleBottom();
            if (record != null) {
                byte b = (byte)record.getInt(0);
                PacketHelper.sendPacket(1731, (byte)4, PetRegistry.selectedHero.getTypeId(), record.getInt(1), b);
            }
        }
    }

    @Override
    protected final void onCtrlRemoved(UiComponent uiComponent) {
        // When the list's menu closes and the pager reports a request is due, the next page is
        // fetched.
        if (this.listView == uiComponent && this.visibleTop()) {
            this.topFocusCtrl();
        }
    }
}
