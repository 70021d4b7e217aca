/*
 * Shows a pet's growth details inside a tabbed party menu. The pet is never stored here; every
 * method reads it again from the parent menu's top visible entry. onInit binds the child controls
 * by id and labels the seven stat rows. refreshView then fills the name, icon, main info list and
 * seven growth rows, and visibleTop fills the skill grid from the pet's prevTower list. Focusing
 * or activating a grid cell looks the skill up again from the grid cursor, either showing it as a
 * tip or opening the skill info panel.
 */
package pmsj.work.ui2;

import game.work.main.GameController;
import game.work.skill.Skill;
import game.work.skill.Station;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class PetGrowthPage extends CtrlContainer {
    private ItemList labelMain;
    private ItemList labelGrowth;
    private GridWidget petList;
    private ItemList closeButton;
    private ItemList nameLabel;
    private UiLabel petIcon;
    private GridWidget statList;
    /**
     * These ids hold the same values that onInit and onEvent pass as literals, so a changed id has
     * to be changed in all of those places.
     */
    final int idMainLabel;
    final int idGrowthLabel;
    final int idPetList;
    final int idCloseButton;
    final int idNameLabel;
    final int idPetIcon;
    final int idStatList;
    /**
     * Indexed by the value in pet slot 80, so that value must lie in 0..4 or refreshView throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] sectionNames;
    /**
     * Seven entries, one per growth row; onInit's loop bound of 7 depends on this length.
     */
    private String[] statNames;

    public PetGrowthPage() {
        idMainLabel = 134002;
        idGrowthLabel = 134003;
        idPetList = 134004;
        idCloseButton = 134006;
        idNameLabel = 134007;
        idPetIcon = 134008;
        idStatList = 134009;
        sectionNames = new String[]{"*0\u5996\u517d", "*3\u7075\u517d", "*4\u5723\u517d", "*7\u4ed9\u517d", "*5\u795e\u517d"};
        statNames = new String[]{"\u751f\u547d\uff1a", "\u6cd5\u529b\uff1a", "\u7269\u653b\uff1a", "\u6cd5\u653b\uff1a",
                "\u7269\u9632\uff1a", "\u6cd5\u9632\uff1a", "\u901f\u5ea6\uff1a"};
    }

    // Growth above 500 is shown as one full star per 200 points, plus a partial star for any remainder.
    private static String buildStarString(final int value) {
        final StringBuffer buf = new StringBuffer();
        // Worked examples: 900 gives growth 400, i = 2, remainder 0, so only the first tiled
        // string is returned with offset 6; 950 gives growth 450, i = 2, remainder 50, so the
        // second tiled string is appended; 500 or less gives an empty string.
        if (value == 0) {
            return "";
        }
        final int growth = value - 500;
        if (growth <= 0) {
            return "";
        }
        final int i = growth / 200;
        return buf.append((growth % 200 != 0)
                ? (GameController.buildTiledString(5650513, i * 3, 24, 3, false)
                + GameController.buildTiledString(5650513, 0, 3, 3, true))
                : GameController.buildTiledString(5650513, i * 3, 24, 3, false)).toString();
    }

    /**
     * Returns the first skill whose KIND_10_ALT attribute equals the cursor, or null if none
     * matches. It dereferences prevTower without a check, so callers test it for null first.
     */
    private Skill findSkill(final int cursor) {
        final Station pet = this.getCurrentPet();
        for (int i = 0; i < pet.prevTower.size(); ++i) {
            final Skill skill = pet.prevTower.get(i);
            if (skill.getAttr(Skill.KIND_10_ALT) == cursor) {
                return skill;
            }
        }
        return null;
    }

    private Station getCurrentPet() {
        // The cast requires this page's parent to be a TabbedPartyMenu, otherwise
        // ClassCastException; a page with no parent yields null.
        final TabbedPartyMenu tabs = (TabbedPartyMenu) this.parent;
        return (tabs == null) ? null : tabs.visibleTop();
    }

    @Override
    public final void onInputPopupShown() {
        // Sets a fixed help text on the status line each time the input popup opens; it does not
        // depend on the current pet.
        UiManager.getInstance().setStatusText("*4\u3010\u6210\u957f\u8bf4\u660e\u3011_ *5\u6210\u957f\u8bc4\u4ef7\uff1a_*9\u5ba0\u7269\u5206\u5996\u517d\u3001\u7075\u517d\u3001\u5723\u517d\u3001\u4ed9\u517d\u3001\u795e\u517d\u4e94\u79cd\uff0c\u5996\u517d\u6700\u666e\u901a\u4e5f\u6700\u5e38\u89c1\uff0c\u7075\u517d\u8f83\u4e3a\u4f18\u79c0\uff0c\u5723\u517d\u5341\u5206\u7a00\u6709\uff0c\u4ed9\u517d\u8e2a\u8ff9\u96be\u89c5\uff0c\u795e\u517d\u53ea\u5728\u4f20\u8bf4\u4e4b\u4e2d\u3002_ *5\u5148\u5929\u795e\u901a\uff1a_*91\u3001\u5148\u5929\u795e\u901a\u4e3a\u5ba0\u7269\u521d\u59cb\u795e\u901a_*92\u3001\u795e\u517d\u5148\u5929\u795e\u901a\u4e3a8~10\uff0c\u4ed9\u517d\u5148\u5929\u795e\u901a\u4e3a5~8\uff0c\u5723\u517d\u5148\u5929\u795e\u901a\u4e3a3~5\uff0c\u7075\u517d\u5148\u5929\u795e\u901a\u4e3a1~3\uff0c\u5996\u517d\u5148\u5929\u795e\u901a\u4e3a0~1\u3002_*5\u53ef\u643a\u5e26\u7b49\u7ea7\uff1a_*9\u51fa\u6218\u8be5\u5ba0\u7269\u4eba\u7269\u9700\u8981\u8fbe\u5230\u7684\u6700\u4f4e\u7b49\u7ea7_*5\u6210\u957f\uff1a_*91\u3001\u5404\u9879\u6210\u957f\u4f1a\u5f71\u54cd\u5ba0\u7269\u7684\u751f\u547d\u3001\u6cd5\u529b\u3001\u7269\u653b\u3001\u6cd5\u653b\u3001\u7269\u9632\u3001\u6cd5\u9632\u3001\u901f\u5ea6_*91\u3001\u6210\u957f\u661f\u6570\u8d8a\u591a\u5c5e\u6027\u8d8a\u9ad8\uff0c\u540c\u8d44\u8d28\u3001\u57fa\u7840\u5c5e\u6027\u529b\u3001\u654f\u3001\u8010\u3001\u667a\u3001\u7cbe\u76f8\u540c\u7684\u60c5\u51b5\u4e0b\uff0c\u6210\u957f\u8d8a\u9ad8\uff0c\u751f\u547d\u3001\u6cd5\u529b\u3001\u7269\u653b\u3001\u6cd5\u653b\u3001\u7269\u9632\u3001\u6cd5\u9632\u3001\u901f\u5ea6\u5c5e\u6027\u8d8a\u9ad8_*5\u6807\u51c6\u6280\u80fd\uff1a_*9\u4e0d\u540c\u5ba0\u7269\u6807\u51c6\u6280\u80fd\u4e0d\u540c\uff0c\u5ba0\u7269\u6280\u80fd\u5c11\u4e8e2\u4e2a\u65f6\u5ba0\u7269\u5347\u7ea7\u6709\u51e0\u7387\u81ea\u52a8\u9886\u609f\u5ba0\u7269\u6807\u51c6\u6280\u80fd\u3002");
    }

    @Override
    public final void refreshView() {
        final Station pet = this.getCurrentPet();
        // With no current pet the view is left unchanged, including whatever rows an earlier
        // refresh added.
        if (pet != null) {
            this.nameLabel.setText(pet.getSlotText((byte) 79));
            this.petIcon.setBadgeRenderer(pet.createImage());
            // Both lists are cleared first so repeated refreshes replace their rows instead of
            // appending to them.
            this.labelMain.reset();
            this.labelGrowth.reset();
            // One buffer is reused for every row, and setLength(0) empties it between rows.
            final StringBuffer msg = new StringBuffer();
            msg.append(this.sectionNames[pet.getSlotWidth((byte) 80)]);
            this.labelMain.addTextRow(msg.toString());
            msg.setLength(0);
            // Slots 81 and 82 are numeric and slot 83 is text; all three go into labelMain as
            // lines under the section row.
            msg.append(pet.getSlotWidth((byte) 81));
            this.labelMain.addLine(msg.toString());
            msg.setLength(0);
            msg.append(pet.getSlotWidth((byte) 82));
            this.labelMain.addLine(msg.toString());
            msg.setLength(0);
            msg.append(pet.getSlotText((byte) 83));
            this.labelMain.addLine(msg.toString());
            msg.setLength(0);
            // Slots 84 through 90 give seven growth values, one row each, in the same order as the
            // seven stat labels created in onInit.
            msg.append(buildStarString(pet.getSlotWidth((byte) 84)));
            this.labelGrowth.addTextRow(msg.toString());
            msg.setLength(0);
            msg.append(buildStarString(pet.getSlotWidth((byte) 85)));
            this.labelGrowth.addTextRow(msg.toString());
            msg.setLength(0);
            msg.append(buildStarString(pet.getSlotWidth((byte) 86)));
            this.labelGrowth.addTextRow(msg.toString());
            msg.setLength(0);
            msg.append(buildStarString(pet.getSlotWidth((byte) 87)));
            this.labelGrowth.addTextRow(msg.toString());
            msg.setLength(0);
            msg.append(buildStarString(pet.getSlotWidth((byte) 88)));
            this.labelGrowth.addTextRow(msg.toString());
            msg.setLength(0);
            msg.append(buildStarString(pet.getSlotWidth((byte) 89)));
            this.labelGrowth.addTextRow(msg.toString());
            msg.setLength(0);
            msg.append(buildStarString(pet.getSlotWidth((byte) 90)));
            this.labelGrowth.addTextRow(msg.toString());
        }
    }

    @Override
    protected final void onEvent(final UiComponent source) {
        final Station pet = this.getCurrentPet();
        // Only the pet skill grid reacts; it opens panel 370 for the skill under the cursor
        // together with its pet. A cursor that matches no skill does nothing.
        switch (source.groupId) {
            case 134004: {
                if (pet.prevTower != null) {
                    final Skill skill1 = this.findSkill(this.petList.getCursor());
                    if (skill1 != null) {
                        ((SkillInfoScreen) UiManager.getInstance().getPanel(370)).showSkill(skill1, pet);
                    }
                    break;
                }
                break;
            }
        }
    }

    @Override
    protected final void onInit() {
        // Controls are looked up by the ids set in the constructor, so this must run before
        // refreshView or visibleTop touch the fields.
        this.addStyle2(8);
        this.addStyle2(8208);
        (this.closeButton = (ItemList) this.findCtrl(134006)).setDefaultColors();
        this.closeButton.addStyle(2);
        (this.nameLabel = (ItemList) this.findCtrl(134007)).addStyle(2);
        (this.petIcon = (UiLabel) this.findCtrl(134008)).setIcon(new Sprite(1170000));
        this.petIcon.setShiftX(-5);
        this.labelMain = (ItemList) this.findCtrl(134002);
        this.labelGrowth = (ItemList) this.findCtrl(134003);
        (this.petList = (GridWidget) this.findCtrl(134004)).addStyle(256);
        final GridWidget statList = (GridWidget) this.findCtrl(134009);
        this.statList = statList;
        // Creates one row label per entry in statNames, indexed 0 to 6.
        for (int i = 0; i < 7; ++i) {
            statList.createLabel(i, this.statNames[i]);
        }
    }

    @Override
    protected final void onCtrlFocus(final UiComponent source) {
        final Station pet = this.getCurrentPet();
        if (this.getFocusId() == 134004) {
            // Tips are cleared first so a cell without a matching skill does not keep the previous
            // cell's tip.
            this.setTips((String[]) null);
            if (this.getFocusId() == 134004) {
                if (pet != null && pet.prevTower != null) {
                    final Skill skill = this.findSkill(this.petList.getCursor());
                    if (skill != null) {
                        this.setTips(new String[]{skill.getAttrText(Skill.KIND_0)});
                    }
                }
            }
        }
    }

    /**
     * Places one badge per non-null skill in prevTower at that list index; null entries leave
     * their cell untouched. Cells are placed by list position, while findSkill matches the cursor
     * against each skill's KIND_10_ALT attribute.
     */
    public final void visibleTop() {
        final Station pet = this.getCurrentPet();
        if (pet.prevTower != null) {
            for (int i = 0; i < pet.prevTower.size(); ++i) {
                final Skill skill = pet.prevTower.get(i);
                if (skill != null) {
                    final UiLabel badge = new UiLabel("", 0);
                    badge.setSkill(skill);
                    this.petList.setCell(badge, i);
                }
            }
        }
    }
}
