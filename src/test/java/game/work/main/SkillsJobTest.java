package game.work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import game.work.skill.AttackSkill;
import game.work.skill.PetRegistry;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.TabbedPartyMenu;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkillsJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void skillsTrainingCraftUpgradeAndCultivation() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/skills.script");
        try {
            // the world entry tells the school, life and cultivation skills into the model
            w.waitFor(() -> PetRegistry.skills.size() == 5 && PetRegistry.skillTable.size() == 7 && PetRegistry.spells != null);
            assertEquals(3, PetRegistry.skills.findById(101).getAttr(2));

            // the NPC's dialog: 学习配方 (a first tap selects the row, a second chooses it) opens
            // the training, which asks its page; 铁剑 costs more silver than the player has and is
            // refused, 木剑 is learnt and marked so
            ServerPacketHandler.sendRequest2031(6, 9001, (short)13, (short)7);
            ItemList options = (ItemList) w.panel(6).findCtrl(6006);
            // the rows are tapped only once all three are there and loading is over
            w.waitFor(() -> options.getItemCount() == 3 && !GameScreen.loading);
            tapRow(w, options, 0);
            w.pass(300);
            tapRow(w, options, 0);
            w.waitForRecv("2032 b:1 b:101");
            ItemList recipes = (ItemList) w.panel(327).findCtrl(301002);
            w.waitFor(() -> recipes.getItemCount() == 3);
            tapRow(w, recipes, 2);
            w.panel(28).onMenuSelect("学习");
            // the refusal's panel 50 is closed before the next row is tapped
            w.panel(50);
            UiManager.getInstance().closePanel(50);
            tapRow(w, recipes, 0);
            w.panel(28).onMenuSelect("学习");
            w.tapCtrl(w.panel(1).findCtrl(1004));
            w.waitForRecv("1143 b:3 i:2201");
            w.waitFor(() -> !GameScreen.loading);
            // the refused 铁剑 row sent nothing; only 木剑's 2201 went out
            assertFalse(w.log().contains("recv 1143 b:3 i:2203"));
            UiManager.getInstance().closePanel(327);

            // 人物, 技能, 门派技能: the list again and the focused skill's text; 查看 shows what its
            // upgrade needs, and the answer ends the wait
            w.menu("角色信息");
            TabbedPartyMenu role = (TabbedPartyMenu) w.panel(31);
            w.tapCtrl(role.findCtrl(31004));
            CtrlContainer menu = role.getPanel(3);
            // the skills tab's page has to be visible before its control is tapped
            w.waitFor(() -> menu.isVisible());
            w.tapCtrl(menu.findCtrl(601001));
            CtrlContainer school = w.panel(602);
            w.waitForRecv("1103 b:6");
            // the list answer (1103/6) is in once the skill has its text
            w.waitFor(() -> PetRegistry.skills.findById(101).extraText != null);
            w.tapCtrl(school.findCtrl(602017));
            w.panel(28).onMenuSelect("查看");
            w.waitForRecv("1103 b:2 i:101 b:3");
            ItemList detail = (ItemList) w.panel(178).findCtrl(9003);
            w.waitFor(() -> detail.getItemCount() > 5 && !GameScreen.loading);
            UiManager.getInstance().closePanel(178);
            UiManager.getInstance().closePanel(602);

            // 生活技能, 百草术: its recipe levels, the first level's recipes, and 甘草 gathered
            w.tapCtrl(menu.findCtrl(601002));
            CtrlContainer life = w.panel(603);
            w.tapCtrl(life.findCtrl(603001));
            w.waitForRecv("1132 b:1 i:11");
            GridWidget levels = (GridWidget) w.panel(325).findCtrl(44001);
            // 20,10 inside the grid lands on its first cell, the first recipe level
            w.tap(levels.posX + 20, levels.posY + 10);
            w.waitForRecv("1132 b:2 i:11 b:0");
            ItemList craft = (ItemList) w.panel(326).findCtrl(301002);
            w.waitFor(() -> craft.getItemCount() == 2);
            tapRow(w, craft, 0);
            w.panel(28).onMenuSelect("使用采集");
            w.tapCtrl(w.panel(1).findCtrl(1004));
            w.waitForRecv("1143 b:5 i:1101");
            w.panel(50);
            UiManager.getInstance().closePanel(50);
            UiManager.getInstance().closePanel(326);

            // 采矿, at the top of its band: what upgrading needs, then the upgrade and its new level
            w.tapCtrl(life.findCtrl(603002));
            ItemList upgrade = (ItemList) w.panel(329).findCtrl(301002);
            tapRow(w, upgrade, 0);
            w.panel(28).onMenuSelect("升级技能");
            w.tapCtrl(w.panel(1).findCtrl(1004));
            w.waitForRecv("1132 b:6 i:12");
            // the upgrade answer raises 采矿's third value to 11
            w.waitFor(() -> PetRegistry.skillTable.findById(12).getAttr(2) == 11);
            w.panel(50);
            UiManager.getInstance().closePanel(50);
            UiManager.getInstance().closePanel(329);
            UiManager.getInstance().closePanel(603);

            // 人物修真: 五行诀's text, then used with 木
            w.tapCtrl(menu.findCtrl(601003));
            CtrlContainer cultivate = w.panel(331);
            w.tapCtrl(cultivate.findCtrl(331010));
            w.panel(28).onMenuSelect("查看");
            w.waitForRecv("1079 b:3 i:1");
            // the answer to 查看 fills the spell's text; 木 is chosen only after that
            w.waitFor(() -> ((AttackSkill) PetRegistry.spells.findById(1)).attackText != null);
            cultivate.onMenuSelect("木");
            w.waitForRecv("1079 b:2 i:1 b:2");
            // the cultivation panel stays open after the choice is sent
            assertNotNull(UiManager.getInstance().findByCode(331));
            UiManager.getInstance().closePanel(331);
            UiManager.getInstance().closePanel(31);

            // 人物技能: the skill book's tree shows the school skills in their slots
            w.menu("人物技能");
            CtrlContainer tree = (CtrlContainer) w.panel(203).findCtrl(179000);
            // slot 179005 is shown and 179006 hidden, so only the first slot holds a skill
            w.waitFor(() -> tree.findCtrl(179005).isVisible() && !tree.findCtrl(179006).isVisible());
        } finally {
            w.stop();
        }
    }

    /**
     * Same as in ServicesJobTest: the tap lands in the middle of the row, at half the list's
     * width.
     */
    private static void tapRow(World w, ItemList list, int row) throws Exception {
        w.tap(list.posX + list.width / 2, list.posY + GameConstants.itemHeight * row + GameConstants.itemHeight / 2);
    }
}
