/*
 * Lets the user pick one skill for a battle side, then hands it to whichever screen is open: the
 * auto-battle settings, the battle screen or an equip screen. setScrollIndex picks the source list
 * and the resource limits for the side; loadItems filters and formats it, and a 200 ms timer
 * delays building the detail text until selection settles. The skill description is shown from the
 * skill's label, or requested from the server when the label is missing, with refreshDetail adding
 * it once it arrives.
 */
package pmsj.work.ui2;

import app.net.CommonUtil;
import app.net.Timeout;
import game.work.main.AutoBattleState;
import game.work.main.PacketHelper;
import game.work.main.RewardCalendar;
import game.work.skill.PetRegistry;
import game.work.skill.Skill;
import game.work.skill.SkillList;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class ItemPickPanel extends CtrlContainer {

	public static byte SIDE_SELF = 0, SIDE_OTHER = 1;

	/**
	 * Resource limits for the current side; loadItems and onTick compare them with each skill's
	 * KIND_5 and KIND_6 costs.
	 */
	private int life, mana;

	private ItemList listView, detailView;

	private final int listId = 26003, detailId = 26004;

	/**
	 * Holds only the filtered skills, so list row i is items.get(i).
	 */
	private SkillList items = new SkillList();

	private Timeout refreshTimer = new Timeout();

	/**
	 * Returns null when the selection is past the last item, for example on an empty list.
	 */
	private Skill getSelectedSkill() {
		final int index = listView.getSelected();
		return index >= items.size() ? null : items.get(index);
	}

	/**
	 * Only skills with a usable KIND_8, nonzero LEVEL and no FLAG_32 are listed, so list indices
	 * match items, not source.
	 */
	private void loadItems(final SkillList source, final int side) {
		items.clear();
		// keep only the skills that may be picked here
		for (int i = 0, len = source.size(); i < len; i++) {
			final Skill skill = source.get(i);
			if (-1 == skill.getAttr(Skill.KIND_8)) {
				continue;
			}
			if (skill.getAttr(Skill.LEVEL) == 0) {
				continue;
			}
			if (skill.hasFlag(Skill.FLAG_32)) {
				continue;
			}
			items.addSkill(skill);
		}
		listView.reset();
		final int total = items.size();
		if (total > 0) {
			final RewardCalendar calendar = RewardCalendar.getCalendar((byte) 1);
			for (int i = 0; i < total; i++) {
				final Skill skill = items.get(i);
				final StringBuffer buffer = new StringBuffer();
				// Only on the main side, a skill found in calendar 1 gets a prefix holding its
				// 1-based position.
				if (AutoBattleState.SIDE_MAIN == side) {
					final int index = calendar.indexOfEntry(skill.getId());
					if (-1 != index) {
						buffer.append(TextLayout.buildColorTag(5880912,
								index + 1));
					}
				}
				buffer.append(TextLayout.buildFontTag(0,
						skill.getAttr(Skill.KIND_4), 0, 0));
				// The *2 marker is added when KIND_6 exceeds mana or life is at or below KIND_5;
				// with life 50 and a KIND_5 of 50, the marker is added.
				if ((mana < skill.getAttr(Skill.KIND_6))
						|| (life <= skill.getAttr(Skill.KIND_5))) {
					buffer.append("*2");
				}
				buffer.append(skill.getAttrText(Skill.KIND_0));
				final String str = buffer.toString();
				listView.addTextRow(str);
			}
			// During a battle, selects the row returned by the battle screen for these items,
			// unless it returns -1.
			final BattleScreen battle = (BattleScreen) UiManager.getInstance()
					.findByCode(20);
			if (battle != null) {
				final int index = battle.getEffectValue(items);
				if (-1 != index) {
					listView.setSelected(index);
				}
			}
			// Starts the delay after which onTick fills the detail view for the current row.
			refreshTimer.start(200);
		}
	}

	/**
	 * Matches by identity, so a late reply for a skill that is no longer selected is dropped.
	 */
	public final void refreshDetail(final Skill skill) {
		if (skill == getSelectedSkill()) {
			detailView.addTextRow(skill.label);
		}
	}

	@Override
	public final void setScrollIndex(final int side) {
		super.setScrollIndex(side);
		// The main side reads its limits and skills from PetRegistry; the other side needs an
		// active pet with a non-null nextTower, or nothing is loaded.
		if (AutoBattleState.SIDE_MAIN == side) {
			life = PetRegistry.ItemText.getPriority();
			mana = PetRegistry.ItemText.getRange();
			loadItems(PetRegistry.skills, side);
		} else if (AutoBattleState.SIDE_OTHER == side) {
			if (PetRegistry.activePet != null) {
				if (PetRegistry.activePet.nextTower != null) {
					life = PetRegistry.activePet.getSlotWidth((byte) 38);
					mana = PetRegistry.activePet.getSlotWidth((byte) 40);
					loadItems(PetRegistry.activePet.nextTower, side);
				}
			}
		}
	}

	@Override
	protected final void onInit() {
		listView = (ItemList) findCtrl(listId);
		detailView = (ItemList) findCtrl(detailId);
		listView.setSize(2);
		detailView.setSize(2);
		detailView.initTimers();
		addStyle2(8200);
	}

	@Override
	protected final void onCtrlAdded(final UiComponent event) {
		switch (event.groupId) {
			case listId: {
				// getStyle() decides which side receives the picked skill id, with mode 99, which
				// AutoFightPanel shows on its skill row.
				final Skill skill = getSelectedSkill();
				if (skill != null) {
					if (getStyle() == AutoBattleState.SIDE_MAIN) {
						AutoBattleState.getInstance().setCount(
								AutoBattleState.SIDE_MAIN, skill.getId());
						AutoBattleState.getInstance().setSpeed(
								AutoBattleState.SIDE_MAIN, (short) 99);
					} else if (getStyle() == AutoBattleState.SIDE_OTHER) {
						AutoBattleState.getInstance().setCount(
								AutoBattleState.SIDE_OTHER, skill.getId());
						AutoBattleState.getInstance().setSpeed(
								AutoBattleState.SIDE_OTHER, (short) 99);
					}
				}
				// Only one target is served. The settings panel (code 107) wins; otherwise the
				// battle screen uses the skill and returns without closing; otherwise the equip
				// screen gets it.
				final CtrlContainer autoPanel = UiManager
						.getInstance().findByCode(107);
				final BattleScreen battle = (BattleScreen) UiManager
						.getInstance().findByCode(20);
				final EquipScreen equip = (EquipScreen) UiManager
						.getInstance().findByCode(511);
				if (autoPanel != null) {
					autoPanel.refreshView();
				} else {
					if (battle != null) {
						// No null check here: the battle branch assumes a valid row is selected.
						final Skill skill1 = getSelectedSkill();
						battle.useSkill(skill1);
						battle.handleKeyEvent(skill1.getId());
						break;
					}
					if (equip != null) {
						final Skill skill1 = getSelectedSkill();
						final byte side = getStyle() == 0 ? AutoBattleState.SIDE_MAIN
								: AutoBattleState.SIDE_OTHER;
						final int id = equip.getFocusId();
						final UiLabel label = (UiLabel) equip.findCtrl(id);
						label.setSkill(skill1);
						if (side == AutoBattleState.SIDE_MAIN) {
							if (EquipScreen.itemIds != null) {
								// For ids 511001 to 511003, id % 511001 equals id minus 511001, so
								// 511002 stores into equipped[1].
								if (id >= 511001 && id <= 511003) {
									equip.equipped[id % 511001] = label
											.getValue();
								}
							}
						}
					}
				}
				closeCurrent();
				break;
			}
		}
	}

	@Override
	protected final void onCtrlFocus(final UiComponent event) {
		// Each focus change clears the detail and restarts the delay, so moving quickly through
		// the list builds the detail only once.
		if (listView == event) {
			detailView.reset();
			refreshTimer.start(200);
		}
	}

	@Override
	public final void onTick() {
		if (refreshTimer.isExpired()) {
			// Stopping the timer keeps the detail from being rebuilt on every later tick.
			refreshTimer.stop();
			final Skill skill = getSelectedSkill();
			if (skill == null) {
				detailView.reset();
			} else {
				// 追加描述文字
				StringBuffer buffer = null;
				// A mana cost row is added only when KIND_6 is positive, starting with the *2
				// marker when mana is short; the life row below works the same way with KIND_5.
				if (skill.getAttr(Skill.KIND_6) > 0) {
					buffer = mana < skill.getAttr(Skill.KIND_6) ? CommonUtil
							.appendString(buffer, "*2") : null;
					buffer = CommonUtil.appendString(buffer, "消耗");
					CommonUtil.appendString(buffer, "法力:");
					CommonUtil
							.appendLong(buffer, skill.getAttr(Skill.KIND_6));
					detailView.addTextRow(buffer.toString());
					buffer = null;
				}
				if (skill.getAttr(Skill.KIND_5) > 0) {
					buffer = life <= skill.getAttr(Skill.KIND_5) ? CommonUtil
							.appendString(buffer, "*2") : null;
					buffer = CommonUtil.appendString(buffer, "消耗");
					CommonUtil.appendString(buffer, "生命:");
					CommonUtil
							.appendLong(buffer, skill.getAttr(Skill.KIND_5));
					detailView.addTextRow(buffer.toString());
				}
				if (skill.label == null) {
					// Requests the description with the skill id and level; refreshDetail adds it
					// when the reply arrives.
					PacketHelper.sendPacket(1103, (byte) 1, skill.getId(), (byte)skill.getAttr(Skill.LEVEL));
				} else {
					detailView.addTextRow(skill.label);
				}
			}
		}
	}
}
