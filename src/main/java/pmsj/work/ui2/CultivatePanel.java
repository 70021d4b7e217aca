/*
 * Draws a cultivation screen with five element orbs placed at fixed offsets around a central base
 * label. Each orb has a bar whose height is scaled from a pair of player slot values, and three
 * skill slots are filled from the first entries of PetRegistry.spells. onInit looks up the
 * controls and positions the orbs, and paintChildren relies on that placement every frame.
 * Focusing a skill slot stores its attr(1) in selectedIndex and fills the description box, and
 * choosing from its menu makes onMenuSelect send 0x437 packets carrying selectedIndex. onPacket
 * plays an effect when a sub-type 4 reply arrives, and visibleTop builds the detailed text for the
 * selected skill.
 */
package pmsj.work.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.map.Animation;
import app.map.TiledSprite;
import game.work.skill.AttackSkill;
import game.work.skill.PlayerActor;
import pmsj.work.tables.Sprite;

/**
 * Cultivation screen with five element orbs arranged around a base sprite, whose fill shows
 * current over maximum power, and up to three skill slots taken from PetRegistry.spells.
 */
public final class CultivatePanel extends pmsj.work.ui.CtrlContainer {

    private pmsj.work.ui.UiLabel baseSprite;
    private pmsj.work.ui.ItemList descBox;
    private pmsj.work.ui.UiLabel heroSprite;
    private Sprite[] attrLabels;
    private Sprite[] elementLabels;
    private TiledSprite[] elementFrames;
    /**
     * Holds attr(1) of the last focused skill, not its list position; zero blocks the use action
     * and makes visibleTop return an empty string.
     */
    private int selectedIndex;
    /**
     * Read once from player slot 0x3c in onInit; a value of 2 or 3 picks which glow animation
     * paintChildren draws.
     */
    private int typeIndex;

    /**
     * One-shot animation started by a sub-type 4 packet and dropped by paintChildren once it
     * finishes.
     */
    private Animation effectAnim;

    /**
     * Skill slot control ids run from this value to this value plus 5, and id minus this value is
     * the index into PetRegistry.spells; for example 331012 maps to index 2.
     */
    private final int firstSlotId = 331010;
    private final int orbIdA = 331003;
    private final int orbIdB = 331004;
    private final int orbIdC = 331005;
    private final int orbIdD = 331006;
    private final int orbIdE = 331007;
    private final int baseSlotId = 331008;
    private final int descId = 331009;

    /**
     * Has six entries, but onInit fills only the first slotCount of them.
     */
    private pmsj.work.ui.UiLabel[] slots = new pmsj.work.ui.UiLabel[6];
    private Sprite emptyItem = new Sprite(1410000, 0);
    private Animation backdrop = Animation.create(5860000, false);
    private Animation glowA = Animation.create(5860001, false);
    private Animation glowB = Animation.create(5860002, false);
    private Animation markerEffect = Animation.create(5860004, false);
    private Animation overlay = Animation.create(5860003, false);

    private app.map.TiledSprite frameMetal = app.map.TileCache.getTile(5860020);
    private app.map.TiledSprite frameWood = app.map.TileCache.getTile(5860017);
    private app.map.TiledSprite frameWater = app.map.TileCache.getTile(5860016);
    private app.map.TiledSprite frameFire = app.map.TileCache.getTile(5860019);
    private app.map.TiledSprite frameEarth = app.map.TileCache.getTile(5860018);

    private final int slotCount = 3;

    /**
     * Offsets of each orb from the base label's center, matched by index to slotIds,
     * elementFrames, elementLabels and attrLabels.
     */
    private int[][] slotOffsets =
            { { -11, -64 }, { 21, 32 }, { 40, -29 }, { -41, 32 }, { -61, -28 } };
    /**
     * The order is A, E, C, D, B, so orbIdB sits at index 4; this index also picks the slot pair
     * read in slotLabel and paintChildren.
     */
    private int[] slotIds =
            { this.orbIdA, this.orbIdE, this.orbIdC, this.orbIdD, this.orbIdB };
    /**
     * Full height in pixels of an orb's fill bar, matching the literal 21 passed to
     * scaleProportion.
     */
    private final int barHeight = 21;
    private PlayerActor gameData = PlayerActor.getInstance();
    private final byte typeNormal = (byte) 1;
    private final byte typeRare = (byte) 2;
    private final byte typeEpic = (byte) 3;

