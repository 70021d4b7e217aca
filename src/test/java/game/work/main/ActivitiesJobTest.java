package game.work.main;

import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitiesJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void activitiesAndAchievementsAreListedAndARewardIsTakenOnlyWithItsPoints() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/activities.script");
        try {
            // 活动: ItemListScreen2 at scroll 4 asks its tabs, header and rows (1081/0, 1, 2)
            w.menu("活动");
            CtrlContainer activities = w.panel(322);
            w.waitForRecv("1081 b:2 b:0 b:5 b:0 b:4");
            w.waitFor(() -> ((ItemList) activities.findCtrl(322003)).getItemCount() == 2);
            UiManager.getInstance().closePanel(322);

            // 成就: the achievements (1073/0) and the points; the 奖励品 tab asks the rewards (1073/3)
            w.menu("成就");
            CtrlContainer achievements = w.panel(334);
            w.waitForRecv("1073 b:0");
            UiComponent tabs = achievements.findCtrl(322001);
            w.pass(300);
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
            assertFalse(w.log().contains("recv 1073 b:4 i:32"));
        } finally {
            w.stop();
        }
    }
}
