/*
 * A pet aptitude tab inside a TabbedPartyMenu: refreshView takes the parent's visible pet, fills a
 * three-column grid of aptitude names and values, loads current and maximum aptitudes for paint to
 * draw as bars, and lays the pet's skills out in a slot grid. When the skill list is missing it
 * asks the server with packet 1103, using subcommand 10 for a registered pet and 11 otherwise.
 * Focus and presses on the slot grid look up the skill whose KIND_10_ALT value equals the cursor,
 * for a tip or for the skill info panel. A nonzero selectedIndex makes refreshView start a
 * SlotRefresher thread to flash that skill's cell.
 */
package pmsj.work.ui2;

import javax.microedition.lcdui.Graphics;

import game.work.main.GameController;
import game.work.main.PacketHelper;
import game.work.skill.PetRegistry;
import game.work.skill.Skill;
import game.work.skill.Station;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class PetPanel2
        extends CtrlContainer {
    private ItemList composeButton;
    private ItemList refineButton;
    private UiLabel attributeText;
    private GridWidget attributeList;
    private Station pet;
    private int[] currentStats;
    private int[] maxStats;
    /**
     * Package-visible so SlotRefresher can reach its cells.
     */
    GridWidget slotList;
    private final int composeButtonId = 138001;
    private final int refineButtonId = 138002;
    private final int storeButtonId = 138003;
    private final int attributeListId = 138004;
    private final int slotListId = 138005;
    private final int maxValue = 15000;
    private final int statCount = 6;
    private final int groupSize = 3;
    /**
     * Skill id to flash on the next refresh; 0 means none.
     */
    public int selectedIndex = 0;

    public PetPanel2() {
    }

    /**
     * Returns the first skill in nextTower whose KIND_10_ALT value equals code, or null after
     * scanning the whole list; the labeled blocks only express that loop. Callers must ensure pet
     * and nextTower are non-null.
     */
    private Skill findSkillByAttr(int code) {
        int i = 0;
        Skill skill;
        skill = null;
        while (true) {
            block6:
            {
                block5:
                {
                    block4:
                    {
                        if (i >= this.pet.nextTower.size()) break block4;
                        Skill candidate = this.pet.nextTower.get(i);
                        if (candidate.getAttr(Skill.KIND_10_ALT) != code) break block5;
                        skill = candidate;
                    }
                    return skill;
                }
                break block6;
            }
            ++i;
        }
    }

    @Override
    public final void onInputPopupShown() {
        UiManager.getInstance().setStatusText("*4\u3010\u5ba0\u7269\u8d44\u8d28\u3011_*5\u4f53\u8d44\u8d28\uff1a*9\u5f71\u54cd\u751f\u547d\u4e0a\u9650\u3002_*5\u653b\u8d44\u8d28\uff1a*9\u5f71\u54cd\u7269\u653b\u3002_*5\u9632\u8d44\u8d28\uff1a*9\u5f71\u54cd\u7269\u9632\u3002_*5\u6cd5\u8d44\u8d28\uff1a*9\u5f71\u54cd\u6cd5\u653b\u3002_*5\u7cbe\u8d44\u8d28\uff1a*9\u5f71\u54cd\u6cd5\u9632\u3002_*5\u901f\u8d44\u8d28\uff1a*9\u5f71\u54cd\u901f\u5ea6\u3002_*5\u5f53\u524d\u8d44\u8d28\uff1a_*9\u6807\u5c3a\u7684\u6a59\u8272\u90e8\u5206\u4e0e\u6807\u5c3a\u540e\u9762\u7684\u6570\u5b57\uff0c\u8868\u793a\u8be5\u5ba0\u7269\u7684\u5f53\u524d\u8d44\u8d28\u3002_*5\u8d44\u8d28\u4e0a\u9650\uff1a*9\u6807\u5c3a\u7684\u6df1\u9ec4\u8272\u90e8\u5206\u8868\u793a\u8be5\u5ba0\u7269\u6b64\u9879\u8d44\u8d28\u53ef\u63d0\u5347\u7684\u4e0a\u9650\uff1b\u5728\u5ba0\u7269\u5408\u6210\u65f6\uff0c\u5982\u679c\u4e3b\u5ba0\u7684\u67d0\u9879\u8d44\u8d28\u8fbe\u5230\u4e0a\u9650\uff0c\u8fd9\u65f6\u653e\u5165\u5bf9\u5e94\u5ba0\u7269\u7c7b\u578b\u7cbe\u534e\uff0c\u5408\u6210\u540e\u6709\u6982\u7387\u7a81\u7834\u8be5\u9879\u8d44\u8d28\u4e0a\u9650\u3002");
    }

    @Override
    public final void refreshView() {
        // The parent must be a TabbedPartyMenu or null; a null parent or no visible pet leaves the
        // panel as it was.
        TabbedPartyMenu panel = (TabbedPartyMenu) this.parent;
        this.pet = panel == null ? null : panel.visibleTop();
        if (this.pet != null) {
            this.refineButton.toggleCenteredText(this.pet.getSlotText((byte) 79));
            this.attributeText.setBadgeRenderer(this.pet.createImage());
            String[] attributeNames = pmsj.work.tables.GameConstants.attrNames;
            // Cells form rows of three: column 0 gets attrNames[i / 3], column 2 the slot value
            // divided by 100, and column 1 stays free for the bars drawn in paint. Example: cell 5
            // is row 1, column 2, so it reads slot key 49.
            for (int i = 0; i < this.attributeList.getCellCount(); ++i) {
                if (i % 3 == 0) {
                    UiLabel label = new UiLabel("", 0, 0);
                    label.setLabel(attributeNames[i / 3], 0, 3);
                    this.attributeList.setCell(label, i);
                    continue;
                }
                if (i % 3 != 2) continue;
                UiLabel label = new UiLabel("", 0, 0);
                byte slotKey = (byte) (i / 3 * 2 + 47);
                label.setLabel(app.net.CommonUtil.formatFloat(this.pet.getSlotFloat(slotKey) / 100.0f), 7, 0);
                this.attributeList.setCell(label, i);
            }
            // Row r reads its current value from key 47 + 2r and its maximum from 48 + 2r, so row
            // 5 uses 57 and 58.
            this.currentStats = new int[6];
            this.maxStats = new int[6];
            for (int i = 0; i < 6; ++i) {
                this.currentStats[i] = this.pet.getSlotWidth((byte) (i * 2 + 47));
                this.maxStats[i] = this.pet.getSlotWidth((byte) (i * 2 + 48));
            }
            // The stats above come from the parent's pet; the registry entry, when present,
            // replaces it only for the skill list that follows.
            Station found = PetRegistry.findPet(this.pet.getTypeId());
            if (found == null) {
                if (this.pet.nextTower == null) {
                    PacketHelper.sendPacket(1103, (byte) 11, this.pet.getTypeId());
                }
            } else {
                this.pet = found;
                if (this.pet.nextTower == null) {
                    PacketHelper.sendPacket(1103, (byte) 10, this.pet.getTypeId());
                }
            }
            // Every slot cell is blanked first so skills from an earlier pet disappear; each skill
            // then lands at the cell index given by its KIND_10_ALT value.
            for (int i = 0; i < this.slotList.getCellCount(); ++i) {
                this.slotList.setCell(new UiLabel("", 0, 0), i);
            }
            if (this.pet.nextTower != null) {
                for (int i = 0; i < this.pet.nextTower.size(); ++i) {
                    UiLabel label = new UiLabel("", 0, 0);
                    Skill skill = this.pet.nextTower.get(i);
                    label.setIcon(app.net.CommonUtil.decodeSprite(skill.getAttr(Skill.KIND_4)));
                    this.slotList.setCell(label, skill.getAttr(Skill.KIND_10_ALT));
                }
                // A nonzero selectedIndex is looked up as a skill id, and its cell is flashed on a
                // separate thread so this method does not wait out the two-second pause.
                if (this.selectedIndex != 0) {
                    Skill skill = this.pet.nextTower.findById(this.selectedIndex);
                    if (skill != null) {
                        int attr = skill.getAttr(Skill.KIND_10_ALT);
                        SlotRefresher refresher = new SlotRefresher(this, attr);
                        new Thread(refresher).start();
                    }
                }
            }
        }
    }

    @Override
    public final void drawSoftKeys(Graphics graphics, int x, int y) {
    }

    @Override
    public final void paint(Graphics graphics, int x, int y) {
        super.paint(graphics, x, y);
        // Bars start at column 1 of row 0 and use the maxStats and currentStats arrays filled by
        // refreshView.
        GameController.getInstance().drawStatBars(graphics, this.attributeList.cellX(1, false), this.attributeList.cellY(0, false), this.attributeList.safeColumnWidth(1), this.attributeList.safeRowHeight(0), this.maxStats, this.currentStats);
    }

    @Override
    protected final void onEvent(UiComponent event) {
        // Only events from the focused control are handled; on the slot grid the skill at the
        // cursor opens in panel 370, and an empty cell does nothing.
        if (event.groupId == this.getFocusId()) {
            switch (event.groupId) {
                case 138005: {
                    if (this.pet == null || this.pet.nextTower == null) break;
                    Skill skill = this.findSkillByAttr(this.slotList.getCursor());
                    if (skill == null) break;
                    ((SkillInfoScreen) UiManager.getInstance().getPanel(370)).showSkill(skill, this.pet);
                }
            }
        }
    }

    @Override
    public final boolean onMenuSelect(String s) {
        // The first label opens panel 47 as a pet list over the registry pets with two actions,
        // the second scrolls panel 48, any other string is ignored, and true is always returned.
        if (s.equals("\u5b58\u653e\u5ba0\u7269")) {
            CtrlContainer panel = pmsj.work.ui.UiManager.getInstance().getPanel(47);
            String[] options = new String[]{"\u5bc4\u5b58", "\u67e5\u770b"};
            PetListScreen listScreen = (PetListScreen) panel;
            listScreen.open(PetRegistry.pets, options, 0, true, false, false);
            listScreen.setScrollIndex(1);
        } else if (s.equals("\u53d6\u56de\u5ba0\u7269")) {
            pmsj.work.ui.UiManager.getInstance().getPanel(48).setScrollIndex(1);
        }
        return true;
    }

    @Override
    protected final void onInit() {
        // Binds the grids, buttons and badge label by id and applies their styles; refreshView and
        // paint depend on these fields.
        this.addStyle2(8);
        this.addStyle2(16);
        this.slotList = (GridWidget) this.findCtrl(138005);
        this.slotList.addStyle(256);
        this.attributeList = (GridWidget) this.findCtrl(138004);
        this.attributeList.addStyle(512);
        Sprite sprite = new Sprite(1936034, 0);
        Sprite xiangliang_aniId = new Sprite(1932034, 0);
        String[] labels = new String[]{"\u5ba0\u7269\u5408\u6210", "\u5ba0\u7269\u70bc\u5316", "\u5ba0\u7269\u4ed3\u5e93"};
        this.composeButton = (ItemList) this.findCtrl(138001);
        this.composeButton.setDefaultColors();
        this.composeButton.addStyle(2);
        this.refineButton = (ItemList) this.findCtrl(138002);
        this.refineButton.addStyle(2);
        this.attributeText = (UiLabel) this.findCtrl(138003);
        this.attributeText.setIcon(new Sprite(1170000));
        this.attributeText.setShiftX(-5);
    }

    @Override
    protected final void onCtrlFocus(UiComponent event) {
        // Tips are cleared on every focus change and set again only when the slot grid has focus
        // and a skill sits at the cursor.
        this.setTips((String[]) null);
        if (this.getFocusId() == 138005 && this.pet != null && this.pet.nextTower != null) {
            Skill skill = this.findSkillByAttr(this.slotList.getCursor());
            if (skill != null) {
                this.setTips(new String[]{skill.getAttrText(Skill.KIND_0)});
            }
        }
    }
}