    /**
     * Finds the position i of the given orb id in slotIds and joins that element's label with the
     * values of slots 0x40+2i and 0x41+2i as label, first value, "/", second value; for i of 2
     * those are slots 0x44 and 0x45. An id that is not in slotIds yields null.
     */
    private String slotLabel(int slot) {
        for (byte i = 0x0; i < this.slotIds.length; i++) {
            if (this.slotIds[i] != slot) {
                continue;
            }
            return new StringBuffer()
                    .append(pmsj.work.tables.GameConstants.elementAttributeLabels[i])
                    .append(
                            this.gameData
                                    .getSlotWidth((byte) (0x40 + (i * 2))))
                    .append("/")
                    .append(
                            this.gameData
                                    .getSlotWidth((byte) (0x40 + (i * 2) + 1)))
                    .toString();
        }
        return null;
    }

    @Override
    public final void onInputPopupShown() {
        pmsj.work.ui.UiManager
                .getInstance()
                .setStatusText(
                        "*4【修真说明】_*91.使用筑基丹后即可获得修真灵力，修真分五行，金、木、水、火、土，在筑基的时候可以自行选择_*92.主灵力每分钟长一点，拥有2阶福缘可获得双倍的主灵力增长，副灵力不增长_*93.主灵力默认上限值为200，副灵力为100，使用化技可以突破灵力上限值。_*94.没有筑基的时候称初入凡尘，刚使用筑基丹的时候称为筑基期，主灵力200以上的时候称为开光期，主灵力500以上的时候称为融合期。_ _");
    }

    /**
     * Only sub-type 4 has an effect: it restarts effectAnim and reloads the title from slot 0x35,
     * the same slot onInit reads.
     */
    @Override
    public final void onPacket(game.work.main.PacketHelper packet) {
        if (packet.getByteAt(0) == 0x4) {
            this.effectAnim = Animation.create(5860005, false);
            this.setTitle(this.gameData
                    .getSlotText((byte) 0x35));
        }
    }

    @Override
    protected final void onEvent(pmsj.work.ui.UiComponent component) {
        int groupId = component.groupId;
        // No menu opens while the spell list is missing or empty.
        if (game.work.skill.PetRegistry.spells != null
                && game.work.skill.PetRegistry.spells.size() > 0) {
            // Ids outside the six skill-slot ids return here, so orbs and other controls open no
            // menu.
            if (groupId < this.firstSlotId
                    || groupId > (this.firstSlotId + 5)) {
                return;
            }
            AttackSkill spell =
                    (AttackSkill) game.work.skill.PetRegistry.spells.get(groupId % this.firstSlotId);
            if (spell != null) {
                // A skill whose attr(1) is zero offers only the view action; any other value also
                // offers use.
                if (spell.getAttr(1) == 0) {
                    pmsj.work.ui.UiManager.getInstance()
                            .showTipPanelDefault(new String[] {
                                "查看"
                            }, this);
                } else {
                    pmsj.work.ui.UiManager.getInstance()
                            .showTipPanelDefault(
                                    new String[] { "使用", "查看" }, this);
                }
            }
        }
    }

