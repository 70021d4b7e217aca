/*
 * Shows the shared task list in PetRegistry.tasks, one two-part row per Record, and lets the
 * player read a task's description or go to where it is accepted or handed in. onInit creates the
 * vector if needed, then either asks the server for the list or renders what is already loaded.
 * Choosing a row opens a menu whose options depend on the record's state, and onMenuSelect acts on
 * the row still selected. Record fields used: 0 task id, 1 name, 2 state, 3 map, 4 and 5 target
 * coordinates, 6 path step.
 */
package pmsj.work.ui2;

import app.net.Record;
import java.util.Vector;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class TaskListPage extends CtrlContainer {
	private final byte throwPacket = 0;

	/**
	 * Scroll upper bound shared by every instance; updateScrollRange applies it only when
	 * positive, so zero leaves the scroller's own bound unchanged.
	 */
	public static int upperBound = 0;
	private ItemList powerLabel;
	private ItemList taskList;
	private ScrollModel scrollModel;
	private final int powerLabelId = 301003;
	private final int taskListId = 301002;

	/**
	 * Case labels for the state switch in refreshView: flagOne is state 1, flagTwo 2, flagThree 3
	 * and flag3 4; state 0 is matched by a literal.
	 */
	private final byte flagOne = 1;

	private final byte flagTwo = 2;

	private final byte flagThree = 3;

	private final byte flag3 = 4;

	public TaskListPage() {
	}

	private void updateScrollRange() {
		if (upperBound > 0) {
			scrollModel.setUpper(upperBound);
		}
	}

	/**
	 * An empty vector always counts as visible, so an empty list always triggers requestList;
	 * otherwise the scroll model decides from the number of loaded tasks.
	 */
	private boolean isListVisible() {
		return (PetRegistry.tasks.size() == 0) ? true : scrollModel
				.isVisible(PetRegistry.tasks.size());
	}

	/**
	 * Asks the server (packet 1403, sub-code 50) for the range given by the scroller's page count
	 * and step, then shows the loader.
	 */
	private void requestList() {
		PacketHelper.sendPacket(1403, (byte) 50,
				(byte) scrollModel.getPageCount(), (byte) scrollModel.getStep());
		GameScreen.beginLoading(true, false);
	}

	@Override
	final public void refreshView() {
		// Rows are rebuilt from scratch on each call, so the list mirrors the vector.
		taskList.clear();
		int count = PetRegistry.tasks.size();
		for (int index = 0; index < count; index++) {
			Record record = (Record) PetRegistry.tasks
					.elementAt(index);
			int state = record.getInt(2);
			StringBuffer stringbuffer = new StringBuffer();
			// Only states 3, 0 and 1 get a color tag before the name; states 2 and 4 show the name
			// untagged.
			if (state == 3) {
				stringbuffer.append(TextLayout.buildColorTag(911613, 9));
			} else if (state == 0 || state == 1) {
				stringbuffer.append(TextLayout.buildColorTag(911613, 10));
			}
			stringbuffer.append("*9");
			stringbuffer.append(record.getString(1));
			taskList.addTextRow(stringbuffer.toString());
			// The buffer is reused for the status text, which appendToLast adds to the same row as
			// the name; a state outside 0 to 4 appends an empty string.
			stringbuffer.setLength(0);
			switch (state) {
			case flagOne:
				stringbuffer.append("*6");
				stringbuffer.append("未领取");
				break;
			case 0:
				stringbuffer.append("*2");
				stringbuffer.append("未领取");
				break;
			case flagThree:
				stringbuffer.append("*3");
				stringbuffer.append("已完成");
				break;
			case flag3:
				stringbuffer.append("*1");
				stringbuffer.append("已交付");
				break;
			case flagTwo:
				stringbuffer.append("*9");
				stringbuffer.append("未完成");
				break;
			}
			taskList.appendToLast(stringbuffer.toString());
		}
		taskList.normalizeSelection();
		updateScrollRange();
	}

	@Override
	final protected void onEvent(UiComponent uicomponent) {
		// Only selections in the task list open a menu, and an index past the vector's end is
		// ignored. State 1 offers accepting, state 3 handing in, states 0, 2 and 4 only the
		// description; any other state shows nothing.
		if (uicomponent.groupId == 301002) {
			int i = taskList.getSelected();
			if (i < PetRegistry.tasks.size()) {
				int state = ((Record) PetRegistry.tasks.elementAt(i))
						.getInt(2);
				String[] strings = null;
				if (state == 1) {
					strings = (new String[] { "领取任务", "任务说明" });
				} else if (state == 2 || state == 4 || state == 0) {
					strings = (new String[] { "任务说明" });
				} else if (state == 3) {
					strings = (new String[] { "提交任务", "任务说明" });
				}
				if (strings != null) {
					UiManager.getInstance().showTipPanelDefault(strings,
							this);
				}
			}
		}
	}

	@Override
	final public boolean onMenuSelect(String string) {
		Record record = (Record) PetRegistry.tasks
				.elementAt(taskList.getSelected());
		if (string.equals("任务说明")) {
			PacketHelper.sendPacket(1403, (byte) 15,
					record.getInt(0));
			GameScreen.beginLoading(true, false);
		} else if (string.equals("领取任务") || string.equals("提交任务")) {
			// Map 0 counts as the current map. For example map 0 with fields 4 and 5 equal to 12
			// and 7 moves the player toward (12, 7) using field 6 as path step, and the page
			// closes only if movement actually started.
			int i = record.getInt(3);
			// walk on the current map, otherwise ask the server for a map change
			if (i == 0 || TileMap.getInstance().getStartX() == i) {
				PlayerActor.getInstance().pathStep = record
						.getInt(6);
				PlayerActor.getInstance().moveTo2(record.getInt(4),
						record.getInt(5), true);
				if (PlayerActor.getInstance().isMovingNow()) {
					closeCurrent();
				}
			} else {
				// Other maps go to the server as packet 1145 with the map id and both coordinates
				// cast to bytes.
				PacketHelper.sendPacket(1145, (byte) 0, i,
						(byte) record.getInt(4), (byte) record.getInt(5));
				closeCurrent();
				GameScreen.beginLoading(true, false);
			}
		}
		return true;
	}

	@Override
	final protected void onInit() {
		setTitle("神炼任务");
		// The power label reads the caption followed by the player's slot 82 and slot 83 values as
		// "a/b".
		powerLabel = (ItemList) findCtrl(301003);
		powerLabel.addTextRow("*9" + "神炼值" + "：");
		powerLabel.appendToLast(new StringBuilder()
				.append(PlayerActor.getInstance().getSlotWidth((byte) 82))
				.append("/")
				.append(PlayerActor.getInstance().getSlotWidth((byte) 83))
				.toString());
		taskList = (ItemList) findCtrl(301002);
		taskList.addStyle(2);
		scrollModel = taskList.getScroller();
		if (PetRegistry.tasks == null) {
			PetRegistry.tasks = new Vector();
		}
		updateScrollRange();
		if (isListVisible()) {
			requestList();
		} else {
			refreshView();
		}
	}

	@Override
	final protected void onCtrlRemoved(UiComponent uicomponent) {
		// When the task list itself is removed and isListVisible holds, the list is requested
		// again.
		if (taskList == uicomponent && isListVisible()) {
			requestList();
		}
	}
}
