/*
 * Shows a paged list of consignment listings sent by the server and lets the player inspect a
 * listing, buy it, or contact whoever holds value 7 of the record. visibleTop sends request 1138
 * for the current page. It sends a filtered search when setPending has stored a nonzero id, and
 * otherwise a request by kind and style. onPacket subtype 1 appends each new record, and subtypes
 * 12 and 16 remove one. The items vector and the list rows are kept in the same order, so a
 * selected row index maps straight to its record. A purchase goes from the onCtrlAdded menu to
 * onMenuSelect, then through a confirmation window whose answer reaches onDialogResult.
 */
package pmsj.work.ui2;

import app.net.ByteValue;
import app.net.CommonUtil;
import app.net.IntValue;
import app.net.Record;
import app.net.ShortParam;
import java.util.Vector;
import game.work.main.GameCore;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class ConsignmentWindow extends CtrlContainer {
    private final int listView6;
    private final int detailItemlistView1;
    private ScrollModel pager;
    private ItemList listView;
    /**
     * Records in the order their rows were added to listView; index i here is row i there.
     */
    private Vector items;
    /**
     * Passed as the confirmation window id for a purchase, and matched against the result in
     * onDialogResult.
     */
    private final byte liststallsstring2;
    private final byte liststallsstring3;
    private final byte liststallsstring4;
    private final byte liststallsstring5;
    private final byte liststallsstring6;
    private final byte liststallsstring7;
    private final byte liststallsstring8;
    private final byte liststallsstring9;
    /**
     * Kind byte for the next request, 23 until setPending replaces it; visibleTop reads it in both
     * of its branches.
     */
    private byte liststallsstring10;
    private final byte liststallsstring11;
    /**
     * Id of a pending filtered search; zero means no filter, which sends visibleTop down its
     * unfiltered branch.
     */
    private int liststallsstring12;
    /**
     * Second search value sent with a filtered request; PetSlotWindow sets it to the parsed amount
     * it holds.
     */
    private int liststallsstring13;

    public ConsignmentWindow() {
        this.listView6 = 301002;
        this.detailItemlistView1 = 301003;
        this.items = new Vector();
        this.liststallsstring2 = 0;
        this.liststallsstring3 = 1;
        this.liststallsstring4 = 2;
        this.liststallsstring5 = 3;
        this.liststallsstring6 = 4;
        this.liststallsstring7 = 5;
        this.liststallsstring8 = 6;
        this.liststallsstring9 = 7;
        this.liststallsstring10 = 23;
        this.liststallsstring11 = 0;
    }

    /**
     * Builds the row text: a font tag from value 6, a space, the name from value 5, and a count
     * suffix.
     */
    private static String describeItem(Record record) {
        int code = record.getInt(2);
        int slot;
        // Only kind 1 records pass a slot into the font tag; every other kind uses 0.
        if (1 == record.getInt(0)) {
            slot = Item.getSlot(code);
        }
        else {
            slot = 0;
        }
        StringBuffer stringbuffer = new StringBuffer(TextLayout.buildFontTag(0, record.getInt(6), slot, 0));
        stringbuffer.append(' ');
        if (Item.isValidCode(code)) {
            String s = record.getString(5);
            int level = Item.getSlot(code);
            // Clamps the level to the last table entry: if getSlot gives 9 and the table has 5
            // entries, entry 4 is used.
            level = Math.min(GameConstants.starLevelCodes.length - 1, level);
            stringbuffer.append(GameConstants.starLevelCodes[level] + s);
        }
        else {
            stringbuffer.append(record.getString(5));
        }

        int count = record.getInt(3);
        // A count of 1 or less adds nothing; a count of 3 adds "×3".
        if (count > 1) {
            stringbuffer.append('\u00d7');
            stringbuffer.append(count);
        }
        return stringbuffer.toString();
    }

    /**
     * Adds one row: the description first, then a price column appended to that same row.
     */
    private void showItemRow(Record record) {
        String describeItem = ConsignmentWindow.describeItem(record);
        this.listView.addTextRow(describeItem);
        StringBuffer stringbuffer = new StringBuffer();
        int price = record.getInt(4);
        // Prices above the player's getClassId value get the prefix "*2", and all others get "*0".
        if (price > PlayerActor.getInstance().getClassId()) {
            stringbuffer.append("*2");
        }
        else {
            stringbuffer.append("*0");
        }
        stringbuffer = stringbuffer.append(CommonUtil.intToString(price));
        this.listView.appendToLast(stringbuffer.toString());
    }

    /**
     * Resets the detail list 301003 and puts back its two-column header row, so the header is
     * rebuilt after every change to the listing.
     */
    private void visibleBottom() {
        ItemList l = (ItemList)this.findCtrl(301003);
        l.reset();
        l.addTextRow("\u540d\u79f0");
        l.appendToLast("\u4ef7\u683c");
    }

    /**
     * Asks the pager, given how many records are loaded, whether another page request is due; a
     * true result makes callers call visibleTop.
     */
    private boolean topFocusCtrl() {
        return this.pager.isVisible(this.items.size());
    }

    /**
     * Returns null when the selected row lies past the loaded records: with 5 records, selection 5
     * gives null.
     */
    private Record prepareScroll() {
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
     * Stores a filtered search for the next visibleTop call; PetSlotWindow calls this with kind 21
     * and then calls visibleTop itself.
     */
    public final void setPending(byte b, int n, int n2) {
        this.liststallsstring10 = b;
        this.liststallsstring12 = n;
        this.liststallsstring13 = n2;
    }

    @Override
    public final void onPacket(PacketHelper packetHelper) {
        switch (packetHelper.getByteAt(0)) {
            case 1: {
                // Int value 3 holds the record count and int value 1 holds the server's total.
                // Each record has 8 values, with record i starting at offset 4 + i*8, so record 2
                // starts at 20.
                int received = packetHelper.getIntValueAt(3);
                for (int i = 0; i < received; ++i) {
                    Record itemArray = packetHelper.getItemArray(8, 4 + i * 8);
                    int itemId = itemArray.getInt(1);
                    int size = this.items.size();
                    int j = 0;
                    boolean found = false;
                    // records already in the list are not added twice
                    while (j < size) {
                        if (itemId == ((Record)this.items.elementAt(j)).getInt(1)) {
                            found = true;
                            break;
                        }
                        ++j;
                    }
                    // Duplicates are matched by id value 1 with a linear scan, so a page received
                    // twice adds no rows.
                    if (found) continue;
                    this.items.addElement(itemArray);
                    this.showItemRow(itemArray);
                }
                int total = packetHelper.getIntValueAt(1);
                // The total sets the pager's upper bound whether or not any new records were
                // added.
                this.pager.setUpper(total);
                this.visibleBottom();
                break;
            }
            // Both subtypes remove one listing by id; an id that is not in the list changes
            // nothing.
            case 12:
            case 16: {
                int itemId = packetHelper.getIntValueAt(1);
                int size = this.items.size();
                int index = 0;
                boolean found = false;
                while (index < size) {
                    if (itemId == ((Record)this.items.elementAt(index)).getInt(1)) {
                        found = true;
                        break;
                    }
                    ++index;
                }
                if (!found) break;
                // The upper bound is read before removal so it can be reduced by exactly one: 40
                // becomes 39.
                int upper = this.pager.getUpper();
                this.items.removeElementAt(index);
                // All rows are rebuilt from items so the rows and the vector stay index-aligned
                // after the removal.
                this.listView.clear();
                int remaining = this.items.size();
                int i = 0;
                while (i < remaining) {
                    this.showItemRow((Record)this.items.elementAt(i));
                    ++i;
                }
                // Keeps the selection inside the shorter list.
                this.listView.normalizeSelection();
                this.pager.setUpper(upper - 1);
                this.visibleBottom();
                if (this.topFocusCtrl()) {
                    this.visibleTop();
                    break;
                }
                break;
            }
        }
    }

    @Override
    public final boolean onMenuSelect(String s) {
        // Every branch returns true, including when no record is selected.
        Record record = this.prepareScroll();
        if (record == null) {
            return true;
        }
        // Either purchase label checks, in order, the price against getClassId, then bag space for
        // kind 1, then the getStamina limit on pets for kind 3. Only when all three pass does it
        // open a confirmation.
        if (s.equals("\u8d2d\u4e70\u7269\u54c1") || s.equals("\u8d2d\u4e70\u5ba0\u7269")) {
            int price = record.getInt(4);
            if (price > PlayerActor.getInstance().getClassId()) {
                UiManager.getInstance().createTextPanel("\u94f6\u4e24\u4e0d\u8db3");
            }
            else if (1 == record.getInt(0) && ItemBook.countItems() >= PlayerActor.getInstance().getBagCapacity()) {
                UiManager.getInstance().createTextPanel("\u80cc\u5305\u5df2\u6ee1");
            }
            else if (3 == record.getInt(0) && PetRegistry.getPetCount() >= PlayerActor.getInstance().getStamina()) {
                UiManager.getInstance().createTextPanel("\u5ba0\u7269\u80cc\u5305\u5df2\u6ee1");
            }
            else {
                // The confirmation text is the price with markers, the chosen label, '_' and the
                // row description; the window id is the constant 0 checked in onDialogResult.
                StringBuffer stringBuffer = new StringBuffer("\u786e\u5b9a\u82b1");
                stringBuffer.append("*3");
                stringBuffer.append(price);
                stringBuffer.append("*0");
                stringBuffer.append("\u94f6\u4e24");
                stringBuffer.append(s);
                stringBuffer.append('_');
                stringBuffer.append(ConsignmentWindow.describeItem(record));
                UiManager.getInstance().createWindow(stringBuffer.toString(), this.liststallsstring2, this);
            }
        }
        else if (s.equals("\u67e5\u770b\u7269\u54c1")) {
            // Viewing a kind 1 record sends packet 1032 subtype 9 with the record id.
            PacketHelper.sendPacket(1032, (byte)9, record.getInt(1));
        }
        else if (s.equals("\u67e5\u770b\u5ba0\u7269")) {
            // Viewing a kind 3 record sends packet 1127 subtype 6 and also opens the info panel
            // for the same id.
            PacketHelper.sendPacket(1127, (byte)6, record.getInt(1));
            UiManager.openInfoPanel(record.getInt(1));
        }
        else if (s.equals("\u67e5\u770b\u5bf9\u65b9")) {
            // Sends value 7 of the record as it stands, after a subtype byte and a zero int.
            PacketHelper.sendPacket(1303, new ByteValue((byte)2), new IntValue(0), record.values[7]);
        }
        else if (s.equals("\u52a0\u4e3a\u597d\u53cb")) {
            GameCore.addFriend(0, record.getString(7));
        }
        else if (s.equals("\u8054\u7cfb\u5356\u5bb6")) {
            ((ChatWindow)UiManager.getInstance().getPanel(21)).openPrivateChat(record.getString(7));
        }
        return true;
    }

    @Override
    protected final void onInit() {
        // The list must be found here before any packet arrives, because onPacket and visibleTop
        // use listView and its pager.
        this.listView = (ItemList)this.findCtrl(301002);
        this.listView.addStyle(3);
        this.pager = this.listView.getScroller();
        this.setTitle("\u5bc4\u552e\u8d2d\u4e70");
    }

    @Override
    protected final void onCtrlAdded(UiComponent uiComponent) {
        if (this.listView == uiComponent) {
            // Builds the menu for the selected row: a view label chosen by kind (1 or 3), a
            // purchase label, and three labels that use value 7.
            Vector vector = new Vector(5);
            Record record = this.prepareScroll();

            if (1 == record.getInt(0)) {
                vector.addElement("\u67e5\u770b\u7269\u54c1");
            }
            else if (3 == record.getInt(0)) {
                vector.addElement("\u67e5\u770b\u5ba0\u7269");
            }

            // the seller cannot buy back their own listing
            if (!PlayerActor.getInstance().getText().equals(record.getString(7))) {
                if (1 == record.getInt(0)) {
                    vector.addElement("\u8d2d\u4e70\u7269\u54c1");
                }
                else if (3 == record.getInt(0)) {
                    vector.addElement("\u8d2d\u4e70\u5ba0\u7269");
                }
            }

            // The three labels that use value 7 appear only when value 7 differs from the player's
            // own text.
            if (record != null && !record.getString(7).equals(PlayerActor.getInstance().getText())) {
                vector.addElement("\u67e5\u770b\u5bf9\u65b9");
                vector.addElement("\u52a0\u4e3a\u597d\u53cb");
                vector.addElement("\u8054\u7cfb\u5356\u5bb6");
            }

            UiManager.getInstance().openTextPanel(vector, this);
        }
    }

    @Override
    public final void onDialogResult(int i) {
        // Reads the selection again when the answer comes back, and sends 1138 subtype 4 with the
        // record id and the selected tile id.
        if (i == liststallsstring2) {
            Record record = this.prepareScroll();
            if (record != null) {
                int juxianId = TileMap.getInstance().getSelectedId();
                PacketHelper.sendPacket(1138, (byte)4, record.getInt(1), juxianId);
            }
        }
    }

    @Override
    protected final void onCtrlRemoved(UiComponent uiComponent) {
        // When the list's menu closes and the pager reports that a request is due, the next page
        // is fetched.
        if (this.listView == uiComponent && this.topFocusCtrl()) {
            this.visibleTop();
        }
    }

    // requests the current page of listings, filtered by the pending search when one is set
    public final void visibleTop() {
        // n stays 0 unless the kind is 23 or 1, so a kind of 21 with no pending id is sent as kind
        // 0.
        int n = 0;
        if (liststallsstring12 != 0) {
            int juxianId = TileMap.getInstance().getSelectedId();
            ByteValue kindParam = new ByteValue(this.liststallsstring10);
            ShortParam pageParam = new ShortParam((short)this.pager.getPageCount());
            ByteValue stepParam = new ByteValue((byte)this.pager.getStep());
            IntValue tileParam = new IntValue(juxianId);
            IntValue idParam = new IntValue(this.liststallsstring12);
            IntValue valueParam = new IntValue(this.liststallsstring13);
            // The filtered form is sent in the order kind, page, step, tile, id, value.
            PacketHelper.sendPacket(1138, kindParam, pageParam, stepParam, tileParam, idParam, valueParam);
        }
        else {
            if (this.liststallsstring10 != 23) {
                if (this.liststallsstring10 == 1) {
                    n = 1;
                }
            }
            else {
                n = 23;
            }
            int juxianId = TileMap.getInstance().getSelectedId();
            ByteValue kindParam = new ByteValue((byte)n);
            IntValue tileParam = new IntValue(juxianId);
            IntValue styleParam = new IntValue(this.getStyle());
            ShortParam pageParam = new ShortParam((short)this.pager.getPageCount());
            ByteValue stepParam = new ByteValue((byte)this.pager.getStep());
            // The unfiltered form is sent in a different order: kind, tile, style, page, step.
            PacketHelper.sendPacket(1138, kindParam, tileParam, styleParam, pageParam, stepParam);
        }
        // Every request shows the loading screen.
        GameScreen.beginLoading(true, false);
    }

    @Override
    public final void setScrollIndex(int n) {
        // Any scroll change, to any index, requests that page at once.
        super.setScrollIndex(n);
        this.visibleTop();
    }
}
