package game.work.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import game.work.skill.PetRegistry;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitiesJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void activitiesAreListedARewardIsTakenOnlyWithItsPointsHelpPagesAndARankingOpens() throws Exception {
        // The world keeps its files under the rule's temporary folder, which is removed after the
        // test.
        World w = World.enter(dir.getRoot(), "doc/activities.script");
        try {
            // 活动: ItemListScreen2 at scroll 4 asks its tabs, header and rows (1081/0, 1, 2)
            w.menu("活动");
            CtrlContainer activities = w.panel(322);
            w.waitForRecv("1081 b:2 b:0 b:5 b:0 b:4");
            w.waitFor(() -> ((ItemList) activities.findCtrl(322003)).getItemCount() == 2);
            // Each panel is closed so that the next w.menu starts from the world screen.
            UiManager.getInstance().closePanel(322);

            // 成就: the achievements (1073/0) and the points; the 奖励品 tab asks the rewards (1073/3)
            w.menu("成就");
            CtrlContainer achievements = w.panel(334);
            w.waitForRecv("1073 b:0");
            UiComponent tabs = achievements.findCtrl(322001);
            w.pass(300);
            // This is the point three quarters across the tab bar. 1073/3 is awaited only after
            // the second tap.
            w.tap(tabs.posX + tabs.width * 3 / 4, tabs.posY + tabs.height / 2);
            w.tap(tabs.posX + tabs.width * 3 / 4, tabs.posY + tabs.height / 2);
            w.waitForRecv("1073 b:3");
            ItemList rows = (ItemList) achievements.findCtrl(322003);
            w.waitFor(() -> rows.getItemCount() == 2);

            // 新手礼包 (100 of the 120 points) is taken; 仙晶礼包 (500) is refused without a request
            rows.setSelected(0);
            achievements.onMenuSelect("领取");
            w.waitForRecv("1073 b:4 i:31 b:1");
            rows.setSelected(1);
            achievements.onMenuSelect("领取");
            w.pass(500);
            // 500 ms gives the refused 仙晶礼包 a chance to reach the log. Its request (i:32) must not
            // be there.
            assertFalse(w.log().contains("recv 1073 b:4 i:32"));
            UiManager.getInstance().closePanel(334);

            // 游戏帮助: 7 topics a page; down past them asks the second page, a topic its text
            w.menu("游戏帮助");
            w.panel(12);
            w.waitForRecv("1167 b:0 b:0 b:7");
            w.pass(300);
            // Seven downs, one per topic on the first page, move past its last row.
            for (int i = 0; i < 7; i++) {
                w.key(KeyEvent.KEYCODE_DPAD_DOWN);
            }
            w.waitForRecv("1167 b:0 b:1 b:7");
            // The list holds 9 items once the second page is in.
            w.waitFor(() -> PetRegistry.pageItems.size() == 9);
            w.key(KeyEvent.KEYCODE_SOFT_LEFT); // 查看
            w.waitForRecv("1167 b:1 s:7");
            w.waitFor(() -> PetRegistry.textCache != null && PetRegistry.textCache.containsKey(7));
            UiManager.getInstance().closePanel(12);

            // 排行榜: its first row (1067/1) opens the level above (341), which gets its own rows
            w.menu("排行榜");
            GridWidget grid = (GridWidget) w.panel(340).findCtrl(340001);
            w.waitForRecv("1067 b:2 i:340 i:1000");
            w.pass(300);
            w.tapCtrl(grid.getCell(0)); // the first row where it is drawn
            w.waitForRecv("1067 b:0 i:341 i:1001");
            // Routes are keyed level * 10000 + row, here 341 * 10000 + 1001 = 3411001. Keys stay
            // distinct only while the row is below 10000.
            w.waitFor(() -> PetRegistry.routeCache.containsKey(341 * 10000 + 1001));
        } finally {
            w.stop();
        }
    }
}
