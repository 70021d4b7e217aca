/*
 * Shows one task's details from a server packet and lets the player accept or abandon it, claim
 * rewards, hand in pets, inspect reward items, or travel to places linked in the task text.
 * onPacket stores the packet's values in params and calls refreshView, which reads them in a fixed
 * order, fills the text, detail and reward controls, and lays a focusable label over each link the
 * target text expands to. The page style (12, 13, 14, 15, 21 or 22) decides which buttons show and
 * what the main button does. Menu and dialog answers return through onMenuSelect, onDialogResult
 * and acceptTarget, which share params, the row arrays, selectedChoice and rowItems.
 */
package pmsj.work.ui2;

import app.net.ByteValue;
import app.net.CommonUtil;
import app.net.IntValue;
import app.net.StringParam;
import app.net.Timeout;
import app.net.Value;
import java.util.Vector;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.Actor;
import game.work.skill.Equipment;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.Station;
import game.work.skill.TileMap;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class TaskSubmitPage extends CtrlContainer {
	/**
	 * Fills two consecutive grid cells for one item: an icon label at index carrying the item id
	 * as its value, then the prefixed item name at index + 1. It returns index + 2, so row 0 uses
	 * cells 0 and 1 and row 1 cells 2 and 3, matching setItemCount(rows * 2).
	 */
	private static int addGridRow(int index, GridWidget grid, int itemId,
			String name, int iconId) {
		UiLabel uilabel = new UiLabel("", 0);
		uilabel.setIcon(CommonUtil.decodeSprite(iconId));
		uilabel.setValue(itemId);
		grid.setCell(uilabel, index);
		grid.createLabel(index + 1, Equipment.prefixName(itemId, name));
		return index + 2;
	}

	private ItemList detailList;

	private GridWidget rewardGrid;

	private GridWidget choiceGrid;

	private ItemList timerList;
	private ItemList textList;
	/**
	 * Values from the last packet, read by position: 0 task id, 1 title, 2 intro, 3 target text, 4
	 * finish text, 5 daily count, 6 detail text, then the filter, time limit, two row counts and
	 * the rows.
	 */
	private Value[] params;
	/**
	 * Reward rows of three values each: item id, name, icon id. requiredRows fill rewardGrid;
	 * optionalRows fill choiceGrid, from which the player picks one.
	 */
	private Value[][] requiredRows;
	private Value[][] optionalRows;
	private Timeout deadlineTimer;
	/**
	 * 0 means no pet hand-in, anyPetCode accepts every pet, and any other value must equal a pet's
	 * slot 10.
	 */
	private int petTypeFilter;
	private int selectedPetId;

	private final int titleId = 74001;

	private final int textListId = 74002;

	private final int detailId = 74017;

	private final int nextBtnId = 74004;

	private final int submitBtnId = 74005;

	private final int claimBtnId = 74006;

	private final int timerId = 74009;

	private final int rewardGridBtnId = 74011;

	private final int softKeyId = 74015;

	private final int choiceBtnId = 74016;

	/**
	 * Link labels get group ids rowBaseId + row, which onMenuSelect maps back to an index into
	 * rowItems.
	 */
	private final int rowBaseId = 74100;
	private final int anyPetCode = 99999;

	/**
	 * One Value array per link found while expanding the target and finish text; index 0 is read
	 * as a map id, 1 and 2 as coordinates, 3 as link text, 4 as an offset added to a recorded item
	 * count, 5 as a route slot.
	 */
	private Vector rowItems = new Vector();

	private Timeout tickTimer;
	/**
	 * Index of the chosen optional reward, -1 until "选择" is picked; claiming with optional rows
	 * present is refused while it is -1.
	 */
	private int selectedChoice;
	private static final int STATE_12 = 12;
	private static final int STATE_13 = 13;
	private static final int STATE_14 = 14;
	private static final int STATE_15 = 15;
	private static final int STATE_21 = 21;
	private static final int STATE_22 = 22;
	private final byte flagOne = 0;
	private final byte flagTwo = 1;
	final byte modeNone = 0;
	final byte modeOne = 1;
	public TaskSubmitPage() {
		// Throttles onTick so the countdown is redrawn at most once a second.
		tickTimer = new Timeout(1000);
		selectedChoice = -1;
	}

	private void sendViewRequest() {
		// Asks the server (packet 1032, sub-code 10) about the focused choice-grid row; the byte 1
		// marks the choice grid, where the reward grid sends 0.
		int i = choiceGrid.getRow();
		PacketHelper.sendPacket(1032, (byte) 10, params[0].intValue(),
				(byte) 1, (byte) i);
	}

	@Override
	final public void onPacket(PacketHelper packet) {
		// A leading value of 23 closes panels 74, 34, 380 and 381 and stops the loader instead of
		// redrawing.
		if (packet.getIntAt(0) == 23) {
			for (int i = 0; i < 4; i++) {
				int[] panelIds = { 74, 34, 380, 381 };
				UiManager.getInstance().closePanel(panelIds[i]);
			}
			GameScreen.beginLoading(false, false);
		} else {
			// Otherwise the leading value sets the scroll index and params is built from the
			// packet's entries.
			setScrollIndex(packet.getIntAt(0));
			params = CommonUtil.getItemRange(packet.entries.size() - 1, 1,
					packet);
			refreshView();
			GameScreen.beginLoading(false, false);
		}
	}

	@Override
	final public void refreshView() {
		((ItemList) findCtrl(74001))
				.addTextRow(new StringBuilder().append("*3")
						.append(params[1].toString()).toString());
		StringParam introText = (StringParam) params[2];
		StringParam targetText = (StringParam) params[3];
		StringParam finishText = (StringParam) params[4];
		int dailyCount = params[5].intValue();
		String detailText = params[6].toString();
		// params[7..10] hold the pet filter, time limit and row counts; the rows follow
		int index = 7;
		petTypeFilter = params[index++].intValue();
		// The time limit is in seconds, and the countdown starts only while timerList is still
		// hidden, so later refreshes keep the running deadline.
		if (params[index++].intValue() > 0 && !timerList.isVisible()) {
			timerList.setVisible(true);
			deadlineTimer = new Timeout(
					params[index - 1].intValue() * 1000);
		}
		int requiredCount = params[index++].intValue();
		requiredRows = new Value[requiredCount][3];
		int optionalCount = params[index++].intValue();
		optionalRows = new Value[optionalCount][3];
		// Rows follow the counts in order: every required row's three values, then every optional
		// row's. For example counts 2 and 1 put required rows at params[11..16] and the optional
		// row at params[17..19].
		for (int row = 0; row < requiredCount; row++) {
			for (int col = 0; col < 3; col++) {
				requiredRows[row][col] = params[index++];
			}
		}
		for (int row = 0; row < optionalCount; row++) {
			for (int col = 0; col < 3; col++) {
				optionalRows[row][col] = params[index++];
			}
		}
		int targetHeight = 0;
		int targetCount = 0;
		int finishHeight = 0;
		int finishCount = 0;
		// Cleared before expanding so rowItems holds only the links from this call's text.
		rowItems.removeAllElements();
		StringBuffer buffer = CommonUtil.expandTemplate(introText,
				null);
		textList.addIfFits(buffer.toString());
		switch (getStyle()) {
		// Only style 15 shows target and finish text. Content height and item count are captured
		// just before each is added, so links can later be placed relative to where that text
		// starts.
		case STATE_15: {
			textList.addTextRow("*9任务目标：");
			targetHeight = textList.getContentHeight();
			targetCount = textList.getItemCount();
			buffer = CommonUtil.expandTemplate(targetText,
					rowItems);
			textList.addIfFits(buffer.toString());
			if (!finishText.isEmpty()) {
				StringParam finishParam = new StringParam(
						new StringBuilder()
								.append("*9完成任务：")
								.append(finishText)
								.toString());
				finishHeight = textList.getContentHeight();
				finishCount = textList.getItemCount();
				buffer = CommonUtil.expandTemplate(finishParam,
						rowItems);
				textList.addIfFits(buffer.toString());
			}
			break;
		}
		}
		// The count is shown as a round and an attempt in rounds of ten: 23 gives round 3, attempt
		// 3; an exact multiple such as 20 gives round 2, attempt 10 rather than round 3, attempt
		// 0.
		if (dailyCount > 0) {
			buffer = CommonUtil.appendString((StringBuffer) null,
					"当前每日任务次数：");
			CommonUtil.appendString(buffer, "第");
			if (dailyCount % 10 == 0 && dailyCount != 0) {
				CommonUtil.appendLong(buffer, dailyCount / 10);
			} else {
				CommonUtil.appendLong(buffer, dailyCount / 10 + 1);
			}
			CommonUtil.appendString(buffer, "轮");
			CommonUtil.appendString(buffer, "第");
			if (dailyCount != 0 && dailyCount % 10 == 0) {
				CommonUtil.appendLong(buffer, dailyCount % 10 + 10);
			} else {
				CommonUtil.appendLong(buffer, dailyCount % 10);
			}
			CommonUtil.appendString(buffer, "次");
			textList.addTextRow(buffer.toString());
		}
		textList.resetContentHeight();
		// An empty detail text hides both the detail list and control 74015.
		if (detailText.length() == 0) {
			findCtrl(74015).setVisible(false);
			detailList.setVisible(false);
		} else {
			findCtrl(74015).setVisible(true);
			detailList.setVisible(true);
			detailList.addIfFits(detailText);
		}
		detailList.resetContentHeight();
		int length = requiredRows.length;
		if (length > 0) {
			rewardGrid.setVisible(true);
			rewardGrid.setItemCount(length * 2);
			for (int row = 0, cell = 0; row < length; row++) {
				cell = addGridRow(cell, rewardGrid,
						requiredRows[row][0].intValue(),
						requiredRows[row][1].toString(),
						requiredRows[row][2].intValue());
			}
		} else {
			rewardGrid.setVisible(false);
		}
		if (optionalRows.length == 0) {
			choiceGrid.setVisible(false);
			findCtrl(74016).setVisible(false);
		} else {
			choiceGrid.setVisible(true);
			choiceGrid.setItemCount(optionalRows.length * 2);
			if (14 == getStyle()) {
				findCtrl(74006).setVisible(true);
			}
			for (int row = 0, cell = 0; row < optionalRows.length; row++) {
				cell = addGridRow(cell, choiceGrid,
						optionalRows[row][0].intValue(),
						optionalRows[row][1].toString(),
						optionalRows[row][2].intValue());
			}
		}
		// Style 12 relabels the main button "接受"; styles 13, 14, 21 and 22 hide it, style 14 also
		// showing the claim button; style 15 keeps it as the abandon button.
		switch (getStyle()) {
		case STATE_12:
			findCtrl(74005).setText("接受");
			break;
		case STATE_13:
		case STATE_21:
			findCtrl(74005).setVisible(false);
			break;
		case STATE_14:
			findCtrl(74005).setVisible(false);
			findCtrl(74006).setVisible(true);
			break;
		case STATE_22:
			findCtrl(74005).setVisible(false);
			break;
		}
		relayoutItems();
		updateBottomBar();
		int rowCount = rowItems.size();
		for (int row = 0; row < rowCount; row++) {
			int column;
			int lineY;
			// the last row belongs to the finish text when one was shown
			if (finishHeight != 0 && row == rowCount - 1) {
				column = finishCount;
				lineY = finishHeight;
			} else {
				// Other links sit one item height apart below where the target text began, e.g.
				// row 2 at 2 * itemHeight + targetHeight. Each label spans the link text's width
				// and two font lines less one pixel, 3 pixels right of the computed x.
				lineY = row * GameConstants.itemHeight + targetHeight;
				column = targetCount;
			}
			Value[] values = (Value[]) rowItems.elementAt(row);
			int offset = column + values[4].intValue();
			short baseX = textList.posX;
			int labelX = baseX
					+ textList.findItemIndex(offset, values[3].toString());
			int labelY = lineY + textList.posY;
			int textWidth = GameConstants.defaultFont.stringWidth(values[3]
					.toString());
			UiLabel uilabel = new UiLabel(values[3].toString(), textWidth,
					GameConstants.defaultFont.getHeight() * 2 - 1);
			uilabel.posX = (short) (labelX + 3);
			uilabel.posY = (short) labelY;
			uilabel.addStyle(263176);
			uilabel.groupId = 74100 + row;
			addChildCtrl(uilabel);
		}
		// Initial focus: the accept button in style 12; in style 14 the choice grid if shown, else
		// the claim button; otherwise the first link label when any exist.
		switch (getStyle()) {
		case STATE_12:
			findCtrl(74005).setFocused(true);
			break;
		case STATE_14:
			if (choiceGrid.isVisible()) {
				choiceGrid.setFocused(true);
			} else {
				setFocusById(74006);
			}
			break;
		default:
			if (rowCount > 0) {
				setFocusById(74100);
			}
			break;
		}
	}

	@Override
	final public void onEvent(UiComponent uicomponent) {
		switch (uicomponent.groupId) {
		// In style 14 the choice grid offers viewing or selecting; other styles only view.
		case 74004:
			if (14 == getStyle()) {
				String[] strings = { "查看", "选择" };
				UiManager.getInstance().showTipPanelDefault(
						strings, this);
			} else {
				sendViewRequest();
			}
			break;
		case 74005:
			switch (getStyle()) {
			case STATE_15: {
				String string = "*2是否放弃该任务？";
				UiManager.getInstance().createWindow(string, 0,
						this);
				break;
			}
			// Accepting sends packet 1403 with sub-code 8, the TileMap's selected id and the task
			// id, then closes.
			case STATE_12:
				PacketHelper.sendPacket(1403, new ByteValue(
						(byte) 8), new IntValue(
						TileMap.getInstance()
								.getSelectedId()),
						params[0]);
				closeCurrent();
				break;
			}
			break;
		case 74006: {
			// Checks run in order: a reward must be chosen when optional rows exist; then, if pets
			// are required, the candidates are listed (all pets for anyPetCode, else those whose
			// slot 10 equals the filter) and the hand-in continues in acceptTarget and
			// onDialogResult; otherwise packet 16 goes out at once with reward 0 when there are no
			// optional rows and pet id 0.
			if (optionalRows.length > 0 && -1 == selectedChoice) {
				String string = "请选择奖励物品";
				UiManager.getInstance().createTextPanelWithLimit(
						string, 2000);
			} else if (petTypeFilter != 0) {
				Vector vector;
				if (anyPetCode == petTypeFilter) {
					vector = PetRegistry.pets;
				} else {
					vector = new Vector();
					for (int i = 0; i < PetRegistry.pets
							.size(); i++) {
						Station u = (Station) PetRegistry.pets
								.elementAt(i);
						if (petTypeFilter == u.getSlotWidth((byte) 10)) {
							vector.addElement(u);
						}
					}
				}
				if (vector.size() == 0) {
					String message = "当前背包里没有可以上交的宠物。";
					UiManager.getInstance().createTextPanel(
							message);
				} else {
					UiManager
							.getInstance()
							.createMessagePanelSimple(vector,
									(String[]) null, this)
							.setTitle("任务选择上交");
				}
			} else {
				int i = optionalRows.length > 0 ? selectedChoice
						: 0;
				PacketHelper.sendPacket(
						(byte) 16,
						params[0].intValue(),
						i,
						TileMap.getInstance()
								.getSelectedId(), 0);
				closeCurrent();
			}
			break;
		}
		case 74011: {
			// Reward rows are requested like sendViewRequest but with grid flag 0.
			int i = rewardGrid.getRow();
			PacketHelper.sendPacket(1032, (byte) 10, params[0].intValue(), (byte) 0, (byte) i);
			break;
		}
		default:
			// Any other group, including the link labels, offers auto-pathing or a teleport scroll
			// unless the player cannot move now.
			if (!PlayerActor.getInstance().canMove2()) {
				UiManager.getInstance().createTextPanel("当前状态下不可移动。");
			} else {
				UiManager.getInstance().showTipPanelDefault(
						new String[] { "自动寻路", "传送卷轴" }, this);
			}
			break;
		}
	}

	@Override
	final public boolean onMenuSelect(String string) {
		if (string.equals("查看")) {
			sendViewRequest();
		} else if (string.equals("选择")) {
			selectedChoice = choiceGrid.getRow();
			for (int i = 0; i < choiceGrid.getRowCount(); i++) {
				UiComponent uicomponent = choiceGrid
						.getCell(i * 2 + 1);
				if (selectedChoice == i) {
					uicomponent
							.setText(new StringBuilder()
									.append(optionalRows[i][1]
											.toString())
									.append("  *8(已选择)")
									.toString());
				} else {
					uicomponent.setText(optionalRows[i][1]
							.toString());
				}
			}
		} else {
			// Link actions find their row from the focused id; a focus below rowBaseId falls back
			// to row 0, and an index past rowItems is ignored.
			int i = getFocusId();
			int rowIndex;
			if (i >= 74100) {
				rowIndex = i - 74100;
			} else {
				rowIndex = 0;
			}
			if (rowIndex < rowItems.size()) {
				Value[] values = (Value[]) rowItems
						.elementAt(rowIndex);
				if (string.equals("自动寻路")) {
					closeCurrent();
					UiManager.getInstance().closePanel(33);
					UiManager.getInstance().closePanel(408);
					UiManager.getInstance().closePanel(380);
					UiManager.getInstance().closePanel(381);
					UiManager.getInstance().closePanel(382);
					// On the current map the player walks there with values[5] as route slot;
					// otherwise the loader shows and the map, coordinates and route slot go to the
					// server.
					if (values[0].intValue() == TileMap.getInstance()
							.getStartX()) {
						PlayerActor.getInstance().routeSlot = values[5]
								.intValue();
						PlayerActor.getInstance().moveTo2(
								values[1].intValue(), values[2].intValue(),
								true);
					} else {
						GameScreen.beginLoading(true, false);
						PacketHelper.sendPacket(values[0].intValue(),
								(byte) values[1].intValue(),
								(byte) values[2].intValue(),
								values[5].intValue());
					}
				} else if (string.equals("传送卷轴")) {
					GameScreen.beginLoading(true, false);
					PacketHelper.sendPacket(
							(byte) 23,
							params[0].intValue(),
							values[0].intValue(),
							values[1].intValue(),
							values[2].intValue());
				}
			}
		}
		return true;
	}

	@Override
	final public boolean acceptTarget(Actor n) {
		// Keeps the chosen pet's type id for the hand-in packet and asks for confirmation with
		// code 1; the packet itself is sent in onDialogResult.
		selectedPetId = n.getTypeId();
		String string = "上交宠物后该宠物将永远离开您,确定要上交"
				+ n.getText();
		UiManager.getInstance().createWindow(string, 1, this);
		return false;
	}

	@Override
	final protected void onInit() {
		detailList = (ItemList) findCtrl(74017);
		timerList = (ItemList) findCtrl(74009);
		timerList.setVisible(false);
		rewardGrid = (GridWidget) findCtrl(74011);
		choiceGrid = (GridWidget) findCtrl(74004);
		textList = (ItemList) findCtrl(74002);
		addFocusCtrl(findCtrl(74005));
		addFocusCtrl(findCtrl(74001));
		addFocusCtrl(textList);
		addFocusCtrl(findCtrl(74015));
		addFocusCtrl(detailList);
		addFocusCtrl(rewardGrid);
		addFocusCtrl(findCtrl(74016));
		addFocusCtrl(choiceGrid);
		addFocusCtrl(findCtrl(74006));
		choiceGrid.addStyle(4);
		rewardGrid.addStyle(4);
	}

	@Override
	final public void onDialogResult(int result) {
		switch (result) {
		// flagOne (0) matches the code given to the abandon prompt and flagTwo (1) that of the pet
		// hand-in prompt. Abandoning uses the open screen found by code 34 when there is one,
		// otherwise sends packet 1403 sub-code 7 with the task id.
		case flagOne: {
			TaskListScreen tasklistscreen = (TaskListScreen) UiManager
					.getInstance().findByCode(34);
			if (tasklistscreen != null) {
				tasklistscreen.visibleBottom();
			} else {
				PacketHelper.sendPacket(1403, new ByteValue(
						(byte) 7), new IntValue(0),
						params[0], new ByteValue((byte) -1),
						new ByteValue((byte) -1));
			}
			closeCurrent();
			break;
		}
		case flagTwo: {
			// The hand-in sends the chosen reward (0 with no optional rows), the selected id and
			// the stored pet id, then closes panel 47 and this page.
			int i = (optionalRows.length > 0) ? selectedChoice : 0;
			PacketHelper.sendPacket(
					(byte) 16,
					params[0].intValue(),
					i,
					TileMap.getInstance()
							.getSelectedId(),
					selectedPetId);
			UiManager.getInstance().closePanel(47);
			closeCurrent();
		}
		}
	}

	@Override
	final protected void onTick() {
		// Runs only once a deadline exists; the remaining milliseconds are divided by 1000 and
		// redrawn as a clock.
		if (deadlineTimer != null
				&& tickTimer.tryRestart()) {
			timerList.clear();
			String string = CommonUtil
					.formatClock(deadlineTimer.getRemaining() / 1000);
			timerList.addTextRow(string);
		}
	}

	@Override
	final protected void initScroll() {
		centerHorizontally();
	}
}
