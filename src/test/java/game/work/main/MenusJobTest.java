package game.work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;



import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import game.work.skill.Hero;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.OptionPopup;
import pmsj.work.ui2.TabbedPartyMenu;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenusJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void otherActorsTheirOptionsAndTheRoleMenu() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/menus.script");
        try {
            // each kind of 1005 becomes the class the map draws and openTargetMenu tests
            TileMap map = TileMap.getInstance();
            w.waitFor(() -> map.getNpc(7002) != null && map.getStructure(8001) != null && map.pets.size() == 1);
            Hero other = map.getNpc(7002);
            assertEquals(35, other.getLevel());
            assertTrue(other.hasFlag(8));
            assertEquals("野狼", map.getStructure(8001).getText());

            // a tap on him focuses him and opens his options; 查看 sends 1303/1, and the answer
            // shows him in EquipPanel
            w.tap(other.worldX - map.camX, other.worldY - map.camY - 10);
            ((OptionPopup) w.panel(28)).onMenuSelect("查看");
            w.waitForRecv("1303 b:1 i:7002");
            w.waitFor(() -> UiManager.getInstance().findByCode(18) != null
                    && "王五".equals(UiManager.getInstance().findByCode(18).findCtrl(18034).getText()));
            UiManager.getInstance().closePanel(18);

            // 角色信息 opens on 属性 since a point is free (1128/0 told the attributes); + and 保存
            // send it, and the answer shows 力量 21; 保存 with none pending is refused
            w.waitFor(() -> PlayerActor.getInstance().getSlotWidth((byte) 38) == 1);
            w.menu("角色信息");
            TabbedPartyMenu role = (TabbedPartyMenu) w.panel(31);
            GridWidget points = (GridWidget) role.getPanel(1).findCtrl(133004);
            assertEquals("力量", points.getCell(4).getText());
            w.tap(points.cellX(7, true), points.cellY(7, true));
            w.tapCtrl(role.getPanel(1).findCtrl(133008));
            w.waitForRecv("1128 i:7001 s:1 s:1 s:0 s:0 s:0 s:0");
            w.waitFor(() -> "21".equals(points.getCell(6).getText()));
            w.tapCtrl(role.getPanel(1).findCtrl(133008));
            assertTrue(UiManager.getInstance().findByCode(50) != null);
            assertEquals(1, w.log().split("recv 1128").length - 1);

            // the 装备 tab's page leaves the tab labels free: a tap on 基础 after it shows 基础
            w.waitFor(() -> UiManager.getInstance().findByCode(50) == null);
            w.tapCtrl(role.findCtrl(31003));
            assertTrue(role.getPanel(2).isVisible());
            w.tapCtrl(role.findCtrl(31001));
            assertTrue(role.getPanel(0).isVisible() && !role.getPanel(2).isVisible());

            // 技能, 生活技能 before the server has told the life skills: the page opens and, no
            // skill being learned, focuses the last slot
            w.tapCtrl(role.findCtrl(31004));
            CtrlContainer skills = role.getPanel(3);
            w.waitFor(() -> skills.isVisible());
            w.tapCtrl(skills.findCtrl(601002));
            CtrlContainer life = w.panel(603);
            assertEquals(603007, life.getFocusId());
            UiManager.getInstance().closePanel(603);

            // 角色状态 lists the player's state; cancelling it sends 1065/3 and the answer ends it
            w.menu("角色状态");
            ItemList states = (ItemList) w.panel(321).findCtrl(321001);
            assertEquals(1, states.getItemCount());
            w.panel(321).onMenuSelect("取消状态");
            w.tapCtrl(w.panel(1).findCtrl(1004));
            w.waitForRecv("1065 b:3 i:31");
            w.waitFor(() -> states.getItemCount() == 0);
        } finally {
            w.stop();
        }
    }
}
