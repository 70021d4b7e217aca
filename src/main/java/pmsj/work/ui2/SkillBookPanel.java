/*
 * Fills one grid with icons and greys each entry not yet learned. In style 1 the icons come from
 * GameConstants.petTypeNames and a learned-bit mask; in style 2 they come from PassiveSkill
 * attributes. Details of the cell under the cursor go into a text list. Any focus change clears
 * the text, and the first tick after the 200 ms timer expires writes the text and stops the timer,
 * so rapid cursor moves produce one update. Missing pet records or skill descriptions are
 * requested with packets; onItemChanged appends a description only while its skill is still under
 * the cursor. setScrollIndex rebuilds everything.
 */
package pmsj.work.ui2;

import java.util.Vector;
import app.net.CommonUtil;
import app.net.Timeout;
import app.net.Value;
import game.work.main.PacketHelper;
import game.work.skill.PassiveSkill;
import game.work.skill.PetRegistry;
import game.work.skill.Skill;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;

/**
 * Panel with two styles: style 1 shows one icon per pet type, style 2 shows one icon per entry of
 * PetRegistry.skillTable. Text for the focused cell is filled in lazily by updateDisplay once
 * refreshTimer expires.
 */
public final class SkillBookPanel extends CtrlContainer {

    private ItemList textView;
    /**
     * Filled in onInit with the skills whose LEVEL is above zero at that moment.
     */
    private Vector learnableSkills;
    private GridWidget listView;
    private final int titleId = 204001;
    private final int listId = 204002;
    private final int textId = 204003;
    /**
     * Style numbers returned by getStyle(); the switches below compare against the literals 1 and
     * 2.
     */
    private final byte modeAll = 1;
    private final byte modeLearned = 2;
    private Timeout refreshTimer = new Timeout();

    public SkillBookPanel() {
    }

    public final void onItemChanged(Skill it) {
        int idx = this.listView.getCursor();
        // Acts only in style 2, and only when the skill passed in is the same object as the table
        // entry under the cursor; otherwise the description is dropped.
        if (2 != this.getStyle() || PetRegistry.skillTable == null || idx > PetRegistry.skillTable.size()) {
            return;
        }
        PassiveSkill pt = (PassiveSkill) PetRegistry.skillTable.get(idx);
        if(it==pt)
        this.textView.addTextRow(pt.extraName);
    }

    @Override
    public final void refreshView() {
        switch (this.getStyle()) {
            case 1: {
                this.listView.clearCells();
                // Bit i of this mask marks pet type i as learned. For example, 5 (binary 101)
                // lights types 0 and 2 and greys type 1.
                int petSkillBits = PetRegistry.ItemText.getSlotWidth((byte) 63);
                int i = 0;
                while (i < GameConstants.petTypeNames.length) {
                    Sprite img = new Sprite(3812424, i);
                    if ((petSkillBits & 1 << i) == 0) { // 未学习，显示灰色图标
                        img.decorate();
                    }
                    UiLabel label = new UiLabel("", -1, -1);
                    label.setIcon(img);
                    this.listView.setCell(label, i);
                    ++i;
                }
                break;
            }
            case 2: {
                this.listView.clearCells();
                if (PetRegistry.skillTable == null) break;
                int i = 0;
                while (i < PetRegistry.skillTable.size()) {
                    PassiveSkill ps = (PassiveSkill) PetRegistry.skillTable.get(i);
                    UiLabel label = new UiLabel("", 0, 0);
                    // The icon comes from attribute 7 and is greyed when attribute 2, the level
                    // shown by onTick, is zero.
                    Sprite img = CommonUtil.decodeSprite(ps.getAttr(7));
                    int inc = 0;
                    if (ps.getAttr(2) != 0) inc = 1;
                    if (inc == 0) {
                        img.decorate();
                    }
                    label.setIcon(img);
                    this.listView.setCell(label, i);
                    ++i;
                }
            }
        }
        // Clears the old text and restarts the timer, so onTick writes details for the cursor cell
        // of the rebuilt grid.
        this.textView.reset();
        this.refreshTimer.start(200);
    }