    @Override
    public final boolean onMenuSelect(String action) {
        int focusId = this.getFocusId();

        // Every action, the element names included, is handled only while a skill slot has focus,
        // and the method returns true in every case.
        if (game.work.skill.PetRegistry.spells != null
                && focusId >= this.firstSlotId
                && focusId <= (this.firstSlotId + 5)) {
            AttackSkill spell =
                    (AttackSkill) game.work.skill.PetRegistry.spells
                            .get(focusId % this.firstSlotId);

            // Without effect text the details are requested with sub-type 3; once the text is
            // present, panel 9 is closed and the status text shows visibleTop.
            if (action.equals("查看")) {
                if (spell.attackText == null) {
                    game.work.main.PacketHelper.sendPacket(
                            (int) 0x437, (byte) 0x3, this.selectedIndex);
                } else {
                    pmsj.work.ui.UiManager.getInstance().closePanel(9);
                    pmsj.work.ui.UiManager.getInstance().setStatusText(visibleTop());
                }
            } else if (action.equals("使用")) {
                if (this.selectedIndex != 0) {
                    // Skills of TYPE_CODE need a target element. The list offers every element
                    // name except the one at index count-1, where count is slot 0x4a and is the
                    // same index onInit uses for heroSprite; with a count of 3 the name at index 2
                    // is left out. When count is zero or less, no list opens.
                    if (spell.getAttr(2) == AttackSkill.TYPE_CODE) {
                        Vector vector = new Vector();
                        int count =
                                this.gameData
                                        .getSlotWidth((byte) 0x4a);
                        if (count > 0) {
                            for (int i = 0; i < pmsj.work.tables.GameConstants.elementNames.length; i++) {
                                if ((count - 1) != i) {
                                    vector.addElement(pmsj.work.tables.GameConstants.elementNames[i]);
                                }
                            }

                            pmsj.work.ui.UiManager.getInstance()
                                    .openTextPanel(vector, this);
                        }
                    } else {
                        // Other skills are used at once with element code 0.
                        game.work.main.PacketHelper.sendPacket(
                                (int) 0x437, (byte) 0x2,
                                this.selectedIndex, (byte) 0);
                    }
                }
            } else if (action.equals("金")) {
                // The five element names map to codes 1 to 5 in the order 金, 木, 水, 火, 土, and each
                // code is sent after selectedIndex.
                game.work.main.PacketHelper.sendPacket(
                        (int) 0x437, (byte) 0x2, this.selectedIndex,
                        (byte) 1);
            } else if (action.equals("木")) {
                game.work.main.PacketHelper.sendPacket(
                        (int) 0x437, (byte) 0x2, this.selectedIndex,
                        (byte) 2);
            } else if (action.equals("水")) {
                game.work.main.PacketHelper.sendPacket(
                        (int) 0x437, (byte) 0x2, this.selectedIndex,
                        (byte) 3);
            } else if (action.equals("火")) {
                game.work.main.PacketHelper.sendPacket(
                        (int) 0x437, (byte) 0x2, this.selectedIndex,
                        (byte) 4);
            } else if (action.equals("土")) {
                game.work.main.PacketHelper.sendPacket(
                        (int) 0x437, (byte) 0x2, this.selectedIndex,
                        (byte) 5);
            }
        }
        return true;
    }

