/*
 * Shows a server-driven, paged list of rows, each with an id, three display fields and an
 * underscore-separated list of actions, all exchanged through packet 1090. onInit and scrolling to
 * the end ask for pages with subtype 1, onPacket merges the replies into items by id, and a
 * selected row offers its actions, with the choice sent back as subtype 2. items stores the
 * Value[] arrays and is the source for every redraw.
 */
package pmsj.work.ui2;

import app.net.CommonUtil;
import app.net.StringParam;
import app.net.Value;
import java.util.Vector;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class PartyPanel extends CtrlContainer {

	private ItemList infoView;

	private Vector items;

	private ScrollModel selector;

	private String[] parts;

	private UiLabel scrollBar3;

	private ItemList listView;

	private final int scrollBarId = 34001, headerId = 34002, listId = 34003,
			footerId = 34004, infoId = 34005;

	/**
	 * values[1] starts the row, values[2] is placed two thirds of the way across the list, and
	 * values[3] follows it.
	 */
	private void fillRow(final Value[] values) {
		listView.addTextRow(values[1].toString());
		listView.appendLabel(values[2].toString(), listView.width * 2 / 3);
		listView.appendToLast(values[3].toString());
	}

	/**
	 * Requests a page for this group and style, using the scroller's page count and step, and
	 * shows loading until the subtype 1 reply hides it.
	 */
	private void visibleBottom() {
		PacketHelper.sendPacket(1090, (byte) 1, groupId,
				getStyle(), (byte) selector.getPageCount(),
				(byte) selector.getStep());
		GameScreen.beginLoading(true, false);
	}

	@Override
	public final void onPacket(final PacketHelper packet) {
		// Byte 0 holds the subtype: 0 sets the title, 1 adds a page, 3 updates a row and 4 removes
		// a row, matched by the int id at 2.
		switch (packet.getByteAt(0)) {

			case 0: {
				setTitle(packet.getStringAt(2));
				break;
			}

			case 3: {
				for (int i = 0; i < items.size(); i++) {
					final Value[] values = (Value[]) items.elementAt(i);
					// Strings 3 to 6 replace fields 1 to 4 of the row with the same id.
					if (packet.getIntAt(2) == values[0].intValue()) {
						((StringParam) values[1]).setValue(packet.getStringAt(3));
						((StringParam) values[2]).setValue(packet.getStringAt(4));
						((StringParam) values[3]).setValue(packet.getStringAt(5));
						((StringParam) values[4]).setValue(packet.getStringAt(6));
						items.setElementAt(values, i);
					}
				}
				refreshView();
				break;
			}

			case 4: {
				for (int i = 0; i < items.size(); i++) {
					final Value[] values = (Value[]) items.elementAt(i);
					if (packet.getIntAt(2) == values[0].intValue()) {
						items.removeElementAt(i);
					}
				}
				refreshView();
				break;
			}

			case 1: {
				final short count = packet.getShortAt(2);
				final byte rows = packet.getByteAt(3);
				if ((count != 0) && (rows != 0)) {
					// Rows are merged only while fewer are held than the total count at index 2.
					if (items.size() < count) {
						// Entries after index 4 are split evenly into rows. For example, 14
						// entries and 2 rows give rowSize 5, so rows start at 4 and 9.
						final int rowSize = (packet.entries.size() - 4) / rows;
						for (int i = 0; i < rows; i++) {
							final Value[] values = CommonUtil.getItemRange(
									rowSize, i * rowSize + 4, packet);
							int index = -1;
							final int id = values[0].intValue();
							for (int q = 0, len = items.size(); q < len; q++) {
								final Value[] record = (Value[]) items
										.elementAt(q);
								if (id == record[0].intValue()) {
									index = q;
									break;
								}
							}
							// A row whose id is already held is skipped, so refetching a page adds
							// no duplicates.
							if (-1 == index) {
								items.addElement(values);
								fillRow(values);
							}
						}
						selector.setUpper(count);
					}
				}
				// The loading indicator is hidden even when the reply carries no rows.
				GameScreen.beginLoading(false, false);
				break;
			}
		}
	}
	
	@Override
	public final void refreshView() {
		listView.reset();
		for (int i = 0; i < items.size(); i++) {
			fillRow((Value[]) items.elementAt(i));
		}
		setFocusById(listId);
	}

	@Override
	protected final void onEvent(final UiComponent event) {
		if ((event.groupId == listId) && (items.size() > listView.getSelected())) {
			final Value[] values = (Value[]) items.elementAt(listView.getSelected());
			// Kept in parts for the tip panel; onMenuSelect splits values[4] again itself.
			parts = CommonUtil.split(values[4].toString(), "_");
			if (parts.length > 0) {
				UiManager.getInstance().showTipPanelDefault(parts, this);
			}
		}
	}

	@Override
	public final boolean onMenuSelect(final String item) {
		final Value[] values = (Value[]) items.elementAt(listView.getSelected());
		if (values[4].toString().length() > 0) {
			final String[] names = CommonUtil.split(values[4].toString(), "_");
			// The position of the chosen action in the list is sent as its index. The first int
			// packs style and group, so group 3 with style 2 gives 30002.
			for (byte i = 0; i < names.length; i++) {
				if (item.equals(names[i])) {
					PacketHelper.getInstance().sendPacket(
							1090, (byte) 2,
							getStyle() + groupId * 10000, values[0].intValue(),
							i);
				}
			}
		}
		return true;
	}

	@Override
	public final void setScrollIndex(final int index) {
		super.setScrollIndex(index);
		// Subtype 0 reports the new index for this group before the next page is requested.
		PacketHelper.getInstance().sendPacket(1090,
				(byte) 0, groupId, index);
		visibleBottom();
	}

	@Override
	protected final void onInit() {
		addStyle2(512);
		addStyle2(8);
		addStyle2(16);
		items = new Vector();
		scrollBar3 = (UiLabel) findCtrl(scrollBarId);
		scrollBar3.setVisible(false);
		((UiLabel) findCtrl(headerId)).setVisible(false);
		((ItemList) findCtrl(footerId)).setVisible(false);
		listView = (ItemList) findCtrl(listId);
		listView.setSize(2);
		// With the scroll bar hidden, the list moves up into its space and grows by its height.
		listView.posY = (short) (scrollBar3.posY - 2);
		listView.setHeight(listView.height + scrollBar3.height);
		selector = listView.getScroller();
		infoView = (ItemList) findCtrl(infoId);
		infoView.setVisible(false);
		visibleBottom();
	}

	@Override
	protected final void onCtrlRemoved(final UiComponent event) {
		if (listView == event) {
			// Asks for more when the list is empty or its last held row is visible.
			if ((items.size() == 0) || (selector.isVisible(items.size() - 1))) {
				visibleBottom();
			}
		}
	}

	public final void visibleTop() {
		listView.posY = (short) scrollBar3.posY;
	}
}
