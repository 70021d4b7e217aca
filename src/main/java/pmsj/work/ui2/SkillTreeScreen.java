/*
 * Shows up to 16 skills as fixed label controls and draws prerequisite arrows between them. Each
 * skill's SLOT attribute (1 to 16) picks the label whose id is 179000 plus that slot. refreshView
 * sets icons and level badges and refreshes the detail panel if it is open. A focus change
 * restarts a timer; when it expires, onTick requests any missing extra text for the focused skill
 * and shows a tooltip. onCtrlAdded, for a node id, opens an option menu, and onMenuSelect carries
 * out the chosen option: hotkey setup, use, or the detail panel.
 */
package pmsj.work.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.map.TileCache;
import app.map.TiledSprite;
import app.net.CommonUtil;
import app.net.Timeout;
import game.work.skill.PetRegistry;
import game.work.skill.Skill;
import pmsj.work.tables.Sprite;
import pmsj.work.tables.TextLayout;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.NumberLabel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

/**
 * Skill tree view screen: draws labeled nodes with connectors showing
 * prerequisites. Selecting a node opens a menu of actions for its skill.
 */
public final class SkillTreeScreen
extends CtrlContainer {

    // label controls indexed by node position
    private UiLabel[] labels;
    /**
     * onInit builds these ids from idBase plus the index plus 1 rather than reading these fields.
     * The same range, 179001 to 179016, is hard-coded in onCtrlAdded.
     */
    private final int idSlot1 = 179001;
    private final int idSlot2 = 179002;
    private final int idSlot3 = 179003;
    private final int idSlot4 = 179004;
    private final int idSlot5 = 179005;
    private final int idSlot6 = 179006;
    private final int idSlot7 = 179007;
    private final int idSlot8 = 179008;
    private final int idSlot9 = 179009;
    private final int idSlot10 = 179010;
    private final int idSlot11 = 179011;
    private final int idSlot12 = 179012;
    private final int idSlot13 = 179013;
    private final int idSlot14 = 179014;
    private final int idSlot15 = 179015;
    private final int idSlot16 = 179016;
    private final int idBase = 179000;
    private final byte slotCount = 16;
    // node background sprite
    private Sprite iconSprite = new Sprite(250000);
    // connector tiles
    private TiledSprite arrowBody = TileCache.getTile(260000);
    private TiledSprite arrowHead = TileCache.getTile(270000);
    /**
     * Restarted on each focus change and on each refresh. This means moving quickly across nodes
     * does not send a request or show a tooltip at every step.
     */
    private Timeout refreshTimer = new Timeout();
    private final short refreshDelay = 200;
    /**
     * Both badge arrays are sized from the registry when the screen is built and are indexed by
     * registry position, not by slot.
     */
    private NumberLabel[] readyBadges = new NumberLabel[PetRegistry.skills.size()];
    private NumberLabel[] progressBadges = new NumberLabel[PetRegistry.skills.size()];
    private StringBuffer countBuffer = new StringBuffer();
    private final byte kindView = 0;
    private final byte kindLearn = 1;

    /**
     * Matches on the SLOT attribute, not the skill id, and returns the first match or null.
     * Callers pass the focus id modulo 179000, so focus 179007 looks up slot 7.
     */
    private static Skill findSkillById(int slotId) {
        Skill result = null;
        for (int i = 0; i < PetRegistry.skills.size(); i++) {
            Skill current = PetRegistry.skills.get(i);
            if (slotId == current.getAttr(Skill.SLOT)) {
                result = current;
                break;
            }
        }
        return result;
    }

    /**
     * Takes a real skill id and returns the label of that skill's slot. It returns null if the
     * skill is unknown or its slot lies outside 1 to 16.
     */
    private UiLabel labelFor(int skillId) {
        Skill skill = PetRegistry.skills.findById(skillId);
        UiLabel label = null;
        if (skill != null) {
            int slot = skill.getAttr(Skill.SLOT) - 1;
            if (slot >= 0 && slot < labels.length)
                label = labels[slot];
        }
        return label;
    }

    /**
     * Only source and target labels in the same row or the same column are connected; any other
     * pair returns without drawing. The head's height is measured along the arrow and its width
     * across it.
     */
    private void drawLink(UiLabel from, UiLabel to, Graphics g) {
        int startX, startY, dir, len, tipX, tipY;
        if (to.posX > from.posX && to.posY == from.posY) {
            tipX = to.posX - arrowHead.getHeight();
            tipY = to.posY + (to.height - arrowHead.getWidth()) / 2;
            startX = from.posX + from.width;
            startY = from.posY + (from.height - arrowBody.getWidth()) / 2;
            // For example, with from at x 10 and width 20, to at x 60, and a head height of 6, the
            // body runs from x 30 for 24 and the head sits at x 54.
            len = to.posX - from.posX - from.width - arrowHead.getHeight();
            dir = 6;
        } else if (to.posX < from.posX && to.posY == from.posY) {
            // For leftward and upward arrows the body starts just past the head next to the target
            // and runs back toward the source.
            tipX = to.posX + to.width; tipY = to.posY + (to.height - arrowHead.getWidth()) / 2;
            startX = to.posX + to.width + arrowHead.getHeight();
            startY = to.posY + (to.height - arrowBody.getWidth()) / 2;
            len = from.posX - to.posX - to.width - arrowHead.getHeight();
            dir = 5;
        } else if (to.posY > from.posY && to.posX == from.posX) {
            tipX = to.posX + (to.width - arrowHead.getWidth()) / 2; tipY = to.posY - arrowHead.getHeight();
            startX = from.posX + (from.width - arrowBody.getWidth()) / 2;
            startY = from.posY + from.height;
            len = to.posY - from.posY - from.height - arrowHead.getHeight();
            dir = 0;
        } else if (to.posY < from.posY && to.posX == from.posX) {
            tipX = to.posX + (to.width - arrowHead.getWidth()) / 2; tipY = to.posY + to.height;
            startX = to.posX + (to.width - arrowBody.getWidth()) / 2;
            startY = to.posY + to.height + arrowHead.getHeight();
            len = from.posY - to.posY - to.height - arrowHead.getHeight();
            dir = 1;
        } else {
            return;
        }
        arrowBody.tileRect(g, startX, startY, len, dir);
        arrowHead.drawTransformed(g, tipX, tipY, dir);
    }

    public final void showSkill(Skill skill) {
        String[] lines;
        if (skill.extraText != null) {
            String[] parts = CommonUtil.split(skill.extraText, "_");
            lines = new String[parts.length + 1];
            for (byte idx = 0; idx < parts.length; idx++)
                lines[idx + 1] = parts[idx];
        } else {
            lines = new String[1];
        }
        StringBuffer line = new StringBuffer(TextLayout.buildFontTag(0, skill.getAttr(Skill.KIND_4), 0, 0));
        // status color: not learned / maxed / active / in progress
        int level = skill.getAttr(Skill.LEVEL);
        int maxLevel = skill.getAttr(Skill.MAX_LEVEL);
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
        lines[0] = line.toString();
        showTipAt(lines, GameScreen.screenWidth * 3 / 4);
    }

    @Override
    public final void refreshView() {
        Skill skill;
        for (int i = 0; i < PetRegistry.skills.size(); i++) {
            skill = PetRegistry.skills.get(i);
            // A skill at level 0 gets decorate() applied to its freshly decoded sprite, which
            // marks it as not learned.
            Sprite icon = CommonUtil.decodeSprite(skill.getAttr(Skill.KIND_4));
            if (skill.getAttr(Skill.LEVEL) == 0)
                icon.decorate();
            int pos = skill.getAttr(Skill.SLOT) - 1;
            if (pos >= 0 && pos < labels.length) {
                UiLabel label = labels[pos];
                label.setIcon(iconSprite);
                label.setBackground(icon);
                label.setVisible(true);
                NumberLabel badge;
                // Badges are indexed by registry position, not slot; a fresh NumberLabel replaces
                // the old one on each refresh. The other array's badge for that index is cleared.
                if (skill.getAttr(Skill.ACTIVE) == 1 ||
                    skill.getAttr(Skill.LEVEL) == skill.getAttr(Skill.MAX_LEVEL)) {
                    badge = readyBadges[i] = new NumberLabel(26, 8, 5560507);
                    progressBadges[i] = null;
                } else {
                    badge = progressBadges[i] = new NumberLabel(26, 8, 6560710);
                    readyBadges[i] = null;
                }
                badge.setPosition(label.posX + label.width, label.getBottomBound() - 7);
                countBuffer.setLength(0);
                countBuffer.append(skill.getAttr(Skill.LEVEL));
                countBuffer.append('/');
                countBuffer.append(skill.getAttr(Skill.MAX_LEVEL));
                badge.setLabel(countBuffer.toString());
            }
        }
        // refresh the open detail panel for the focused node
        SkillDetailPanel detail = (SkillDetailPanel)UiManager.getInstance().findByCode(178);
        // A focus id of -1 means no node has focus. The detail panel is refreshed only if it is
        // already open.
        if (detail != null && -1 != getFocusId()) {
            skill = findSkillById(getFocusId() % 179000);
            if (skill != null)
                detail.showDetail(skill, getStyle());
        }
        // Restarting the timer here makes the tooltip refresh as well once it expires.
        refreshTimer.start(200);
    }

    @Override
    public final boolean onMenuSelect(String text) {
        // Always returns true, even when the focused slot has no skill and nothing is done.
        Skill skill = findSkillById(getFocusId() % 179000);
        if (skill != null) {
            if (text.equals("设置")) {  // 设置
                HotkeySettingsPanel panel = (HotkeySettingsPanel)UiManager.getInstance().getPanel(314);
                if (!skill.hasFlag(Skill.FLAG_2))
                    panel.scrollDownBy(1);
                else
                    panel.scrollDownBy(0);
                panel.handleKeyEvent(skill.getId());
                panel.setTitle("设置" + skill.getTitle());  // 设置
                panel.refreshView();
            } else if (text.equals("使用")) {  // 使用
                // Using a skill sends packet 1159 with sub-code 0 and then closes three panels by
                // code.
                PacketHelper.sendPacket(1159, (byte)0, skill.getId());
                // close the related screens
                UiManager.getInstance().closePanel(203);
                UiManager.getInstance().closePanel(380);
                UiManager.getInstance().closePanel(381);
            } else if (text.equals("查看") || text.equals("学习")) {  // 查看 学习
                SkillDetailPanel detail = (SkillDetailPanel)UiManager.getInstance().getPanel(178);
                detail.showDetail(skill, getStyle());
            }
        }
        return true;
    }

    @Override
    protected final void onInit() {
        // Every label starts hidden; refreshView then shows only the slots that hold a skill.
        // After that, focus goes to the first active skill in registry order whose slot is between
        // 1 and 16.
        labels = new UiLabel[16];
        for (int i = 0; i < 16; i++) {
            labels[i] = (UiLabel)findCtrl(idBase + i + 1);
            labels[i].setVisible(false);
        }
        refreshView();
        for (int i = 0; i < PetRegistry.skills.size(); i++) {
            Skill skill = PetRegistry.skills.get(i);
            int slot = skill.getAttr(Skill.SLOT);
            if (skill.getAttr(Skill.ACTIVE) == 1 && slot > 0 && slot <= 16) {
                setFocusById(labels[slot - 1].groupId);
                break;
            }
        }
        setLeftSoftKeyLabel("查看");  // 查看
    }

    @Override
    protected final void paintChildren(Graphics g, int viewX, int viewY) {
        // Arrows and badges are painted after the children so they appear on top of the labels.
        super.paintChildren(g, viewX, viewY);
        for (int i = 0; i < PetRegistry.skills.size(); i++) {
            Skill skill = PetRegistry.skills.get(i);
            int slot = skill.getAttr(Skill.SLOT) - 1;
            if (slot < 0 || slot >= labels.length)
                continue;
            UiLabel label = labels[slot];
            if (skill.getAttr(Skill.PREREQ_1) != 0) {
                UiLabel parent = labelFor(skill.getAttr(Skill.PREREQ_1));
                if (parent != null)
                    drawLink(parent, label, g);
            }
            if (skill.getAttr(Skill.PREREQ_2) != 0) {
                UiLabel parent = labelFor(skill.getAttr(Skill.PREREQ_2));
                if (parent != null)
                    drawLink(parent, label, g);
            }
        }
        for (int i = 0; i < readyBadges.length; i++) {
            if (readyBadges[i] != null)
                readyBadges[i].paint(g, viewX, viewY);
        }
        for (int i = 0; i < progressBadges.length; i++) {
            if (progressBadges[i] != null)
                progressBadges[i].paint(g, viewX, viewY);
        }
    }

    @Override
    protected final void onCtrlAdded(UiComponent node) {
        // Menu rules: "使用" is offered only for learned skills that have FLAG_2; "学习" or "查看" is
        // chosen by the screen style; "设置" is offered only for learned skills whose KIND_8 is not
        // -1.
        int id = node.groupId;
        if (id > 179000 && id <= 179016) {
            Skill skill = findSkillById(id % 179000);
            if (skill != null) {
                int type = skill.getAttr(Skill.KIND_8);
                int level = skill.getAttr(Skill.LEVEL);
                // build menu options
                Vector options = new Vector();
                if (level > 0 && skill.hasFlag(Skill.FLAG_2))
                    options.addElement("使用");  // 使用
                if (getStyle() == kindLearn)
                    options.addElement("学习");  // 学习
                else
                    options.addElement("查看");  // 查看
                if (level > 0 && type != -1)
                    options.addElement("设置");  // 设置
                UiManager.getInstance().openTextPanel(options, this);
            }
        }
    }

    @Override
    protected final void onCtrlFocus(UiComponent node) {
        refreshTimer.start(200);
    }

    @Override
    public final void onTick() {
        // Stopping the timer makes this fire once per restart. Packet 1103 with sub-code 4 is sent
        // only while extraText is still null, but the tooltip is shown straight away with whatever
        // text is already held.
        if (refreshTimer.isExpired()) {
            refreshTimer.stop();
            Skill skill = findSkillById(getFocusId() % 179000);
            if (skill != null) {
                if (skill.extraText == null)
                    PacketHelper.sendPacket(1103, (byte)4, skill.getId(), (byte)skill.getAttr(Skill.LEVEL));
                showSkill(skill);
            }
        }
    }

    @Override
    protected final void initScroll() {
        refreshView();
    }

    @Override
    public final void setScrollIndex(int index) {
        super.setScrollIndex(index);
        // Index 1 moves the screen to the origin and sizes it to the full screen.
        if (index == 1) {
            posX = 0;
            posY = 0;
            setSize(GameScreen.screenWidth, GameScreen.screenHeight);
        }
    }

    public SkillTreeScreen() {
    }
}
