/*
 * Drives a panel that lists entries received from the server over message 1054. Each entry is kept
 * as a Value array in items, in the same order as the rows of menuList. onInit requests the first
 * page through visibleBottom, and each page reply adds the entries not seen before as coloured
 * rows and starts timeout. When it expires, onTick calls visibleTop, which shows the selected
 * entry's detail or asks the server for it while it is empty. The detail reply stores the text in
 * the entry and calls visibleTop again, so the second pass finds it.
 */
package pmsj.work.ui2;

import app.net.CommonUtil;
import app.net.StringParam;
import app.net.Timeout;
import app.net.Value;
import java.util.Vector;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.PlayerActor;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class BlessingPanel extends CtrlContainer {

	/**
	 * Group ids of the controls looked up in onInit with findCtrl; onEvent tells the buttons and
	 * the list apart by these.
	 */
	private final int	REFILL_FORTUNE			= 333001;

	private final int	LIST_ALL_FORTUNE		= 333002;

	private final int	INFORMATION_PANEL_ID	= 333004;

	private final int	INACTIVE_FORTUNE_ID		= 333003;

	private final int	LEVELUP_FORTUNE			= 333006;

	private ItemList	inactiveList;

	private ItemList	informationList;

	private ScrollModel	pager;

	/**
	 * Reused for every row: it is created on first use and emptied with setLength(0) after that,
	 * so each row starts from an empty buffer.
	 */
	private StringBuffer builder;

	private ItemList	menuList;

	/** Entries shown in the menu list, each an array of values (id, name, level, tips, detail). */
	private Vector		items					= new Vector();

	/** Delay before the detail of the selected entry is shown. */
	private Timeout		timeout					= new Timeout();

	/**
	 * Passed to timeout.start whenever a page arrives or the list gains focus; onTick shows the
	 * detail only after it expires.
	 */
	private final short	TIMEOUT_REFRESH			= 200;

	private final byte	OP_NULL					= 0;

	private final byte	OP_ON					= 1;

	private final byte	OP_OFF					= 2;

	private final byte	OP_REQ_DETAIL			= 3;

	private final byte	OP_REFILL				= 4;

	private final byte	LEVEL_ONE				= 1;

	private final byte	LEVEL_TWO				= 2;

	private final byte	LEVEL_THREE				= 3;

	/** Returns the index of the entry with the given id, or -1 if there is none. */
	private byte handleKeyEvent(final int id) {
		// Linear search on field 0. Ids stay unique because case 0 of onPacket adds only ids that
		// this search does not find.
		for (byte i = 0; i < items.size(); i++)
			if (id == ((Value[]) items.elementAt(i))[0].intValue()) {
				return i;
			}
		return -1;
	}

	/** Shows the detail of the selected entry, requesting it from the server if not yet known. */
	private void visibleTop() {
		informationList.reset();
		final int selected = menuList.getSelected();
		// Rows and items are appended together in onPacket, so the selected row index is also the
		// index into items; this check covers a selection past the end.
		if (selected < items.size()) {
			final Value[] item = (Value[]) items.elementAt(selected);
			if (-1 != handleKeyEvent(item[0].intValue())) {
				// An empty detail means it has not arrived yet. The OP_REQ_DETAIL request is
				// answered by case 3 of onPacket, which fills field 4 and calls this method again.
				if (item[4].toString().length() > 0) {
					informationList.addIfFits(item[4].toString());
				} else {
					PacketHelper.sendPacket(1054, OP_REQ_DETAIL, item[0].intValue());
				}
			}
		}
	}

	/** Requests the next page of entries. */
	private void visibleBottom() {
		// Sends operation 0 with the scroller's page count and step, each narrowed to a byte; the
		// reply is handled by case 0 of onPacket.
		PacketHelper.sendPacket(1054, (byte) 0, (byte) pager.getPageCount(), (byte) pager.getStep());
	}

	@Override
	public final void onInputPopupShown() {
		// Fixed help text with inline markup codes, shown as the status text.
		final String s = "\u3010\u5e2e\u52a9\u5185\u5bb9\u3011\uff1a*5\u3010\u4ec0\u4e48\u662f\u798f\u7f18\u3011\uff1a_*9\u798f\u7f18\u662f\u795e\u8d50\u7684\u62a4\u4f51\uff0c\u798f\u7f18\u62e5\u6709\u8005\u53ef\u83b7\u5f97\u5404\u79cd\u795e\u5947\u7684\u6548\u679c\uff1a*5\u5728\u7ebf\u83b7\u53d6\u7ecf\u9a8c*9\u3001*5\u79bb\u7ebf\u83b7\u53d6\u7ecf\u9a8c*9\u3001*5\u6269\u5145\u80cc\u5305\u7a7a\u95f4*9\u3001*5\u4f7f\u7528\u968f\u8eab\u4ed3\u5e93*9\u7b49\u3002\u4e0d\u8fc7\u795e\u7684\u529b\u91cf\u4e5f\u6709\u9650\uff0c\u968f\u7740\u65f6\u95f4\u7684\u6d41\u901d\u798f\u7f18\u6700\u7ec8\u4f1a\u6d88\u5931\uff0c\u53ea\u6709\u901a\u8fc7\u8865\u5145\u798f\u7f18\u503c\uff0c\u624d\u80fd\u5f97\u4ee5\u5ef6\u7eed\u4eab\u6709\u62a4\u4f51(\u6bcf\u8865\u51451\u70b9\u798f\u7f18\u503c\u53ef\u5ef6\u957f1\u5206\u949f)\u3002_*5\u3010\u798f\u7f18\u54c1\u9636\u3011\uff1a_*9\u798f\u7f18\u5171\u5206\u4e3a3\u9636\uff1a_*9\u798f\u7f18\u503c*3>0*9\uff0c\u5373\u53ef\u4eab\u6709*3\u4e00\u9636*9\u798f\u7f18\u62a4\u4f51\uff1b_*9\u798f\u7f18\u503c*3>5000*9\u65f6\uff0c\u53ef\u4eab\u6709*4\u4e8c\u9636*9\u798f\u7f18\u62a4\u4f51\uff1b_*9\u798f\u7f18\u503c*3>15000*9\u65f6\uff0c\u53ef\u4eab\u6709*5\u4e09\u9636*9\u798f\u7f18\u62a4\u4f51\u3002_*9\u798f\u7f18\u54c1\u9636\u8d8a\u9ad8\u6240\u4eab\u6709\u7684\u62a4\u4f51\u8d8a\u591a\uff0c\u901a\u8fc7\u8865\u5145\u798f\u7f18\u503c\uff0c\u53ef\u4ee5\u63d0\u9ad8\u798f\u7f18\u7684\u54c1\u9636\u5e76\u5ef6\u957f\u4eab\u6709\u798f\u7f18\u62a4\u4f51\u7684\u65f6\u957f\u3002_*5\u3010\u4e00\u9636\u798f\u7f18\u3011\uff1a_*9\u4e00\u9636\u798f\u7f18\u53ef\u4eab\u6709\u62a4\u4f51\uff1a_*9\u83b7\u53d6\u5728\u7ebf\u7ecf\u9a8c\uff1b_*9\u7a83\u53d6\u6ea2\u51fa\u7ecf\u9a8c\uff1b_*9\u81ea\u52a8\u9047\u602a\uff1b_*9\u95e8\u6d3e\u4efb\u52a1BUFF\uff1b_*9\u5237\u602a\u7ecf\u9a8c\u52a0\u62105%\uff1b_*9\u539f\u5730\u590d\u6d3b\uff1b_*9\u6b7b\u4ea1\u4e0d\u6389\u7ecf\u9a8c\uff1b_*9\u88c5\u5907\u4e0d\u8017\u8010\u4e45\uff1b_*9\u7eda\u4e3d\u4e0a\u7ebf\u5149\u6548\u3002_*5\u3010\u4e8c\u9636\u798f\u7f18\u3011\uff1a_*9\u4e8c\u9636\u798f\u7f18\u5728\u4e00\u9636\u57fa\u7840\u4e0a\u518d\u4eab\u6709\uff1a_*9\u83b7\u53d6\u79bb\u7ebf\u7ecf\u9a8c\uff1b_*9\u514d\u8d39\u9886\u53d6\u7075\u73e0\uff1b_*9\u8840\u91cf\u4e0a\u9650\u63d0\u534720%\uff1b_*9\u4e3b\u7075\u529b\u53cc\u500d\u589e\u901f\uff1b_*9\u5ba0\u7269\u4e0d\u8017\u5bff\u547d\u3002_*5\u3010\u4e09\u9636\u798f\u7f18\u3011\uff1a_*9\u4e09\u9636\u798f\u7f18\u5728\u4e8c\u9636\u57fa\u7840\u4e0a\u518d\u4eab\u6709\uff1a_*9\u968f\u8eab\u4f7f\u7528\u4ed3\u5e93\uff1b_*9\u6269\u5145\u80cc\u5305\u7a7a\u95f420\u683c\uff1b_*9\u6269\u5145\u5ba0\u7269\u80cc\u53055\u683c\u3002";
		UiManager.getInstance().setStatusText(s);
	}

	@Override
	public final void onPacket(final PacketHelper packet) {
		// Byte 0 of each reply selects the operation. After the switch, loading is ended for every
		// reply except an empty page.
		switch (packet.getByteAt(0)) {
		/** A page of entries: title, page index, entry count, then the fields of each entry. */
		case 0: {
			setTitle(packet.getStringAt(1));

			final byte pageIndex = packet.getByteAt(2);
			final byte entryCount = packet.getByteAt(3);
			if (entryCount > 0) {
				// The fields after the first four are split evenly among the entries. For 14
				// fields and 2 entries, size is (14 - 4) / 2 = 5, so entry 0 reads fields 4 to 8
				// and entry 1 reads fields 9 to 13.
				final int size = (packet.entries.size() - 4) / entryCount;
				for (byte i = 0; i < entryCount; i++) {
					final Value[] item = CommonUtil.getItemRange(size, i * size + 4, packet);
					/** Skip entries already in the list. */
					if (-1 == handleKeyEvent(item[0].intValue())) {
						if (builder == null) {
							builder = new StringBuffer();
						} else {
							builder.setLength(0);
						}

						/** Colour by level; entries above the player's level are marked with *1. */
						if (item[2].intValue() <= PlayerActor.getInstance().getSlotWidth((byte) 24)) {
							if (item[2].intValue() == 1) {
								builder.append("*3");
							} else if (item[2].intValue() == 2) {
								builder.append("*4");
							} else if (item[2].intValue() == 3) {
								builder.append("*5");
							}

						} else {
							builder.append("*1");
						}

						builder.append(item[1].toString());

						menuList.addTextRow(builder.toString());

						items.addElement(item);
					}
				}

				// Stores the page index from the reply on the scroller.
				pager.setUpper(pageIndex);

				// Restarts the delay so that the detail of the current selection is shown once the
				// new rows are in.
				timeout.start(TIMEOUT_REFRESH);
			} else {
				// An empty page returns early, which also skips the beginLoading call after the
				// switch.
				return;
			}
		}
			break;
		case 1: {
			// Replaces whatever inactiveList showed with the single string from the reply.
			inactiveList.clear();
			inactiveList.addTextRow(packet.getStringAt(1));
		}
			break;
		/** Detail text of one entry. */
		case 3: {
			final byte selected = handleKeyEvent(packet.getIntAt(1));
			if (-1 != selected) {
				final Value[] item = (Value[]) items.elementAt(selected);
				((StringParam) item[4]).setValue(packet.getStringAt(2));
			}
			// Runs even when the id is unknown, so the detail area is refreshed for whatever row
			// is selected.
			visibleTop();
		}
			break;
		case 6: {
			menuList.reset();
			informationList.reset();

			// Emptying items as well lets the next page add every entry again, since duplicates
			// are judged against items.
			items.removeAllElements();
		}
			break;
		}

		GameScreen.beginLoading(false, false);
	}

	@Override
	protected final void onEvent(final UiComponent uiComponent) {

		if (uiComponent.groupId == LIST_ALL_FORTUNE) {
			final int selected = menuList.getSelected();

			if (selected < items.size()) {
				// Field 3 holds options joined by "_". They are shown as a tip menu, and the
				// choice comes back through onMenuSelect.
				final String[] sz = CommonUtil.split(((Value[]) items.elementAt(selected))[3].toString(), "_");

				if (sz.length > 0) {
					UiManager.getInstance().showTipPanelDefault(sz, this);
				}
			}
		} else if (uiComponent.groupId == REFILL_FORTUNE) {
			// A refill request carries only OP_REFILL and no entry id.
			PacketHelper.sendPacket(1054, OP_REFILL);
		} else if (uiComponent.groupId == LEVELUP_FORTUNE) {
			PacketHelper.sendPacket(1054, (byte) 5);
		}
	}

	@Override
	public final boolean onMenuSelect(final String marker) {
		// Uses the entry selected in menuList, the same one whose options onEvent showed.
		final Value[] item = (Value[]) items.elementAt(menuList.getSelected());

		final String[] sz = CommonUtil.split(item[3].toString(), "_");

		// Sends the chosen option's position in the "_"-separated list with OP_OFF, the fixed
		// values 338 and 0, and the entry id. If no option matches, nothing is sent, yet true is
		// still returned.
		for (byte i = 0; i < sz.length; i++) {
			if (marker.equals(sz[i])) {
				PacketHelper.sendPacket(1054, OP_OFF, 338, (byte) 0,
						item[0].intValue(), i);
				break;
			}
		}
		return true;
	}

	@Override
	protected final void onInit() {
		findCtrl(REFILL_FORTUNE).setText("\u8865\u5145\u798f\u7f18");
		findCtrl(LEVELUP_FORTUNE).setVisible(true);
		findCtrl(LEVELUP_FORTUNE).setText("\u5feb\u6377\u5347\u9636");
		inactiveList = (ItemList) findCtrl(INACTIVE_FORTUNE_ID);
		inactiveList.setText("\u672a\u5f00\u901a\u798f\u7f18");
		menuList = (ItemList) findCtrl(LIST_ALL_FORTUNE);
		menuList.addStyle(262146);

		pager = menuList.getScroller();

		informationList = (ItemList) findCtrl(INFORMATION_PANEL_ID);
		informationList.removeStyle(262144);
		informationList.addStyle(2);
		informationList.initTimers();

		/** The inactive notice takes the list's place and the list moves below it. */
		inactiveList.posY = (short) menuList.posY;
		// Order matters: inactiveList is moved first, so getBottomBound gives its bottom at the
		// list's old position.
		menuList.posY = (short) inactiveList.getBottomBound();

		// Requests the first page; rows appear only when the reply reaches onPacket.
		visibleBottom();
		showInputPopup();
	}

	@Override
	protected final void onCtrlFocus(final UiComponent uiComponent) {
		if (menuList == uiComponent) {
			informationList.reset();
			// Clears the detail and restarts the delay, so moving quickly through the rows sends
			// no request for each row passed.
			timeout.start(TIMEOUT_REFRESH);
		}
	}

	@Override
	public final void onTick() {
		if (timeout.isExpired()) {
			// Stopping first makes the detail show once per start rather than on every later tick.
			timeout.stop();
			visibleTop();
		}
	}

	@Override
	protected final void onCtrlRemoved(final UiComponent uiComponent) {
		if (menuList == uiComponent) {
			final int count = items.size();
			// Asks for another page when the list is empty or when pager.isVisible returns true
			// for the current count.
			if (count == 0 || pager.isVisible(count)) {
				visibleBottom();
			}
		}
	}
}
