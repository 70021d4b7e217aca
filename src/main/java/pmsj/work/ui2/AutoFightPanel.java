/*
 * Shows and edits the auto-battle settings for the main side in one list: three attack modes plus
 * a capture toggle, all read from and written to the shared AutoBattleState singleton. Rows 0 to 2
 * store a mode value with setSpeed, while row 1 opens the skill picker (panel 26), which stores
 * the chosen skill and mode 99 itself. Every change sets a flag, and leaving the panel saves the
 * settings slot once if that flag is set.
 */
package pmsj.work.ui2;

import game.work.main.AutoBattleState;
import game.work.main.SavedSettings;
import game.work.skill.PlayerActor;
import game.work.skill.Skill;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

/**
 * 自动设置
 * 
 */
public final class AutoFightPanel extends CtrlContainer {

	/**
	 * 改变设置就置位
	 */
	private boolean dirty;

	private ItemList modeList;

	private ItemList targetList;

	private final int panelId = 107002, infoId = 107005,
			modeListId = 107011, targetListId = 107012;

	private final String[] modeNames = new String[] {"普通攻击", "*9技能", "防御"};

	private final byte modeAttack = 0, modeSkill = 1, modeDefense = 2,
			modeGuard = 3;

	private AutoBattleState settings = AutoBattleState
			.getInstance();

	/**
	 * Appends to the last row added, so it must follow the addTextRow for the row it marks.
	 */
	private static void setToggleText(final ItemList list, final boolean on) {
		if (on) {
			list.appendToLast(TextLayout.buildColorTag(3990000, 0));
		} else {
			list.appendToLast("--");
		}
	}

	/**
	 * Rebuilds the list from scratch so its row indices match onEvent: 0 attack, 1 skill, 2
	 * defense, 3 capture. A row is marked when the stored mode equals options[i]; for example, a
	 * stored 99 marks row 1.
	 */
	private void refreshModes() {
		final ItemList list = modeList;
		final byte side = AutoBattleState.SIDE_MAIN;
		list.clear();
		final short speed = settings.getSpeed(side);
		final short[] options = new short[] {1, 99, 2};
		for (int i = 0; i < options.length; i++) {
			// side is fixed to SIDE_MAIN here, so the skill row is always included.
			if (side == AutoBattleState.SIDE_OTHER) {
				if (i == 1) {
					continue;
				}
			}
			String text = modeNames[i];
			if (1 == i) {
				// Adds the stored skill's font tag and name to the skill row only when a skill has
				// been picked.
				final Skill skill = settings.getTarget(side);
				if (skill != null) {
					text += "："
							+ TextLayout.buildFontTag(0,
									skill.getAttr(Skill.KIND_4), 0, 0)
							+ skill.getAttrText(Skill.KIND_0);
				}
			}
			list.addTextRow(text);
			setToggleText(list, options[i] == speed);
		}
		// The capture toggle is added after the loop, so it is always the last row.
		modeList.addTextRow("捕捉宝宝");
		setToggleText(modeList, settings.isEnabled());
	}

	@Override
	public final void refreshView() {
		refreshModes();
	}

	@Override
	protected final void onEvent(final UiComponent event) {
		switch (event.groupId) {
			case modeListId: {
				final int h = modeList.getSelected();
				// Picking a skill does not change the mode here: ItemPickPanel sets mode 99 and
				// calls refreshView on this panel when it is open.
				if (h == 1) {
					final ItemPickPanel picker = (ItemPickPanel) UiManager
							.getInstance().getPanel(26);
					picker.setScrollIndex(AutoBattleState.SIDE_MAIN);
				} else if (h == 0) {
					settings.setSpeed(AutoBattleState.SIDE_MAIN, (short) 1);
					refreshModes();
				} else if (h == 2) {
					settings.setSpeed(AutoBattleState.SIDE_MAIN, (short) 2);
					refreshModes();
				} else if (h == 3) {
					final boolean g = settings.isEnabled();
					settings.setEnabled(!g);
					refreshModes();
				}
				// Any selection counts as a change, even one that matches no branch above.
				dirty = true;
				break;
			}
			case targetListId: {
				final int h = targetList.getSelected();
				// The target list stores modes 1 and 2 for SIDE_OTHER and is not redrawn here.
				if (h == 0) {
					settings.setSpeed(AutoBattleState.SIDE_OTHER, (short) 1);
				} else if (h == 1) {
					settings.setSpeed(AutoBattleState.SIDE_OTHER, (short) 2);
				}
				dirty = true;
				break;
			}
		}
	}

	@Override
	protected final void onInit() {
		// Both lists must be looked up before refreshModes, which writes to modeList.
		modeList = (ItemList) findCtrl(modeListId);
		targetList = (ItemList) findCtrl(targetListId);
		addStyle2(1);
		addStyle2(8192);
		refreshModes();
	}

	@Override
	protected final void onBack() {
		// Saves only once per visit, using the player's type id as the slot, and only if something
		// was touched.
		if (dirty) {
			SavedSettings.saveSlot(PlayerActor.getInstance().getTypeId());
		}
		super.onBack();
	}
}
