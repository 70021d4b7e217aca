/*
 * A four-button menu that opens skill panels. onInit gives the four labels on ids 601001 to 601004
 * their sprites and names and focuses the first one. onEvent acts only when the event's id matches
 * the focused control, then opens the panel for that id; the sect-skill case checks sect
 * membership first, and the life-skill case first sends a packet when there is no active pet.
 */
package pmsj.work.ui2;

import java.util.Vector;

import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class SkillMenuScreen extends CtrlContainer {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    final private int skillMenuId = 601001,lifeSkillId = 601002, makeupId = 601003,weaponId = 601004;

    private UiLabel skillItem;

    private Vector itemList = new Vector();

    /**
     * Names are given to ids skillMenuId+0 to skillMenuId+3 in this order.
     */
    private String[] tabNames = {
            "门派技能", "生活技能", "人物修真","武器掌握"
    };

    @Override
    protected final void onCtrlSelected(UiComponent comp) {}

    @Override
    protected final void onEvent(UiComponent component) {
        int id = component.groupId;

        // An event from a control that does not have focus does nothing.
        if (id == getFocusId()) {

            switch (id) {
                case skillMenuId:

                    if (game.work.skill.PlayerActor.getInstance()
                            .getSectName().equals("无")) {
                        // A sect name of "无" means no sect: a notice is shown with limit 2000 in
                        // place of panel 602.
                        UiManager.getInstance().createTextPanelWithLimit(
                                "你暂时没有加入门派无法打开", 2000);
                    } else {
                        UiManager.getInstance().getPanel(602);
                    }
                               // The flag is set on both branches, including when panel 602 is not
                               // opened.
                               SchoolSkillPanel.teleportToTeacher=true;
                    return;

                case lifeSkillId:

                    // With no active pet, packet 1132 is sent with byte 0 before panel 603 opens.
                    if (game.work.skill.PetRegistry.activePet == null) {
                        game.work.main.PacketHelper.sendPacket(1132, (byte) 0);
                    }

                    UiManager.getInstance().getPanel(603);

                    return;

                case makeupId:
                    UiManager.getInstance().getPanel(331);

                    return;

                case weaponId:
                    UiManager.getInstance().getPanel(604);
                    return;
            }
        }
    }

    @Override
    protected final void onInit() {
      // Focus is set before the controls are styled, so the first button starts selected.
      setFocusById(skillMenuId);
        this.addStyle2(8);
        this.addStyle2(16);
        this.addStyle2(512);
        Sprite tabLeft = new Sprite(1936034, 0);
        Sprite tabRight = new Sprite(1932034, 0);

        // The loop runs four times, matching the four tab names; each label is also kept in
        // itemList.
        for (int i = 0; i < 4; i++) {
            skillItem = (UiLabel) findCtrl(skillMenuId + i);

            skillItem.setSprites(tabLeft, tabRight);
            skillItem.addStyle(4096);
            skillItem.setLabel(tabNames[i], 0, 2);
            itemList.addElement(skillItem);
        }
    }
}