    @Override
    protected final void onInit() {
        this.setTitle(this.gameData
                .getSlotText((byte) 0x35));

        this.showInputPopup();

        this.typeIndex =
                this.gameData
                        .getSlotWidth((byte) 0x3c);

        // Only slotCount skill slots are looked up and given the empty background, which the spell
        // icons set below then cover.
        for (int i = 0; i < this.slotCount; i++) {
            this.slots[i] =
                    (pmsj.work.ui.UiLabel) this.findCtrl(this.firstSlotId + i);
            this.slots[i].setBackground(this.emptyItem);
        }

        // These three arrays follow slotIds order, so index i describes the orb whose id is
        // slotIds[i].
        this.elementFrames =
                new TiledSprite[] { this.frameMetal, this.frameWood,
                        this.frameWater, this.frameFire, this.frameEarth };
        this.elementLabels =
                new Sprite[] { new Sprite(5860015),
                        new Sprite(5860012), new Sprite(5860011),
                        new Sprite(5860013), new Sprite(5860014) };
        this.attrLabels =
                new Sprite[] { new Sprite(5861718, 0),
                        new Sprite(5861718, 1), new Sprite(5861718, 2),
                        new Sprite(5861718, 3), new Sprite(5861718, 4) };

        this.baseSprite =
                (pmsj.work.ui.UiLabel) this.findCtrl(this.baseSlotId);
        baseSprite.addStyle(8);
        this.descBox =
                (pmsj.work.ui.ItemList) this.findCtrl(this.descId);
        this.descBox.addStyle(8388610);
        this.descBox.setModeSingle();
        this.descBox.initTimers();

        // Each orb control is shifted so that the element frame, drawn at base center plus offset,
        // sits centered inside it. With a control 31 wide and a frame 21 wide, posX becomes
        // centerX + offset - 5.
        for (byte i = 0; i < this.slotOffsets.length; i++) {
            pmsj.work.ui.UiLabel slotNode =
                    (pmsj.work.ui.UiLabel) this
                            .findCtrl(this.slotIds[i]);
            slotNode.posX =
                    (short) (this.baseSprite.getCenterX()
                            + this.slotOffsets[i][0] - ((slotNode.width - this.frameMetal
                            .getWidth()) / 2));
            slotNode.posY =
                    (short) (this.baseSprite.getCenterY()
                            + this.slotOffsets[i][1] - ((slotNode.height - this.frameMetal
                            .getHeight()) / 2));

            slotNode.setIcon(this.elementLabels[i]);
        }

        // The marker goes on the orb at index (slot 0x4a) - 1; a value of zero or less looks up id
        // 0 instead, and paintChildren skips the marker when the lookup gives null.
        this.heroSprite =
                (pmsj.work.ui.UiLabel) this
                        .findCtrl(this.gameData
                                .getSlotWidth((byte) 0x4a) <= 0 ? 0
                                : this.slotIds[this.gameData
                                        .getSlotWidth((byte) 0x4a) - 1]);

        // Focus starts on the first skill slot.
        this.setFocusById(this.firstSlotId);

        if (game.work.skill.PetRegistry.spells != null) {
            // Icons are set for at most slotCount spells, and a spell whose attr(0) is zero gets
            // its icon decorated.
            for (int i = 0; (i < game.work.skill.PetRegistry.spells.size())
                    && (i != this.slotCount); i++) {
                AttackSkill spell =
                        (AttackSkill) game.work.skill.PetRegistry.spells.get(i);
                Sprite icon =
                        app.net.CommonUtil.decodeSprite(spell.getAttr(0x4));
                if (spell.getAttr(0) == 0) {
                    icon.decorate();
                }
                this.slots[i].setIcon(icon);
            }
        }
    }

