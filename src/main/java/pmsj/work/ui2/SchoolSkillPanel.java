/*
 * Shows up to 14 school skills from PetRegistry.skills in fixed slots. Each slot has a grid cell
 * with name and level text, an icon that stays grey while unlearned, and an upgrade arrow. Control
 * ids are mapped back to skills through each skill's SLOT attribute, so focus handling, menus and
 * the detail view all resolve the skill the same way. Focus changes restart a 200 ms timer; once
 * it has expired, onPageEnter sends one info request for the focused skill and shows its tooltip.
 * Choosing an icon opens a text menu whose choice comes back through onMenuSelect.
 */
package pmsj.work.ui2;

import java.util.Vector;
import app.net.CommonUtil;
import app.net.Timeout;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.PetRegistry;
import game.work.skill.Skill;
import pmsj.work.tables.Sprite;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.NumberLabel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

//门派技能界面
public final class SchoolSkillPanel extends CtrlContainer {
    /**
     * When set, choosing learn or upgrade asks to confirm a teleport to the school elder instead
     * of opening the detail panel.
     */
    public static boolean teleportToTeacher = false;
    /**
     * Slot n (1 to 14) uses three controls at fixed offsets: view 602000 + n, icon 602016 + n and
     * arrow 602030 + n, so icon ids run from 602017 to 602030.
     */
    private final int groupId2 = 602001;
    private final int iconBaseId = 602017;
    private final int arrowBaseId = 602031;
    private final int helpTextId = 602046;
    /**
     * Read once at construction; every loop below walks this many entries of PetRegistry.skills.
     */
    private int skillCount = PetRegistry.skills.size();
    /**
     * Indexed by position in PetRegistry.skills, not by slot.
     */
    private NumberLabel[] skillLabels = new NumberLabel[this.skillCount];
    private Sprite iconNormal = new Sprite(1410000);
    private Sprite iconUpgrade = new Sprite(1530000);
    /**
     * Shared scratch buffer for the "level/max" text; it is cleared with setLength(0) after each
     * use.
     */
    private StringBuffer textBuffer = new StringBuffer();
    private final byte skillSlotCount = 14;
    private GridWidget[] slotViews = new GridWidget[this.skillSlotCount];
    private UiLabel[] slotIcons = new UiLabel[this.skillSlotCount];
    private UiLabel[] upgradeArrows = new UiLabel[this.skillSlotCount];
    private final short refreshDelay = 200;
    /**
     * Restarted by focus changes and by refreshView; onPageEnter acts only after it expires.
     */
    private Timeout refreshTimer = new Timeout();
    private final byte defaultMode = 1;

    // 按控件编号（槽位 + 16）查找技能
    private Skill handleKeyEvent(int keyIndex) {
        // Linear search. Callers pass focusId % 602000, so icon 602019 gives 19 and matches the
        // skill with SLOT 3. Slot view ids give 1 to 14, which match only a SLOT of -15 to -2.
        // Returns null when nothing matches.
        int i = 0;
        Skill skill2;
        while (i < this.skillCount) {
            skill2 = PetRegistry.skills.get(i);
            if (keyIndex == skill2.getAttr(Skill.SLOT) + 16) {
                return skill2;
            }
            ++i;
        }
        return null;
    }

    private void showSkillInfo(Skill skill) {
        String[] lines;
        if (skill.extraText != null) {
            String[] parts = CommonUtil.split(skill.extraText, "_");
            lines = new String[1 + parts.length];
            int i = 0;
            while (i < parts.length) {
                lines[i + 1] = parts[i];
                int n = i + 1;
                i = (byte) n;
            }
        } else {
            lines = new String[1];
        }
        StringBuffer buffer = new StringBuffer(TextLayout.buildFontTag(0, skill.getAttr(Skill.KIND_4), 0, 0));
        int curLevel = skill.getAttr(Skill.LEVEL);
        int maxLevel = skill.getAttr(Skill.MAX_LEVEL);
        // Colour codes: *1 unlearned, *4 at max level, *3 below max with ACTIVE 1, and *2 below
        // max otherwise. A level above max adds no code.
        if (curLevel > 0) {
            if (curLevel == maxLevel) {
                buffer.append("*4");
            } else if (curLevel < maxLevel) {
                if (skill.getAttr(Skill.ACTIVE) == 1) {
                    buffer.append("*3");
                } else {
                    buffer.append("*2");
                }
            }
        } else {
            buffer.append("*1");
        }
        buffer.append(skill.getAttrText(Skill.KIND_0));
        lines[0] = buffer.toString();
        // The tip is placed at three quarters of the screen width, for example 180 on a 240-pixel
        // screen.
        this.showTipAt(lines, GameScreen.screenWidth * 3 / 4);
    }

