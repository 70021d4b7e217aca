/*
 * Shows a paged list of gift records exchanged over packet type 1092, lets the user claim one, and
 * loads each record's detail text only when needed. onInit sets up the controls and requests the
 * first page and the running total. onPacket merges loaded records into the gifts vector, skipping
 * ids already held, and adds one list row per stored record, so gifts index i matches row i. The
 * refresh timer puts off the detail lookup after a load or focus change, and onTick then shows
 * cached text or asks the server for it. A claimable row opens a menu, then a confirm dialog whose
 * result sends the claim.
 */
package pmsj.work.ui2;

import app.net.Record;
import app.net.StringParam;
import app.net.Timeout;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import java.util.Vector;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class GiftListScreen extends CtrlContainer {

	private ItemList detailLabel;
	private ScrollModel pageList;

	private ItemList totalLabel;

	private ItemList giftList;

	private final int idPageBar = 322001;

	private final int idTotalLabel = 322002;

	private final int idGiftList = 322003;

	private final int idDetailLabel = 322004;

	private Vector gifts = new Vector();

	private Timeout refreshTimer = new Timeout();

	private final short refreshDelay = 200;

	private final byte opLoad = 0;

	private final byte opUpdate = 1;

	private final byte opClaim = 2;

	private final byte opDetail = 3;

	private final byte opTotal = 4;

	private final byte stateIdle = 0;

	private final byte stateOpen = 1;

	private final byte stateClaimed = 2;

	private final byte stateDefault = 0;

	public GiftListScreen() {
	}

	/**
	 * Record fields used: 0 is the id, 1 the name, 2 a number shown after the prefix, and 3 a
	 * state that picks the prefix; a state outside 0 to 2 gets no prefix.
	 */
	private void fillGiftRow(Record row) {
		this.giftList.addTextRow(row.getString(1));

		StringBuffer title = new StringBuffer();

		if (row.getInt(3) == 1) {
			title.append("*3");
		} else if (row.getInt(3) == 2) {
			title.append("*1");
		} else if (row.getInt(3) == 0) {
			title.append("*2");
		}
		title.append(row.getInt(2));
		this.giftList.appendToLast(title.toString());
	}

	private void visibleTop() {
		// Requests a page with the scroller's page count and step, both narrowed to byte.
		PacketHelper
				.sendPacket(1092, stateIdle, (byte) pageList.getPageCount(),
						(byte) pageList.getStep());
		GameScreen.beginLoading(true, false);
	}

	@Override
	public final void onPacket(PacketHelper packet) {
		GameScreen.beginLoading(false, false);
		// Loading is ended before dispatch, so every reply clears the indicator, including unknown
		// op codes.
		switch (packet.getByteAt(0)) {
			case opLoad :
				short totalCount = packet.getShortAt(1);

				int stride = (byte) packet.getByteAt(2);
				// Entries after the three header entries are split evenly into stride records. For
				// example, 23 entries and stride 4 give (23-3)/4 = 5 fields, and record i starts
				// at entry 3+5i.
				int packetSize = stride > 0
						? (packet.entries.size() - 3) / stride
						: 0;

				for (int i = 0; i < stride; i++) {
					Record record = packet.getItemArray(packetSize, i
							* packetSize + 3);

					int seqNumber = record.getInt(0);

					int j = 0;
					boolean isDuplicate = false;
					// Linear scan by id, so a page that arrives twice adds no duplicate rows.
					for (int size = gifts.size(); j < size; j++) {
						Record related = (Record) gifts.elementAt(j);
						if (related.getInt(0) == seqNumber) {
							isDuplicate = true;
							break;
						}
					}

					if (!isDuplicate) {
						fillGiftRow(record);

						gifts.addElement(record);
					}
				}

				pageList.setUpper(totalCount);

				// Restarts the delay so the selected row's detail is shown once the new rows are
				// present.
				refreshTimer.start(200);
				return;
			case opUpdate :
				// Row text depends on field 3, so after the state change every row is rebuilt from
				// gifts.
				for (int i = 0; i < gifts.size(); i++) {
					Record record = (Record) gifts.elementAt(i);
					if (record.getInt(0) == packet.getIntAt(1)) {
						record.values[3].setInt(packet.getByteAt(2));
					}
				}

				giftList.reset();
				for (int i = 0; i < gifts.size(); i++) {
					Record record = (Record) gifts.elementAt(i);
					fillGiftRow(record);
				}

				giftList.normalizeSelection();
				return;
			// The text is cached in field 4, which must hold a StringParam, and the timer lets
			// onTick display it.
			case opDetail :
				for (int i = 0; i < gifts.size(); i++) {
					Record record = (Record) gifts.elementAt(i);
					if (record.getInt(0) == packet.getIntAt(1)) {
						((StringParam) record.values[4])
								.setValue(packet.getStringAt(2));
					}

				}

				refreshTimer.start(200);
				return;
			case opTotal :
				setTitle("累计：" + packet.getIntAt(1) + "元");

				return;

		}
	}

	@Override
	protected final void onEvent(UiComponent source) {
		switch (source.groupId) {
			case idGiftList :
				// The selection can point past the stored records, so it is range-checked; only
				// state 1 offers the claim entry.
				if (giftList.getSelected() < gifts.size()) {
					Record record = (Record) gifts.elementAt(giftList
							.getSelected());
					if (record.getInt(3) == 1) {
						UiManager.getInstance().showTipPanelDefault(
								new String[]{"领取"}, this);
					}
				}
				return;
		}
	}

	@Override
	public final boolean onMenuSelect(String text) {
		if (text.equals("领取")) {
			UiManager.getInstance().createWindow("*3确认领取该礼包？", 0, this);
		}
		// Returns true for any menu text, not only the claim entry.
		return true;
	}

	@Override
	protected final void onInit() {
		this.giftList = ((ItemList) findCtrl(idGiftList));
		this.giftList.addStyle(2);

		this.totalLabel = ((ItemList) findCtrl(idTotalLabel));
		this.totalLabel.addTextRow("累计礼包");
		this.totalLabel.appendToLast("累积数额(元)");

		this.detailLabel = ((ItemList) findCtrl(idDetailLabel));
		this.detailLabel.addStyle(524298);
		this.detailLabel.initTimers();

		// giftList takes the label's old top before the label is moved below the hidden page bar,
		// so this order matters.
		this.giftList.posY = (short) this.totalLabel.posY;
		this.giftList.setHeight(this.giftList.height
				+ this.totalLabel.height);

		UiComponent ctrl = this.findCtrl(idPageBar);
		ctrl.setVisible(false);
		this.totalLabel.posY = (short) (ctrl.posY + 5);
		this.totalLabel.width = (this.width - this.totalLabel.posX * 2);

		pageList = this.giftList.getScroller();

		visibleTop();
		PacketHelper.sendPacket(1092, (byte) 4);
	}

	@Override
	public final void onDialogResult(int index) {
		// Index 0 confirms; the claim carries the selected record's id.
		if (index == 0 && giftList.getSelected() < gifts.size()) {
			Record record = ((Record) gifts.elementAt(giftList.getSelected()));
			PacketHelper.sendPacket(1092, opClaim, record.getInt(0));
			GameScreen.beginLoading(true, true);
		}
	}

	@Override
	protected final void onCtrlFocus(UiComponent source) {
		if (this.giftList == source) {
			this.refreshTimer.start(200);
		}
	}

	@Override
	public final void onTick() {
		if (this.refreshTimer.isExpired()) {
			// Stopping makes each timer start lead to one detail check.
			this.refreshTimer.stop();
			this.detailLabel.reset();
			if (this.giftList.getSelected() < this.gifts.size()) {
				Record record = (Record) gifts.elementAt(giftList
						.getSelected());

				StringParam param = (StringParam) record.values[4];
				if (param.getValue() == null
						|| param.getValue().length() <= 0) {
					PacketHelper.sendPacket(1092,
									opDetail, record.getInt(0));
				} else {
					this.detailLabel.addIfFits(param.getValue());
				}
			}
		}
	}

	@Override
	protected final void onCtrlRemoved(UiComponent scrollList) {
		if (this.giftList == scrollList) {
			int size = gifts.size();
			// With no records, or when the scroller's isVisible is true for the record count,
			// another page is requested.
			if (size == 0 ? true : this.pageList.isVisible(size)) {
				this.visibleTop();
			}
		}
	}

}