    /**
     * 处理事件
     */
    @Override
    protected final void onEvent(UiComponent iu) {
        switch (iu.groupId) {
            case 204002: {
                switch (this.getStyle()) {
                    case 1: {
                        break;
                    }
                    case 2: {
                        // In style 2, activating the grid sends request 1132 subtype 1 with the
                        // skill id. It does so only for an in-range, non-null entry without flag 4
                        // and with a positive second value; style 1 does nothing.
                        if (PetRegistry.skillTable == null || this.listView.getCursor() >= PetRegistry.skillTable.size())
                            break;
                        PassiveSkill ps = (PassiveSkill) PetRegistry.skillTable.get(this.listView.getCursor());
                        if (ps == null || ps.hasFlag(4) || ps.getSecondValue() <= 0)
                            break;
                        PacketHelper.sendPacket(1132, (byte) 1, ps.getId());
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected final void onInit() {
        this.learnableSkills = new Vector();
        this.listView = (GridWidget) this.findCtrl(204002);
        this.textView = (ItemList) this.findCtrl(204003);
        // Style 2 is added to both the text list and the title control.
        this.textView.addStyle(2);
        this.findCtrl(204001).addStyle(2);
        this.textView.initTimers();
        int i = 0;
        while (i < PetRegistry.skills.size()) {
            Skill skill = PetRegistry.skills.get(i);
            if (skill.getAttr(Skill.LEVEL) > 0) {
                this.learnableSkills.addElement(skill);
            }
            ++i;
        }
    }

    @Override
    protected final void onCtrlFocus(UiComponent iu) {
        // Any focus change clears the text, but only the grid restarts the timer.
        this.textView.reset();
        switch (iu.groupId) {
            case 204002: {
                this.refreshTimer.start(200);
            }
        }
    }

    @Override
    protected final void onTick() {
        if (!this.refreshTimer.isExpired()) {
            return;
        }
        // The timer is stopped at the end even when the grid is unfocused or the cell is empty, so
        // that update is skipped rather than retried.
        if (this.listView.isFocused()) {
            int idx = this.listView.getCursor();
            if (this.listView.getCell(idx) != null) {
                switch (this.getStyle()) {
                    case 1: {
                        if (idx < GameConstants.petTypeNames.length) {
                            this.textView.addLine(GameConstants.petTypeNames[idx]);
                        }
                        // An unknown pet type (lookupIndex returns -1) triggers request 1025
                        // subtype 0 with the cell index. The record text appears only once
                        // PetRegistry.records holds it.
                        byte petid = PetRegistry.lookupIndex(idx);
                        if (-1 == petid) {
                            PacketHelper.sendPacket(1025, (byte) 0, (byte) idx);
                            break;
                        }
                        Value[] pet = (Value[]) PetRegistry.records.elementAt(petid);
                        this.textView.addTextRow(pet[1].toString());
                        break;
                    }
                    case 2: {
                        if (PetRegistry.skillTable == null) break;
                        PassiveSkill ps = (PassiveSkill) PetRegistry.skillTable.get(idx);
                        if (ps == null) break;
                        StringBuffer sb = new StringBuffer();
                        // Header colours: *6 when attributes 2 and 3 are equal (checked first, so
                        // 0 and 0 lands here), *1 with "未学" when attribute 2 is 0, and *3
                        // otherwise. For example, 3 and 5 gives "*3name 等级3".
                        if (ps.getAttr(2) == ps.getAttr(3)) {
                            sb.append("*6");
                            sb.append(ps.getAttrText(0));
                            sb.append(' ');
                            sb.append("等级");
                            sb.append(ps.getAttr(2));
                            this.textView.addTextRow(sb.toString());
                        } else if (ps.getAttr(2) == 0) {
                            sb.append("*1");
                            sb.append(ps.getAttrText(0));
                            sb.append(' ');
                            sb.append("未学");
                            this.textView.addTextRow(sb.toString());
                        } else {
                            sb.append("*3");
                            sb.append(ps.getAttrText(0));
                            sb.append(' ');
                            sb.append("等级");
                            sb.append(ps.getAttr(2));
                            this.textView.addTextRow(sb.toString());
                        }
                        sb.setLength(0);
                        // The proficiency line comes from attributes 4 and 5; for example, 120 and
                        // 300 give "*9熟练度：120/300". It is shown only for a learned skill with flag
                        // 1 and a positive attribute 5.
                        if (ps.getAttr(2) > 0 && ps.hasFlag(1) && ps.getAttr(5) > 0) {
                            sb.append("*9熟练度：");
                            sb.append(ps.getAttr(4));
                            sb.append("/");
                            sb.append(ps.getAttr(5));
                            this.textView.addTextRow(sb.toString());
                        }
                        sb.setLength(0);
                        // With no cached description, request 1132 subtype 3 sends the id and the
                        // second value as a byte; onItemChanged can append the description once
                        // extraName is filled.
                        if (ps.extraName == null) {
                            PacketHelper.sendPacket(1132, (byte) 3, ps.getId(), (byte) ps.getSecondValue());
                            break;
                        }
                        this.textView.addTextRow(ps.extraName);
                    }
                }
            }
        }
        this.refreshTimer.stop();
    }

    public final void visibleTop() {
        switch (this.getStyle()) {
            case 1: {
                // In style 1, appends the cached record text for the cursor's pet type. Unlike
                // onTick, it sends no request when the record is unknown.
                byte petid = PetRegistry.lookupIndex(this.listView.getCursor());
                if (-1 == petid) break;
                Value[] pet = (Value[]) PetRegistry.records.elementAt(petid);
                this.textView.addTextRow(pet[1].toString());
            }
        }
    }

    @Override
    public final void setScrollIndex(int i) {
        // The base class updates first, then the grid and text are rebuilt for the new index.
        super.setScrollIndex(i);
        this.refreshView();
    }
}