    /**
     * Only updates the detail panel (code 178) if it already exists. Nothing happens when no
     * control is focused (-1) or when the focus does not resolve to a skill.
     */
    private void topFocusCtrl() {
        SkillDetailPanel detailPanel = (SkillDetailPanel) UiManager.getInstance().findByCode(178);
        if (detailPanel == null) {
            return;
        }
        if (-1 == this.getFocusId()) {
            return;
        }
        Skill st = this.handleKeyEvent(this.getFocusId() % 602000);
        if (st == null) {
            return;
        }
        detailPanel.showDetail(st, this.getStyle());
    }

    @Override
    public final void onPageEnter() {
        // An unexpired timer means focus moved within the last 200 ms. Stopping it below makes the
        // request go out once per focus change.
        if (!this.refreshTimer.isExpired()) {
            return;
        }
        this.refreshTimer.stop();
        Skill st = this.handleKeyEvent(this.getFocusId() % 602000);
        if (st == null) {
            return;
        }
        // Request 1103 subtype 4 carries the skill id and the current level narrowed to a byte.
        PacketHelper.sendPacket(1103, (byte) 4, st.getId(), (byte) st.getAttr(Skill.LEVEL));
        this.showSkillInfo(st);
    }

    @Override
    public final void onInputPopupShown() {
        UiManager.getInstance().setStatusText("*4【门派技能】_*9技能未学习的时候图标显示灰色，学习之后图标亮起_*9技能可学习或者可升级的时候图标右上方会显示出橙色向上箭头_*9技能的学习和升级要到门派导师处学习。");
    }

    @Override
    public final boolean onDialogInput(int id, String text) {
        // Any dialog input, including the teleport confirmation, is accepted with no further
        // action here.
        return true;
    }

    @Override
    public final void refreshView() {
        // Rebuilds every slot before syncing the detail panel, then restarts the timer so the
        // focused skill's info is fetched again.
        this.visibleBottom();
        this.topFocusCtrl();
        this.refreshTimer.start(200);
    }

    @Override
    public final boolean onMenuSelect(String string) {
        // The menu text selects the action; if the focus does not resolve to a skill, the
        // selection is consumed silently.
        Skill st = this.handleKeyEvent(this.getFocusId() % 602000);
        if (st == null) {
            return true;
        }
        if (string.equals("设置")) {
            HotkeySettingsPanel hotkeyPanel = (HotkeySettingsPanel) UiManager.getInstance().getPanel(314);
            // The hotkey panel scrolls down one step for skills without FLAG_2, and not at all for
            // skills with it, before it is bound to the skill id.
            if (!st.hasFlag(Skill.FLAG_2)) {
                hotkeyPanel.scrollDownBy(1);
            } else {
                hotkeyPanel.scrollDownBy(0);
            }
            hotkeyPanel.handleKeyEvent(st.getId());
            hotkeyPanel.setTitle("设置" + st.getTitle());
            hotkeyPanel.refreshView();
        } else if (string.equals("使用")) {
            // Sends request 1159 subtype 0 with the skill id, then closes panels 203, 380 and 381.
            PacketHelper.sendPacket(1159, (byte) 0, st.getId());
            UiManager.getInstance().closePanel(203);
            UiManager.getInstance().closePanel(380);
            UiManager.getInstance().closePanel(381);
        } else if (string.equals("查看") || string.equals("学习") || string.equals("升级")) {
            if (SchoolSkillPanel.teleportToTeacher && string.equals("学习")) {
                UiManager.getInstance().createWindow("你确定要帮你传送到门派长老处学习技能？", 1, this);
            } else if (SchoolSkillPanel.teleportToTeacher && string.equals("升级")) {
                UiManager.getInstance().createWindow("你确定要帮你传送到门派长老处升级技能？", 1, this);
            } else {
                SkillDetailPanel detailPanel = (SkillDetailPanel) UiManager.getInstance().getPanel(178);
                detailPanel.showDetail(st, this.getStyle());
            }
        }
        return true;
    }

    @Override
    protected final void onInit() {
        this.setTitle("门派技能");
        // Request 1103 subtype 6 is sent before the slot controls are bound and filled.
        PacketHelper.sendPacket(1103, (byte) 6);
        int cap = this.skillSlotCount;
        int i = 0;
        // Binds the view, icon and arrow of slot i+1 from the id bases above; refreshView needs
        // these arrays filled.
        while (i < cap) {
            this.slotIcons[i] = (UiLabel) this.findCtrl(602017 + i);
            this.slotViews[i] = (GridWidget) this.findCtrl(602001 + i);
            this.upgradeArrows[i] = (UiLabel) this.findCtrl(602031 + i);
            ++i;
        }
        this.refreshView();
        int count = this.skillCount;
        int i2 = 0;
        // Initial focus goes to the icon of the first skill with ACTIVE 1 and a slot from 1 to 14.
        // If no skill qualifies, focus stays as the container set it.
        while (i2 < count) {
            Skill skill = PetRegistry.skills.get(i2);
            int slotKey = skill.getAttr(Skill.SLOT);
            if (skill.getAttr(Skill.ACTIVE) == 1 && slotKey > 0 && slotKey <= this.skillSlotCount) {
                this.setFocusById(this.slotIcons[slotKey - 1].groupId);
                break;
            }
            ++i2;
        }
        this.topFocusCtrl();
        this.showInputPopup();
    }

