/*
 * Keeps a tabbed, paged list of records fetched from the server with message 1081. A type-0 packet
 * names the tabs and allocates the per-tab row vectors, flags and totals; type 1 supplies a tab's
 * header, types 2 and 5 append rows, and types 6, 7 and 8 remove a row, replace a row or set its
 * detail text. Selection changes start a 200 ms timer whose tick shows column 4 in the detail box
 * and, for rows whose column 7 equals actionDefault, shows column 8 as tips or requests it. When
 * the loaded rows run short for the scroller, sendSelection asks for more.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.map.TileCache;
import app.map.TiledSprite;
import app.net.CommonUtil;
import app.net.PacketWriter;
import app.net.Record;
import app.net.StringParam;
import app.net.Timeout;
import app.net.Value;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class ItemListScreen2 extends CtrlContainer {
	private ItemList list;
	private ItemList detail;
	private ListBox menu;
	/**
	 * Indexed by tab (the menu cursor) and allocated only by the type-0 packet, which must
	 * therefore arrive before any other type uses these arrays.
	 */
	private Vector[] rowsByPage;
	private ScrollModel scroller;
	/**
	 * The server-reported total per tab, which can exceed the rows loaded so far.
	 */
	private int[] rowCounts;
	/**
	 * Whether any rows have arrived for a tab; reload requests the first page only while this is
	 * false.
	 */
	private boolean[] loaded;
	private ItemList header;
	private final int menuId = 322001;
	private final int headerId = 322002;
	private final int listId = 322003;
	private final int detailId = 322004;
	private final int extraId = 322005;

	private Timeout timer = new Timeout();
	private final short tickDelay = 200;

	/**
	 * Value[5] header arrays whose element 0 is the tab id; the first array received for an id is
	 * kept.
	 */
	private Vector entries = new Vector();
	private boolean firstLoad = true;

	private final byte kindNone = 0;
	private final byte kindLow = 1;
	private final byte kindMid = 2;
	private final byte kindHigh = 3;
	private final byte kindTop = 4;

	private final byte actionNone = 0;
	private final byte actionOne = 1;
	private final byte actionTwo = 2;
	private final byte actionThree = 3;
	private final byte actionFour = 4;
	private final byte actionFive = 5;
	private final byte actionSix = 6;
	private final byte actionSeven = 7;
	private final byte actionEight = 8;
	private final byte actionNine = 9;

	private final byte actionDefault = 1; // 默认操作

	public ItemListScreen2() {
	}

	/**
	 * Returns the index as a byte, or -1 when no header is cached for the id.
	 */
	private byte findEntry(int id) {
		byte index;
		for (index = 0; index < entries.size(); index++) {
			if (((Value[]) entries.elementAt(index))[0].intValue() == id) {
				return index;
			}
		}
		index = -1;
		return index;
	}

	/**
	 * Position of the record with the given id (column 0), or -1.
	 */
	private static int indexOfId(Vector vector, int id) {
		int size = vector.size();
		int index;
		for (index = 0; index < size; index++) {
			if (id == ((Record) vector.elementAt(index)).getInt(0)) {
				return index;
			}
		}
		index = -1;
		return index;
	}

	/**
	 * When column 6 is non-empty it becomes the first cell and column 2 is placed at a third of
	 * the width plus 45; otherwise column 1 is shown as a number and column 2 at 120. Both layouts
	 * append column 9, or column 3 when column 9 is empty.
	 */
	private void showRow(Record record) {
		String extra = record.getString(9);
		if (record.getString(6).length() > 0) {
			list.addTextRow(record.getString(6));
			list.appendLabel(record.getString(2), list.width / 3 + 45);
			String txt = extra.length() == 0 ? record.getString(3) : extra;
			list.appendToLast(txt);
		} else {
			list.addTextRow("" + record.getInt(1));
			list.appendLabel(record.getString(2), 120);
			if (extra.length() > 0) {
				list.appendToLast(extra);
			} else {
				list.appendToLast(record.getString(3));
			}
		}
	}

	/**
	 * Matches by id (column 0) only; the other columns are not compared.
	 */
	private static boolean containsRow(Vector vector, Record record) {
		int size = vector.size();
		boolean found;
		for (int index = 0; index < size; index++) {
			Record other = (Record) vector.elementAt(index);
			if (record.getInt(0) == other.getInt(0)) {
				found = true;
				return found;
			}
		}
		found = false;
		return found;
	}

	/**
	 * Requests a page with subtype 2, sending the scroller's page count and step, the tab and the
	 * style as bytes; values above 127 wrap when cast.
	 */
	private void sendSelection() {
		byte page = (byte) scroller.getPageCount();
		byte step = (byte) scroller.getStep();
		byte tab = (byte) currentPage();
		byte slot = (byte) getStyle();
		PacketWriter writer = new PacketWriter(1081);
		writer.writeByteValue(2);
		writer.writeByteValue(page);
		writer.writeByteValue(step);
		writer.writeByteValue(tab);
		writer.writeByteValue(slot);
		ServerPacketHandler.connection.send(writer.toBytes());
	}

	/**
	 * With no cached header for the tab, it requests one; the type-1 reply calls refreshHeader
	 * again, which then finds it.
	 */
	private void refreshHeader() {
		header.clear();
		byte index = findEntry(currentPage());
		if (-1 == index) {
			sendEmpty();
		} else {
			Value[] values = (Value[]) entries.elementAt(index);
			if (values != null) {
				header.setCaption(values[3].toString());
				header.drawSplitLabels(0.02, values[2].toString(), values[4].toString());
			}
		}
	}

	private void rebuildRows() {
		list.clear();
		Vector vector = currentRows();
		for (int index = 0; index < vector.size(); index++) {
			showRow((Record) vector.elementAt(index));
		}
	}

	/**
	 * Only rows whose column 7 equals actionDefault take part: cached column-8 text splits on "_"
	 * into tips, and empty text sends subtype 8 with the row id.
	 */
	private void requestDetail() {
		Vector vector = currentRows();
		if (list.getSelected() < vector.size()) {
			Record record = (Record) vector.elementAt(list.getSelected());
			if (record.getInt(7) == actionDefault) {
				if (record.getString(8).length() > 0) {
					showTipAt(CommonUtil.split(record.getString(8), "_"), GameScreen.screenWidth * 3 / 4);
				} else {
					byte page = (byte) getStyle();
					byte tab = (byte) currentPage();
					int id = record.getInt(0);
					PacketWriter writer = new PacketWriter(1081);
					writer.writeByteValue(8);
					writer.writeByteValue(page);
					writer.writeByteValue(tab);
					writer.writeIntValue(id);
					ServerPacketHandler.connection.send(writer.toBytes());
				}
			}
		}
	}

	/**
	 * A total of zero is left out, so the scroller keeps its previous upper bound until the count
	 * is known.
	 */
	private void applyRowCount() {
		int count = rowCounts[currentPage()];
		if (count > 0) {
			scroller.setUpper(count);
		}
	}

	/**
	 * True for an empty tab, or when the scroller reports the position just past the last loaded
	 * row as visible.
	 */
	private boolean hasAllRows() {
		int size = currentRows().size();
		return size == 0 ? true : scroller.isVisible(size);
	}

	private int currentPage() {
		return menu == null ? 0 : menu.getCursor();
	}

	private Vector currentRows() {
		return rowsByPage[currentPage()];
	}

	/**
	 * Requests rows only for a tab that needs them and has never loaded; otherwise it redraws from
	 * the cache.
	 */
	private void reload() {
		applyRowCount();
		if (hasAllRows() && !loaded[currentPage()]) {
			sendSelection();
		} else {
			rebuildRows();
			applyRowCount();
		}
		refreshHeader();
	}

	private void sendEmpty() {
		PacketHelper.sendPacket(1081, (byte) 1, (byte) currentPage(), (byte) getStyle());
	}

	@Override
	public final void onPacket(PacketHelper packet) {
		switch (packet.getByteAt(0)) {
		case 0: {
			// Tab names sit at positions 2 to count + 1, followed by a flag byte and the title.
			// Example: with count 3 the names are at 2, 3 and 4, the flag at 5 and the title at 6.
			byte count = packet.getByteAt(1);
			String[] names = new String[count];
			int pos = 2;
			int index = 0;
			while (index < count) {
				names[index] = packet.getStringAt(pos);
				index++;
				index = (byte) index;
				pos++;
			}
			menu.setItems(names);
			menu.setCellSize(menu.width / names.length, menu.height);
			list.addList(menu);

			for (index = 0; index < menu.getItemCount(); index++) {
				loadControls(index + 10, menu);
			}

			int groups;
			if (menu == null) {
				groups = 1;
			} else {
				groups = menu.getItemCount();
			}
			rowsByPage = new Vector[groups];
			for (int i = 0; i < rowsByPage.length; i++) {
				rowsByPage[i] = new Vector();
			}
			loaded = new boolean[groups];
			rowCounts = new int[groups];
			// A zero flag keeps the tab menu hidden and moves the header, list and detail box up
			// into its space, aligning the list and detail box with the header.
			if (packet.getByteAt(pos) != 0) {
				menu.setVisible(true);
			} else {
				firstLoad = false;
				header.posY = (short) (menu.posY + 2);
				list.posY = (short) (header.getBottomBound() + 8);
				detail.posY = (short) (list.getBottomBound() + 3);
				detail.posX = (short) header.posX;
				detail.width = header.width;
				list.posX = (short) header.posX;
				list.width = header.width;
			}
			setTitle(packet.getStringAt(pos + 1));
			break;
		}
		case 1: {
			Value[] entry = new Value[5];
			// Copies entries 1 to 5; a header for an id that is already cached is dropped.
			for (int i = 0; i < 5; i++) {
				entry[i] = (Value) packet.entries.elementAt(i + 1);
			}
			if (-1 == findEntry(entry[0].intValue())) {
				entries.addElement(entry);
			}
			refreshHeader();
			break;
		}
		case 2:
		case 5: {
			// rowCount is the tab's total, itemCount the records in this packet, and page the tab
			// they belong to.
			short rowCount = packet.getShortAt(1);
			byte itemCount = packet.getByteAt(2);
			byte page = packet.getByteAt(3);

			int size;
			if (itemCount > 0) {
				// Fields per record, as in the other screens: the entries after the four header
				// values divided by itemCount.
				size = (packet.entries.size() - 4) / itemCount;
			} else {
				size = 0;
			}
			Vector vector = rowsByPage[page];
			int currentPage = currentPage();
			for (int i = 0; i < itemCount; i++) {
				Record record = packet.getItemArray(size, i * size + 4);
				if (!containsRow(vector, record)) {
					vector.addElement(record);
					// Rows for another tab are only cached; they appear when that tab is rebuilt.
					if (currentPage == page) {
						showRow(record);
					}
				}
			}
			// Records the total, marks the tab loaded and restarts the timer to refresh the detail
			// box.
			rowCounts[page] = rowCount;
			applyRowCount();
			loaded[page] = true;
			timer.start(200);
			break;
		}
		// Removes the row by id, takes the new total from the short at position 2 and, if the rows
		// now run short, requests more.
		case actionSix: {
			byte page = packet.getByteAt(1);
			Vector vector = rowsByPage[page];
			int found = indexOfId(vector, packet.getIntAt(3));
			if (-1 != found) {
				vector.removeElementAt(found);
				rebuildRows();
				list.normalizeSelection();
				rowCounts[packet.getByteAt(1)] = packet.getShortAt(2);
				applyRowCount();
				if (hasAllRows()) {
					sendSelection();
				}
			}
			break;
		}
		case 7: {
			byte page = packet.getByteAt(1);
			Vector vector = rowsByPage[page];
			int found = indexOfId(vector, packet.getIntAt(2));
			if (-1 != found) {
				// The replacement record is built from every entry after the first two.
				vector.setElementAt(packet.getItemArray(packet.entries.size()-2, 2), found);
				rebuildRows();
				list.normalizeSelection();
			}
			break;
		}
		case 8: {
			byte page = packet.getByteAt(1);
			Vector vector = rowsByPage[page];
			int found = indexOfId(vector, packet.getIntAt(2));
			// Stores the detail text on the row, then calls requestDetail, which shows it as tips
			// when that row is still selected.
			if (-1 != found) {
				((StringParam) ((Record) vector.elementAt(found)).values[8]).setValue(packet.getStringAt(3));
			}
			requestDetail();
			break;
		}
		default:
			break;
		}
		// Clears the loading indicator after every packet type.
		GameScreen.beginLoading(false, false);
	}

	@Override
	protected final void onEvent(UiComponent ctrl) {
		if (ctrl.groupId == menuId) {
			list.reset();
			detail.reset();
			setTips((String[]) null);
			reload();
			timer.start(200);
		}
	}

	@Override
	public final boolean onMenuSelect(String command) {
		// Valid commands are the "_"-separated entries of column 5; the matching index is sent
		// with subtype 4 and the row id.
		Record record = (Record) currentRows().elementAt(list.getSelected());
		if (record.getString(5).length() > 0) {
			String[] parts = CommonUtil.split(record.getString(5), "_");
			for (byte index = 0; index < parts.length; index++) {
				if (command.equals(parts[index])) {
					PacketHelper.sendPacket(1081, (byte) 4, 3220000 + getStyle(),
							(byte) currentPage(), record.getInt(0), index);
					return true;
				}
			}
			return true;
		}
		return true;
	}

	@Override
	protected final void onInit() {
		menu = (ListBox) findCtrl(menuId);
		menu.setVisible(false);
		menu.addStyle(8388624);
		header = (ItemList) findCtrl(headerId);
		header.setCaps(new Sprite(2061229), new Sprite(2061029));
		header.setSpacing(1);
		list = (ItemList) findCtrl(listId);
		list.addStyle(1027);

		TiledSprite tileA = TileCache.getTile(6250000);
		TiledSprite tileB = TileCache.getTile(6260000);

		list.setGradient(tileA, tileB);

		detail = (ItemList) findCtrl(detailId);
		detail.addStyle(525322);
		detail.setGradient(tileA, tileB);
		detail.initTimers();
		// The list's scroller supplies the paging figures and receives the per-tab totals.
		scroller = list.getScroller();
	}

	@Override
	protected final void onCtrlAdded(UiComponent component) {
		if (listId == component.groupId) {
			// Offers the selected row's column-5 actions as a menu; selection leads to
			// onMenuSelect.
			String[] parts = CommonUtil.split(((Record) currentRows().elementAt(list.getSelected())).getString(5), "_");
			if (parts.length > 0) {
				UiManager.getInstance().showTipPanelDefault(parts, this);
			}
		}
	}

	@Override
	protected final void onCtrlFocus(UiComponent component) {
		if (list == component) {
			setTips((String[]) null);
			detail.reset();
			timer.start(200);
		} else if (menu == component) {
			list.reset();
			detail.reset();
			setTips((String[]) null);
			reload();
			timer.start(200);
		}
	}

	@Override
	public final void onTick() {
		// After 200 ms without a new selection change, the detail box is refilled and
		// requestDetail runs.
		if (timer.isExpired()) {
			timer.stop();
			detail.reset();
			Vector vector = currentRows();
			if (list.getSelected() < vector.size()) {
				Record record = (Record) vector.elementAt(list.getSelected());
				detail.addIfFits(record.getString(4));
			}
			requestDetail();
		}
	}

	@Override
	protected final void onCtrlRemoved(UiComponent component) {
		// When the list reports this event and the loaded rows no longer cover the scroller, the
		// next page is requested.
		if (list == component && hasAllRows()) {
			sendSelection();
		}
	}

	@Override
	public final void setScrollIndex(int index) {
		super.setScrollIndex(index);
		// Requests the tab names, the current tab's header and its first rows in that order; the
		// replies arrive through onPacket.
		PacketHelper.sendPacket(1081, (byte) 0, (byte) getStyle());
		sendEmpty();
		sendSelection();
	}

}
