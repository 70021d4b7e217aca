/*
 * Builds a skill detail view out of a header list and a detail list, filling it in two rounds.
 * First, showDetail stores the skill and mode, sends packet 1103 with sub-code 2, shows the
 * loading indicator, and writes the header plus any cost, label and hint text already held on the
 * skill. Then onPacket checks that the reply matches the same skill id and level, keeps the reply
 * values in skillInfo, and appends requirement and effect rows. In learn mode the right key checks
 * those requirements against the player and asks for confirmation; a dialog result of 0 sends
 * sub-code 3.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.ByteValue;
import app.net.IntValue;
import app.net.Record;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.Skill;
import pmsj.work.tables.TextLayout;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.UiManager;

/**
 * Skill detail panel: shows the selected skill's header and effect lines, and
 * fetches learn/upgrade requirements from the server when opened.
 */
public final class SkillDetailPanel
extends CtrlContainer {

    /**
     * Both lists are looked up by id in onInit. onInit must therefore run before showDetail or
     * onPacket, because both of those write rows to the lists.
     */
    private pmsj.work.ui.ItemList detailList;
    private pmsj.work.ui.ItemList headerList;
    private final int headerListId = 9002;
    private final int detailListId = 9003;
    /**
     * Set by showDetail and read by onPacket, handleRightKey and onDialogResult. onPacket
     * dereferences it, so a reply that arrives before any showDetail call cannot be handled.
     */
    private Skill skill;
    private int mode;
    private final byte modeLearn = 1;
    private final byte modeNone = 0;
    /**
     * Holds the reply values that follow the first three packet entries. The code reads them as: 0
     * required level, 1 silver, 2 experience, 3 and 4 prerequisite levels, 5 effect text, 6 label,
     * 7 hint, 8 item slot, 9 item name, 10 item count. It keeps its old contents until the next
     * matching reply replaces them.
     */
    private app.net.Record skillInfo;

    /**
     * Adds a "*2" prefix only when the requirement exceeds what is available; an exact match gets
     * no prefix. For example, required 30 against 25 available gives "*2" followed by the name,
     * "：" and 30.
     */
    private void addStatLine(int required, int available, String name) {
        StringBuffer line = new StringBuffer();
        if (required > available)
            line.append("*2");
        line.append(name).append("：").append(required);
        detailList.addTextRow(line.toString());
    }

    /**
     * A null dependency always passes. Otherwise, if the dependency's current level is below
     * needLevel (for example 2 against 3), it opens a text panel and returns false.
     */
    private static boolean checkPrerequisite(Skill dependency, int needLevel) {
        boolean ok = true;
        if (dependency != null) {
            if (dependency.getAttr(Skill.LEVEL) < needLevel) {
                StringBuffer msg = new StringBuffer();
                msg.append("前置").append("*9技能").append("<")
                   .append(dependency.getAttrText(Skill.KIND_0)).append(">").append("等级").append("不足");
                UiManager.getInstance().createTextPanel(msg.toString());
                ok = false;
            }
        }
        return ok;
    }

    /**
     * An item slot value of 0 means no item is required, so no row is added. Otherwise the loop
     * counts bag items whose slotY equals that slot. An upgradable item adds its stackCount and
     * any other item adds 1, and the loop stops early once the count reaches the requirement.
     */
    private void addItemRequirement() {
        int itemSlot = skillInfo.getInt(8);
        if (itemSlot != 0) {
            int needCount = skillInfo.getInt(10);
            Vector bag = ItemBook.getBag();
            int have = 0;
            for (int i = 0; i < bag.size(); i++) {
                Item item = (Item)bag.elementAt(i);
                if (item.slotY == itemSlot) {
                    if (item.isUpgradable())
                        have += item.stackCount;
                    else
                        have++;
                    if (have >= needCount)
                        break;
                }
            }
            StringBuffer line = new StringBuffer();
            // For example, with 5 needed and stacks of 3 and 4, have reaches 7, the loop stops,
            // and the row shows 5/5. With only 2 found, the row gets "*2" and shows 2/5.
            if (have < needCount)
                line.append("*2");
            else
                have = needCount;
            line.append("物品").append("：")
                .append(skillInfo.getString(9)).append("(")
                .append(have).append("/").append(needCount).append(")");
            detailList.addTextRow(line.toString());
        }
    }

    /**
     * Callers include the tree screen's menu and its refreshView. This method only builds the
     * immediate rows; the requirement and effect rows are appended when onPacket receives the
     * reply to the packet sent here.
     */
    protected final void showDetail(Skill skill, int mode) {
        this.mode = mode;
        this.skill = skill;
        int level = skill.getAttr(Skill.LEVEL);
        // The two flags ask the server for label or hint text only when the skill is learned and
        // that text is not cached yet. onPacket stores the text it receives on the skill, so later
        // openings send 0 for these flags.
        boolean hasLabel = (level > 0 && skill.label == null);
        boolean hasHint = (level > 0 && skill.hint == null);
        PacketHelper.sendPacket(1103,
            new ByteValue((byte)2),
            new IntValue(skill.getId()),
            new ByteValue((byte)level),
            new ByteValue((byte)(hasLabel ? 1 : 0)),
            new ByteValue((byte)(hasHint ? 1 : 0)));
        GameScreen.beginLoading(true, false);
        // Both lists are cleared first so that rows from the previously shown skill do not stay
        // above the new rows or the reply rows added later.
        headerList.reset();
        detailList.reset();
        StringBuffer line = new StringBuffer(TextLayout.buildFontTag(0, skill.getAttr(Skill.KIND_4), 0, 0));
        line.append(' ');
        // status color: not learned / maxed / active / in progress
        int maxLevel = skill.getAttr(Skill.MAX_LEVEL);
        // A level below or equal to 0, a level equal to the maximum, and an active or inactive
        // level in between each get their own prefix. A level above the maximum gets none.
        if (level <= 0)
            line.append("*1");
        else if (level == maxLevel)
            line.append("*4");
        else if (level < maxLevel) {
            if (skill.getAttr(Skill.ACTIVE) == 1)
                line.append("*3");
            else
                line.append("*2");
        }
        line.append(skill.getAttrText(Skill.KIND_0));
        if (level > 0) {
            line.append(' ');
            line.append("等级");
            line.append(level);
        }
        headerList.addTextRow(line.toString());
        line.setLength(0);
        // Cost rows appear only for learned skills, and a cost of 0 or less is left out.
        if (level > 0) {
            if (skill.getAttr(Skill.KIND_6) > 0) {
                line.append("消耗");
                line.append("法力");
                line.append(":");
                line.append(skill.getAttr(Skill.KIND_6));
                detailList.addTextRow(line.toString());
                line.setLength(0);
            }
            if (skill.getAttr(Skill.KIND_5) > 0) {
                line.append("消耗");
                line.append("生命");
                line.append(":");
                line.append(skill.getAttr(Skill.KIND_5));
                detailList.addTextRow(line.toString());
                line.setLength(0);
            }
            String costText = skill.describeCost();
            if (costText.length() > 0)
                detailList.addTextRow(costText);
            if (skill.label != null)
                detailList.addTextRow(skill.label);
            if (skill.hint != null)
                detailList.addTextRow(skill.hint);
        }
        // In learn mode the left key reads 学习 at level 0, 升级 below the maximum, and is blank at
        // the maximum. Every other mode leaves it blank.
        if (mode == modeLearn) {
            if (level < maxLevel)
                setLeftSoftKeyLabel(level == 0 ? "学习" : "升级");
            else
                setLeftSoftKeyLabel("");
        } else
            setLeftSoftKeyLabel("");
    }

    @Override
    public final void onPacket(PacketHelper packet) {
        // Entries 1 and 2 must equal the current skill's id and level. Any other reply, such as
        // one that arrives after the level has changed, closes the panel instead of filling it.
        if (packet.getIntValueAt(1) == skill.getId()
         && packet.getIntValueAt(2) == skill.getAttr(Skill.LEVEL)) {
            // Values start at entry 3. For example, a reply with 14 entries yields 11 values,
            // indexed 0 to 10.
            int valueCount = packet.entries.size() - 3;
            skillInfo = new Record(valueCount);
            for (int idx = 0; idx < valueCount; idx++)
                skillInfo.values[idx] = packet.getValueAt(idx + 3);
            // A non-empty label or hint is both shown and cached on the skill, so the next
            // showDetail does not request it again.
            String label = skillInfo.getString(6);
            if (label.length() > 0) {
                skill.label = label;
                detailList.addTextRow(label);
            }
            String hint = skillInfo.getString(7);
            if (hint.length() > 0) {
                skill.hint = hint;
                detailList.addTextRow(hint);
            }
            int level = skill.getAttr(Skill.LEVEL);
            int maxLevel = skill.getAttr(Skill.MAX_LEVEL);
            StringBuffer line = new StringBuffer();
            // The heading depends on the level: learning conditions at level 0, upgrade conditions
            // below the maximum, and no heading at the maximum.
            if (level == 0) {
                line.append("学习");
                line.append("条件：");
                detailList.addTextRow(line.toString());
                line.setLength(0);
            } else if (level < maxLevel) {
                line.append("升级");
                line.append("条件：");
                detailList.addTextRow(line.toString());
                line.setLength(0);
            }
            if (level < maxLevel && skillInfo != null) {
                addStatLine(skillInfo.getInt(0),
                    PetRegistry.ItemText.getSlotWidth((byte)11), "等级");
                addStatLine(skillInfo.getInt(1),
                    PetRegistry.ItemText.getClassId(), "银两");
                addStatLine(skillInfo.getInt(2),
                    PetRegistry.ItemText.getSlotWidth((byte)31), "经验");
                addItemRequirement();
                // A prerequisite with id 0, or one that cannot be found in the registry, adds no
                // row. A found one gets "*2" when the level required in the reply is higher than
                // the dependency's current level.
                int needSkill1 = skill.getAttr(Skill.PREREQ_1);
                int needSkill2 = skill.getAttr(Skill.PREREQ_2);
                if (needSkill1 != 0 || needSkill2 != 0) {
                    StringBuffer prereqLine = new StringBuffer();
                    if (needSkill1 != 0) {
                        Skill dep = PetRegistry.skills.findById(needSkill1);
                        if (dep != null) {
                            if (skillInfo.getInt(3) > dep.getAttr(Skill.LEVEL))
                                prereqLine.append("*2");
                            prereqLine.append("需要");
                            prereqLine.append("技能");
                            prereqLine.append("：");
                            prereqLine.append(dep.getAttrText(Skill.KIND_0));
                            prereqLine.append(' ');
                            prereqLine.append(skillInfo.getInt(3));
                            detailList.addTextRow(prereqLine.toString());
                            prereqLine.setLength(0);
                        }
                    }
                    if (needSkill2 != 0) {
                        Skill dep = PetRegistry.skills.findById(needSkill2);
                        if (dep != null) {
                            if (skillInfo.getInt(4) > dep.getAttr(Skill.LEVEL))
                                prereqLine.append("*2");
                            prereqLine.append("需要").append("技能").append("：")
                                .append(dep.getAttrText(Skill.KIND_0)).append(' ').append(skillInfo.getInt(4));
                            detailList.addTextRow(prereqLine.toString());
                            prereqLine.setLength(0);
                        }
                    }
                }
            }
            // At the maximum level no heading is added, but the effect text at index 5 is still
            // appended below.
            if (level == 0)
                detailList.addTextRow("技能效果：");
            else if (level == maxLevel)
                ;
            else
                detailList.addTextRow("升级效果：");
            detailList.addTextRow(skillInfo.getString(5));
            // Called after every row has been added so that the list's scrollable height includes
            // all of them.
            detailList.resetContentHeight();
        } else
            closeCurrent();
    }

    @Override
    protected final void onInit() {
        detailList = (pmsj.work.ui.ItemList)findCtrl(detailListId);
        headerList = (pmsj.work.ui.ItemList)findCtrl(headerListId);
        setTitle("技能信息");  // 技能信息
    }

    /**
     * A result of 0 from the confirmation window opened in handleRightKey sends sub-code 3 with
     * the skill id.
     */
    @Override
    public final void onDialogResult(int result) {
        if (result == 0)
            PacketHelper.sendPacket(1103, (byte)3, skill.getId());
    }

    /**
     * The key counts as handled only in learn mode. The checks run in order: level, silver,
     * experience, then prerequisites, and the first one that fails shows a message and stops.
     * While skillInfo is still null, the key is handled but nothing happens.
     */
    @Override
    protected final boolean handleRightKey() {
        boolean ok = false;
        if (mode == modeLearn) {
            ok = true;
            if (skillInfo != null) {
                int level = skill.getAttr(Skill.LEVEL);
                int maxLevel = skill.getAttr(Skill.MAX_LEVEL);
                if (level != maxLevel) {
                    PlayerActor hero = PlayerActor.getInstance();
                    if (hero.getLevel() < skillInfo.getInt(0)) {
                        UiManager.getInstance().createTextPanel("您的等级不足,无法学习");
                    } else {
                        StringBuffer msg = new StringBuffer();
                        int silver = skillInfo.getInt(1);
                        // For example, 100 silver required against 60 held shows a shortfall of
                        // 40.
                        if (hero.getClassId() < silver) {
                            msg.append("*2");
                            msg.append("缺少");
                            msg.append(silver - hero.getClassId());
                            msg.append("银两");
                            UiManager.getInstance().createTextPanel(msg.toString());
                            msg.setLength(0);
                        } else {
                            int exp = hero.getSlotWidth((byte)31);
                            int needExp = skillInfo.getInt(2);
                            if (exp < needExp) {
                                msg.append("*2");
                                msg.append("缺少");
                                msg.append(needExp - exp);
                                msg.append("经验");
                                UiManager.getInstance().createTextPanel(msg.toString());
                                msg.setLength(0);
                            } else {
                                Skill dep1 = PetRegistry.skills.findById(skill.getAttr(Skill.PREREQ_1));
                                Skill dep2 = PetRegistry.skills.findById(skill.getAttr(Skill.PREREQ_2));
                                // Because && short-circuits, when the first prerequisite fails
                                // only its message is shown and the second is not checked.
                                if (checkPrerequisite(dep1, skillInfo.getInt(3))
                                 && checkPrerequisite(dep2, skillInfo.getInt(4))) {
                                    msg.append("您确定要");
                                    if (level == 0)
                                        msg.append("学习");
                                    else if (level > 0 && level < maxLevel)
                                        msg.append("升级");
                                    msg.append(skill.getAttrText(Skill.KIND_0)).append("？");
                                    UiManager.getInstance().createWindow(msg.toString(), 0, this);
                                }
                            }
                        }
                    }
                }
            }
        }
        return ok;
    }

}