    @Override
    protected final void onCtrlAdded(UiComponent iu) {
        int id = iu.groupId;
        // Only icon controls (602017 to 602030) get a menu. "查看" is always offered, "使用" needs a
        // learned skill with FLAG_2, and "设置" needs a learned skill whose KIND_8 is not -1.
        if (id < 602017 || id > 602030) return;
        Skill skill = this.handleKeyEvent(id % 602000);
        if (skill == null) return;

        int atSort = skill.getAttr(Skill.KIND_8);
        int level = skill.getAttr(Skill.LEVEL);
        Vector itemList = new Vector();
        if (level > 0 && skill.hasFlag(Skill.FLAG_2)) {
            itemList.addElement("使用");
        }
        itemList.addElement("查看");
        if (level > 0 && atSort != -1) {
            itemList.addElement("设置");
        }

        UiManager.getInstance().openTextPanel(itemList, this);
    }

    @Override
    protected final void onCtrlFocus(UiComponent iu) {
        this.refreshTimer.start(200);
    }

    /**
     * Shows the tooltip for the focused skill without sending a request.
     */
    public final void visibleTop() {
        Skill skill = this.handleKeyEvent(this.getFocusId() % 602000);
        if (skill == null) return;
        this.showSkillInfo(skill);
    }

    public final void visibleBottom() {
        // Replaced as a whole on each rebuild, so labels from earlier refreshes are not kept.
        this.skillLabels = null;
        this.skillLabels = new NumberLabel[this.skillCount];
        Sprite iconNoLearnedWhite = new Sprite(1400619);
        Sprite img2 = new Sprite(1400819);
        int i = 0;
        while (i < this.skillCount) {
            Skill skill = PetRegistry.skills.get(i);
            // The skill icon comes from KIND_4 and is greyed with decorate() while the level is 0.
            Sprite img3 = CommonUtil.decodeSprite(skill.getAttr(Skill.KIND_4));
            if (skill.getAttr(Skill.LEVEL) == 0) {
                img3.decorate();
            }
            // SLOT is 1-based, so skills with slot 0, a negative slot or a slot above 14 are not
            // drawn.
            int slotIdx = skill.getAttr(Skill.SLOT) - 1;
            if (slotIdx >= 0 && slotIdx < this.slotIcons.length && slotIdx < this.slotViews.length) {
                GridWidget container = this.slotViews[slotIdx];
                UiLabel lineLabel = new UiLabel("", container.width, container.height / 2);
                skill.getAttrText(Skill.KIND_0);
                lineLabel.setLabel(skill.getAttrText(Skill.KIND_0), 0, 2);
                lineLabel.setVisible(true);
                // Cell 1 holds the name on a half-height label, and cell 0 holds the level text.
                container.setCell(lineLabel, 1);
                container.setVisible(true);
                container.setBarImages(iconNoLearnedWhite, img2, new int[]{1, 1});
                container.addStyle(65536);
                NumberLabel nl = this.skillLabels[i] = new NumberLabel(30, 8, 1220712);
                // The level text reads "level/max", for example "3/10".
                this.textBuffer.append(skill.getAttr(Skill.LEVEL));
                this.textBuffer.append('/');
                this.textBuffer.append(skill.getAttr(Skill.MAX_LEVEL));
                nl.setLabel(this.textBuffer.toString());
                this.textBuffer.setLength(0);
                container.setCell(nl, 0);
                UiLabel iconLabel = this.slotIcons[slotIdx];
                iconLabel.setBackground(this.iconNormal);
                iconLabel.setIcon(img3);
                iconLabel.setVisible(true);
                UiLabel arrowLabel = this.upgradeArrows[slotIdx];
                // The arrow shows only for ACTIVE 1 with the level below max; a maxed or inactive
                // skill hides it.
                if (skill.getAttr(Skill.ACTIVE) == 1 && skill.getAttr(Skill.LEVEL) < skill.getAttr(Skill.MAX_LEVEL)) {
                    arrowLabel.setVisible(true);
                    arrowLabel.setIcon(this.iconUpgrade);
                } else {
                    arrowLabel.setVisible(false);
                }
            }
            ++i;
        }
    }
}