    @Override
    public final void paintChildren(Graphics graphics, int x, int y) {
        // Backdrop and overlay are drawn before the child controls so they sit beneath them;
        // everything after super.paintChildren is drawn on top.
        this.backdrop.drawAndAdvance(this.baseSprite.getCenterX(),
                this.baseSprite.getCenterY(), graphics);

        this.overlay.drawAndAdvance(this.baseSprite.getCenterX(),
                this.baseSprite.getCenterY(), graphics);

        super.paintChildren(graphics, x, y);

        for (byte i = 0; i < this.slotOffsets.length; i++) {

            // fill is 21 scaled by the pair read from slots 0x41+2i and 0x40+2i, the same pair
            // slotLabel shows in the reverse order.
            int fill =
                    app.net.CommonUtil
                            .scaleProportion(21, this.gameData
                                    .getSlotWidth((byte) (0x41 + (i * 2))), this.gameData
                                    .getSlotWidth((byte) (0x40 + (i * 2))));

            // Only the bottom fill rows of the 21-pixel frame are drawn, shifted down by 21 -
            // fill, so the bar rises from the bottom. With a fill of 7, rows 14 to 20 are drawn 14
            // pixels below the orb's top.
            this.elementFrames[i].drawClipped(graphics, 0, this.barHeight
                    - fill, this.barHeight, fill, 0,
                    this.baseSprite.getCenterX() + this.slotOffsets[i][0],
                    this.baseSprite.getCenterY() + this.slotOffsets[i][1]
                            + this.barHeight - fill);
        }

        // typeIndex 2 and 3 each add their own glow; other values draw none.
        if (2 == this.typeIndex) {
            this.glowA.drawAndAdvance(this.baseSprite.getCenterX(),
                    this.baseSprite.getCenterY(), graphics);
        } else if (3 == this.typeIndex) {
            this.glowB.drawAndAdvance(this.baseSprite.getCenterX(),
                    this.baseSprite.getCenterY(), graphics);
        }

        // Each attribute label is placed beside its orb: index 0 above, 1 at the lower right, 2 to
        // the right, 3 at the lower left and 4 to the left, with gaps of 3 to 5 pixels.
        pmsj.work.ui.UiLabel slot =
                (pmsj.work.ui.UiLabel) this.findCtrl(this.slotIds[0]);
        this.attrLabels[0]
                .draw(
                        graphics,
                        slot.posX
                                + ((slot.width - this.attrLabels[0].getWidth()) / 2),
                        (slot.posY - this.attrLabels[0].getHeight()) - 5);

        slot = (pmsj.work.ui.UiLabel) this.findCtrl(this.slotIds[1]);
        this.attrLabels[1].draw(graphics, slot.posX + slot.width,
                (slot.posY + slot.height) - 3);

        slot = (pmsj.work.ui.UiLabel) this.findCtrl(this.slotIds[2]);
        this.attrLabels[2].draw(graphics, slot.posX + slot.width + 5,
                slot.posY
                        + ((slot.height - this.attrLabels[0].getHeight()) / 2));

        slot = (pmsj.work.ui.UiLabel) this.findCtrl(this.slotIds[3]);
        this.attrLabels[3].draw(graphics, slot.posX
                - this.attrLabels[3].getWidth() - 5, slot.posY + slot.height
                - 3);

        slot = (pmsj.work.ui.UiLabel) this.findCtrl(this.slotIds[4]);
        this.attrLabels[4]
                .draw(
                        graphics,
                        slot.posX - this.attrLabels[3].getWidth() - 5,
                        slot.posY
                                + ((slot.height - this.attrLabels[0].getHeight()) / 2));

        // The effect plays once; when it is finished it is cleared, so later frames skip it until
        // onPacket starts a new one.
        if (this.effectAnim != null) {
            if (this.effectAnim.isFinished()) {
                this.effectAnim = null;
            } else {
                this.effectAnim.drawAndAdvance(this.baseSprite
                        .getCenterX(), this.baseSprite.getCenterY(),
                        graphics);
            }
        }

        // The marker is drawn last so it stays above the orbs and effects.
        if (this.heroSprite != null) {
            this.markerEffect.drawAndAdvance(this.heroSprite
                    .getCenterX(), this.heroSprite.getCenterY(),
                    graphics);
        }
    }

