/*
 * Shows a list of challenge rows received from the server, with a status box for the selected
 * row's state text and an optional view of the player's and active pet's HP and MP bars beneath
 * the list. Packet 0x1e adds rows not yet known by id, 0x1f caches per-id state values, and 0x20
 * changes a row's tier and redraws the whole list. Selecting a row opens a menu that depends on
 * column 4; the chosen command sends a request packet directly or through a confirmation window.
 * Row focus and state arrivals start a 200 ms timer, and onTick then shows the cached state or
 * requests it.
 */
package pmsj.work.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.net.Record;
import app.net.Timeout;
import app.net.Value;
import app.net.CommonUtil;
import game.work.main.GameController;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.Actor;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class ChallengeScreen extends CtrlContainer {
	/**
	 * Holds the selected row's state text; it is hidden while showingInfo is on, because the bars
	 * are drawn in that area instead.
	 */
	private ItemList statusLabel;
	private ItemList rowList;

	private final int panelId = 335001;
	private final int rowListId = 335002;
	private final int statusId = 335003;
	private final int bottomId = 335004;
	private final int toggleId = 335005;
	private final int reviveId = 335006;
	private final int startId = 335007;
	private final int rulesId = 335008;
	private final int closeId = 335009;

	/**
	 * Records in arrival order; index i matches row i of rowList because formatRow appends exactly
	 * one row per record in the same order.
	 */
	private Vector rows = new Vector();
	/**
	 * Value arrays keyed by element 0 (row id); element 1 is the text shown in the status box.
	 */
	private Vector states = new Vector();
	/**
	 * Started with a 200 ms delay on focus and packet arrival; onTick acts only once it has
	 * expired and then stops it.
	 */
	private Timeout tickTimer = new Timeout();
	private final short tickDelay = 200;

	private boolean showingInfo = false;

	private final byte codeThree = 3;
	private final byte codeFour = 4;
	private final byte codeFive = 5;
	private final byte codeZero = 0;
	private GameController painter = GameController.getInstance();
	private final int columnWidth = 120;
	private final byte rowGap = 10;

	private final byte flagNone = 0;
	private final byte flagOne = 1;
	private final byte flagTwo = 2;
	private final byte flagThree = 3;
	private final byte flagFour = 4;
	private final byte flagFive = 5;

	private final byte stateNone = 0;
	private final byte stateOne = 1;
	private final byte stateTwo = 2;

	private final byte kindZero = 0;
	private final byte kindOne = 1;

	public ChallengeScreen() {
	}

	/**
	 * Linear search over the cached states by id; returns -1 when the id has no cached state yet.
	 */
	private int findStateIndex(int id) {
		int size = states.size();
		int index;
		for (index = 0; index < size; index++) {
			if (((Value[]) states.elementAt(index))[0].intValue() == id) {
				return index;
			}
		}
		index = -1;
		return index;
	}

	/**
	 * Draws level info, an HP bar and an MP bar, each with its fraction to the right at
	 * columnWidth + 5, and returns the y for the next block. Example with a 30-pixel bar image:
	 * nextY = rowY + 10, y2 = rowY + 20, result rowY + 30.
	 */
	private int drawRow(Graphics graphics, Actor actor, int x, int y) {
		painter.drawLevelInfo(graphics, x, y, actor);
		int rowY = y + GameConstants.itemHeight;
		painter.drawHpBar(graphics, actor.getPriority(), actor.getSpeed(), x, rowY);
		// Centres the 10-pixel-high fraction text vertically against the bar image.
		int nextY = rowY + (painter.barLeft.getHeight() - 10) / 2;
		painter.drawFraction(graphics, actor.getPriority(), actor.getSpeed(), x + columnWidth + 5, nextY);
		int y2 = nextY + 10;
		painter.drawMpBar(graphics, actor.getRange(), actor.getOrder(), x, y2);
		painter.drawFraction(graphics, actor.getRange(), actor.getOrder(), x + columnWidth + 5, y2);
		return y2 + rowGap;
	}

	private StringBuffer buffer = new StringBuffer();

	/**
	 * Builds one list row: a font tag from column 2, a tier prefix from column 3, then the name in
	 * column 1; the colour tag is appended to that same row. A tier other than 0, 1 or 2 gets no
	 * prefix and an empty tag.
	 */
	private void formatRow(Record record) {
		// The buffer is shared between calls, so it must be emptied first.
		buffer.setLength(0);
		buffer.append(TextLayout.buildFontTag(0, record.getInt(2), 0, 0));
		String text = "";
		int tier = record.getInt(3);
		if (tier == flagOne) {
			buffer.append("*3");
			text = TextLayout.buildColorTag(622016, 2);
		} else if (tier == flagNone) {
			buffer.append("*2");
			text = TextLayout.buildColorTag(632016, 0);
		} else if (tier == flagTwo) {
			buffer.append("*1");
			text = TextLayout.buildColorTag(642016, 0);
		}
		buffer.append(record.getString(1));
		rowList.addTextRow(buffer.toString());
		rowList.appendToLast(text);
	}

	@Override
	public final void onInputPopupShown() {
		UiManager.getInstance().setStatusText(
				"\u5404\u661f\u5b98\u4e3a\u5404\u661f\u5bab\u7684*5\u5927\u5173\u5361BOSS*0\uff0c\u6bcf\u4e2a\u661f\u5b98\u628a\u5b88\u7684\u5927\u5173\u5361\u53c8\u6709\u82e5\u5e72\u5c0f\u5173\u5361\uff0c\u6bcf\u4e2a\u661f\u5b98\u6216\u8005\u7fa4\u661f\u6216\u8005\u795e\u5c06\u4e3a1\u5173\u3002_\u5728\u5c0f\u5173\u5361\u4e2d\uff0c\u795e\u5c06\u548c\u7fa4\u661f\u7684\u5173\u5361\u53ea\u80fd*5\u5355\u4eba\u6311\u6218*0\uff0c\u800c\u661f\u5b98\u5173\u5361\u53ef\u4ee5*5\u7ec4\u961f\u6311\u6218*0\u3002_\u6311\u6218\u5b8c\u524d\u4e00\u5c0f\u5173\u624d\u80fd\u6311\u6218\u4e0b\u4e00\u5c0f\u5173\uff0c\u6311\u6218\u5b8c\u524d\u4e00\u661f\u5b98\uff0c\u624d\u80fd\u6311\u6218\u4e0b\u4e00\u661f\u5b98\u3002_\u6311\u6218\u661f\u5b98\u6210\u529f\u540e\u6709*5\u51e0\u7387*0\u83b7\u5f97*5\u597d\u54c1\u8d28\u88c5\u5907*0\uff0c\u5177\u4f53\u88c5\u5907\u53ef\u4ee5\u70b9\u51fb\u4eba\u7269\u67e5\u770b\u3002_\u6bcf\u6b21\u6311\u6218\u90fd\u8981\u6d88\u8017*5\u4e3b\u7075\u529b*0\uff0c\u6d88\u8017\u7075\u529b\u591a\u5c11\u968f\u661f\u5b98\u7b49\u7ea7\u9012\u589e\u3002_\u6bcf\u5929\u6389\u843d\u7684\u6709\u4e9b\u88c5\u5907\u4f1a\u6709*5\u4e0a\u9650\u9650\u5236*0\uff0c\u4e0d\u8fc7\u6bcf\u5929\u4f1a*5\u5237\u65b0*0\u3002");
	}

	@Override
	public final void onPacket(final PacketHelper packet) {
		switch (packet.getByteAt(0)) {
		case 0x1e: {
			setTitle(packet.getStringAt(2));
			byte count = packet.getByteAt(3);
			int size;
			if (count > 0) {
				// Fields per record: the entries after the four header values, divided evenly by
				// count. Example: 34 entries and 3 records give size 10, with the records starting
				// at 4, 14 and 24.
				size = (packet.entries.size() - 4) / count;
			} else {
				size = 0;
			}
			for (int index=0; index < count; index++) {
				final Record record = packet.getItemArray(size, index * size + 4);
				int total = rows.size();
				int i3 = 0;
				// Skips any record whose id (column 0) is already in rows, so a resent page adds
				// no duplicate rows.
				while (true) {
					if (i3 < total) {
						final Record r = (Record) rows.elementAt(i3);
						if (record.getInt(0) == r.getInt(0)) {
							break;
						}
						i3++;
					} else {
						rows.addElement(record);
						formatRow(record);
						break;
					}
				}
			}
			// Refreshes the status box for the current selection once the new rows are in.
			if (rowList.isFocused()) {
				tickTimer.start(200);
			}
		break;
		}
		case 0x1f: {
			final Value[] values = CommonUtil.getItemRange(2, 2, packet);
			final int i = findStateIndex(values[0].intValue());
			// A new id is appended; a known id has its values replaced. Both paths restart the
			// timer so onTick shows the text.
			if (i == -1) {
				states.addElement(values);
			tickTimer.start(200);
			} else {
				states.setElementAt(values, i);
			tickTimer.start(200);
			}
		break;
		}
		case 0x20: {
			for (int i = 0; i < rows.size(); i++) {
				final Record record = (Record) rows.elementAt(i);
				if (record.getInt(0) == packet.getIntAt(2)) {
					// Updates the tier in place; the list is then rebuilt from scratch so the new
					// prefix shows, and normalizeSelection keeps the selection within range.
					record.values[3].setInt(packet.getByteAt(3));
				}
			}
			rowList.clear();
			for (int i = 0; i < rows.size(); i++) {
				formatRow((Record) rows.elementAt(i));
			}
			rowList.normalizeSelection();
		break;
		}
		default:
		break;
		}
		// Clears the loading indicator after every packet, including unknown types.
		GameScreen.beginLoading(false, false);
	}

	@Override
	public final void paint(Graphics graphics, int x, int y) {
		super.paint(graphics, x, y);
		if (showingInfo) {
			// The bars start 5 pixels below the list; the pet block is drawn only when a pet is
			// active, below the player's block.
			int rowY = drawRow(graphics, PlayerActor.getInstance(), rowList.posX + 10, rowList.getBottomBound() + 5);
			if (PetRegistry.activePet != null) {
				drawRow(graphics, PetRegistry.activePet, rowList.posX + 10, rowY);
			}
		}
	}

	@Override
	protected final void onEvent(UiComponent component) {
		switch (component.groupId) {
		case 335002: {
			final int h = rowList.getSelected();
			if (h < rows.size()) {
				final Record record = (Record) rows.elementAt(h);
				// Column 4 above zero offers a single entry that enters the challenge; otherwise
				// the menu offers starting it or viewing its rewards.
				if (record.getInt(4) > 0) {
					UiManager.getInstance().showTipPanelDefault(new String[] { "进入挑战" }, this);
				} else {
					UiManager.getInstance().showTipPanelDefault(new String[] { "开始挑战", "可获物品" }, this);
				}
			}
		break;
		}
		case 335005:
			showingInfo = !showingInfo;
			if (showingInfo) {
				statusLabel.setVisible(false);
				findCtrl(toggleId).setText("取消");
			} else {
				statusLabel.setVisible(true);
				findCtrl(toggleId).setText("状态");
			}
		break;
		case 335006:
			UiManager.getInstance().getPanel(331);
		break;
		case 335007:
			UiManager.getInstance().getPanel(5);
		break;
		case 335008:
			UiManager.getInstance().createMessagePanel(PetRegistry.pets, null, 0, true, true, null);
		break;
		default:
		break;
		}
	}

	@Override
	public final boolean onMenuSelect(String command) {
		// Commands are matched against the menu labels offered in onEvent; the method returns true
		// whether or not the selection is valid.
		final int h = rowList.getSelected();
		if (h < rows.size()) {
			final Record record = (Record) rows.elementAt(h);
			if (command.equals("开始挑战")) {
				// Only opens a confirmation; the start request is sent from onDialogResult when
				// key 0 comes back.
				UiManager.getInstance().createWindow("确认开始挑战？", 0, this);
			} else if (command.equals("进入挑战")) {
				// Opens the panel whose id is column 5, then sends 0x1e with the map selection and
				// columns 4 and 5.
				UiManager.getInstance().getPanel(record.getInt(5)).setScrollIndex(getStyle() + 1);
				PacketHelper.sendPacket(1050, (byte) 0x1e, TileMap.getInstance().getSelectedId(), record.getInt(4), record.getInt(5));
				GameScreen.beginLoading(false, true);
			} else if (command.equals("可获物品")) {
				UiManager.getInstance().getPanel(368);
				PacketHelper.sendPacket(1050, (byte) 0x22, TileMap.getInstance().getSelectedId(), record.getInt(0));
				GameScreen.beginLoading(false, true);
			}
		}
		return true;
	}

	@Override
	protected final void onInit() {
		// Places the four buttons in one line at the panel's position: the first at its x, the
		// next two each a quarter of the screen width further right, and the last a fifth further.
		rowList = (ItemList) findCtrl(rowListId);
		rowList.addStyle(3);
		statusLabel = (ItemList) findCtrl(statusId);
		statusLabel.addStyle(10);
		statusLabel.initTimers();
		showInputPopup();
		rowList.width = statusLabel.width;
		short posY = findCtrl(panelId).posY;
		short posX = findCtrl(panelId).posX;
		final UiComponent reviveBtn = findCtrl(reviveId);
		reviveBtn.posX = (short) posX;
		reviveBtn.posY = (short) posY;
		reviveBtn.setText("修真");
		final UiLabel toggleBtn = (UiLabel) findCtrl(toggleId);
		final int x1 = posX + GameScreen.screenWidth / 4;
		toggleBtn.posX = (short) x1;
		toggleBtn.posY = (short) posY;
		final UiLabel startBtn = (UiLabel) findCtrl(startId);
		final int x2 = x1 + GameScreen.screenWidth / 4;
		startBtn.posX = (short) x2;
		startBtn.posY = (short) posY;
		final UiLabel rulesBtn = (UiLabel) findCtrl(rulesId);
		rulesBtn.posX = (short) (x2 + GameScreen.screenWidth / 5);
		rulesBtn.posY = (short) posY;
		painter.resetAlpha();
	}

	@Override
	public final void onDialogResult(int key) {
		switch (key) {
		case 0:
			int h = rowList.getSelected();
			if (h < rows.size()) {
				Record record = (Record) rows.elementAt(h);
				if (key == 0) {
					// Sends the start request for the confirmed row's id.
					PacketHelper.sendPacket(1050, (byte) 0x21, TileMap.getInstance().getSelectedId(), record.getInt(0));
				}
			}
		break;
		default:
		break;
		}
	}

	@Override
	protected final void onCtrlFocus(UiComponent component) {
		if (component.groupId == 335002) {
			tickTimer.start(200);
		}
	}

	@Override
	public final void onTick() {
		// On expiry, the state text is shown only while the status box is visible, that is, when
		// the bars are not being drawn.
		if (tickTimer.isExpired()) {
			tickTimer.stop();
			if (statusLabel.isVisible()) {
				statusLabel.reset();
				int h = rowList.getSelected();
				if (h < rows.size()) {
					Record record = (Record) rows.elementAt(h);
					int stateIndex = findStateIndex(record.getInt(0));
					// With no cached state, this requests it; the 0x1f reply caches the state and
					// restarts the timer, so the next expiry shows the text.
					if (-1 == stateIndex) {
						PacketHelper.sendPacket(1050, (byte) 0x1f, TileMap.getInstance().getSelectedId(), record.getInt(0));
					} else {
						Value[] values = (Value[]) states.elementAt(stateIndex);
						statusLabel.addIfFits(values[1].toString());
					}
				}
			}
		}
	}

	@Override
	public final void setScrollIndex(int index) {
		super.setScrollIndex(index);
		// Hides the close, bottom and panel controls; entry with index 3 also requests the initial
		// row list.
		findCtrl(closeId).setVisible(false);
		findCtrl(bottomId).setVisible(false);
		findCtrl(panelId).setVisible(false);
		if (index == 3) {
			PacketHelper.sendPacket(1050, (byte) 0x1e, TileMap.getInstance().getSelectedId(), 1, 362);
		}
	}

}