    @Override
    protected final void onCtrlFocus(pmsj.work.ui.UiComponent child) {
        // Tips are cleared on every focus change and set again only for orbs.
        this.setTips((String[]) null);

        int groupId = child.groupId;

        if (groupId >= this.firstSlotId
                && groupId <= (this.firstSlotId + 5)) {
            int spellId = groupId % this.firstSlotId;
            // A skill slot with no spell behind it clears the base icon and leaves selectedIndex
            // and the description as they were.
            if (game.work.skill.PetRegistry.spells == null
                    || game.work.skill.PetRegistry.spells.size() <= 0
                    || spellId >= game.work.skill.PetRegistry.spells.size()) {
                this.baseSprite.clearIcons();
                return;
            }
            AttackSkill spell =
                    (AttackSkill) game.work.skill.PetRegistry.spells.get(spellId);
            if (spell == null) {
                return;
            }

            // When attr(1) is nonzero, the base shows frame attr(2)-1 of that sprite, so attr(2)
            // values start at 1; a zero leaves the previous icon in place.
            this.selectedIndex = spell.getAttr(1);
            if (this.selectedIndex != 0) {
                this.baseSprite
                        .setIcon(new Sprite(5861515,
                                spell.getAttr(2) - 1));
            }

            this.descBox.reset();

            // The focused id is read again and checked before the description is rebuilt.
            int focusId = this.getFocusId();
            if (focusId < this.firstSlotId
                    || focusId > (this.firstSlotId + 5)) {
                return;
            }
            if (focusId == -1) {
                return;
            }

            spell = (AttackSkill) game.work.skill.PetRegistry.spells
                    .get(focusId % this.firstSlotId);
            if (spell == null) {
                return;
            }

            StringBuffer buffer = new StringBuffer();
            buffer.append("*9技能");
            buffer.append("：");
            buffer.append(spell.getAttrText(3));
            this.descBox.addTextRow(buffer.toString());

            // TYPE_CODE skills list three costs from level attr(5) using integer division, so a
            // level of 5 gives 7 for 相克, 2 for 相生 and 5 for the rest. Other skills show attr(5) as
            // a single cost.
            if (AttackSkill.TYPE_CODE == spell
                    .getAttr(2)) {
                int level = spell.getAttr(5);
                buffer.setLength(0);
                buffer.append("*9使用时，需要消耗的副灵力：")
                        .append("相克消耗").append((level * 3) / 2)
                        .append("点，").append("相生消耗").append(level / 2)
                        .append("点，").append("其余消耗").append(level)
                        .append("点。");

                this.descBox.addTextRow(buffer.toString());
            } else {
                buffer.setLength(0);
                buffer.append("*9使用时，需要消耗")
                        .append(spell.getAttr(5)).append("点主灵力");

                this.descBox.addTextRow(buffer.toString());
            }
        } else if (groupId >= this.orbIdA && groupId <= this.orbIdE) {
            // Orb ids 331003 to 331007 show their slotLabel as the tip.
            this.setTips(new String[] { this.slotLabel(child.groupId) });
        }
    }

    /**
     * Builds the detail text for the skill whose id is selectedIndex, with its parts joined by '_'
     * markers like the help text in onInputPopupShown; an id of zero gives an empty string.
     */
    public final String visibleTop() {
        if (this.selectedIndex == 0) {
            return "";
        }
        // Lookup is by id because selectedIndex holds attr(1) rather than a list position.
        AttackSkill spell =
                (AttackSkill) game.work.skill.PetRegistry.spells
                        .findById(this.selectedIndex);

        StringBuffer buffer = new StringBuffer();
        // A nonzero attr(4) puts a font tag for that value in front of the name.
        if (spell.getAttr(0x4) != 0) {
            int fontId =
                    spell.getAttr(0x4);
            buffer.append(pmsj.work.tables.TextLayout.buildFontTag(0, fontId, 0, 0));
            buffer.append(' ');
        }
        buffer.append(spell.getAttrText(3));

        int nextLevel = spell.getAttr(6);
        if (nextLevel > 0) {
            buffer.append('_');
            buffer.append("等级");
            buffer.append("：");
            buffer.append(nextLevel);
        }

        // The upgrade condition appears only when attr(7) is 1 and text 8 is not empty.
        String nextProgress = spell.getAttrText(8);
        if (1 == spell
                .getAttr(7)
                && nextProgress.length() > 0) {
            buffer.append('_');
            buffer.append("升级");
            buffer.append("条件");
            buffer.append("：");
            buffer.append('_');
            buffer.append("达到境界：");
            buffer.append(nextProgress);
        }

        // A positive attackValue is shown as a clock-formatted duration.
        int attackValue = spell.attackValue;
        if (attackValue > 0) {
            buffer.append('_');
            buffer.append("状态");
            buffer.append("持续时间");
            buffer.append("：");
            buffer.append('_');
            buffer.append(app.net.CommonUtil.formatClock(attackValue));
        }


        buffer.append('_');
        buffer.append("技能效果：");
        // Missing effect text is requested with the same sub-type 3 packet as the view action, and
        // until the text is present the result ends at the heading.
        if (spell.attackText == null) {
            game.work.main.PacketHelper.sendPacket(
                    (int) 0x437, (byte) 0x3, this.selectedIndex);
        } else {
            buffer.append('_');
            buffer.append(spell.attackText);
        }

        return buffer.toString();
    }
}
