package game.work.main;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import game.work.skill.Hero;
import game.work.skill.PetRegistry;
import game.work.skill.TileMap;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.BlacklistPanel;
import pmsj.work.ui2.EnemyPanel;
import pmsj.work.ui2.FriendScreen;
import pmsj.work.ui2.NearbyPlayersPanel;
import pmsj.work.ui2.TabbedPartyMenu;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class FriendsJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void friendsAddedByNameDeletedEnemiesAndMentors() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/friends.script");
        try {
            // 社交: the mentors are asked for (1082/0); the pushed friends fill the 好友 tab
            w.menu("社交关系");
            TabbedPartyMenu social = (TabbedPartyMenu) w.panel(606);
            w.waitForRecv("1082 b:0");
            // taps are let through once its answer has ended the wait
            w.waitFor(() -> !GameScreen.loading);
            FriendScreen friends = (FriendScreen) social.getPanel(1);
            ItemList rows = (ItemList) friends.findCtrl(610006);
            w.tapCtrl(social.findCtrl(31002));
            w.waitFor(() -> rows.getItemCount() == 2 && friends.isVisible());

            // a name typed and 加为好友: 1019/10 goes out and the new friend is listed
            w.tapCtrl(friends.findCtrl(610007));
            w.type("孙七");
            w.tapCtrl(friends.findCtrl(610008));
            w.waitForRecv("1019 b:10 i:0 str:\"孙七\"");
            w.waitFor(() -> rows.getItemCount() == 3);

            // 断交 on 赵六, confirmed: 1019/14 and the answer takes him off
            rows.setSelected(1);
            friends.onMenuSelect("断交");
            w.tapCtrl(w.panel(1).findCtrl(1004));
            w.waitForRecv("1019 b:14 i:7004 str:\"赵六\"");
            w.waitFor(() -> rows.getItemCount() == 2);
            assertEquals(false, PetRegistry.isFriend(7004));

            // 仇人列表: 1019/28 and the enemies fill EnemyPanel
            UiManager.getInstance().closePanel(606);
            w.menu("仇人列表");
            ItemList enemies = (ItemList) w.panel(609).findCtrl(615003);
            w.waitForRecv("1019 b:28");
            w.waitFor(() -> enemies.getItemCount() == 2);
            // 钱八's 邀请 (he is not in view: 1023/6) and 断交, confirmed (1019/14)
            EnemyPanel enemy = (EnemyPanel) w.panel(609);
            enemy.onMenuSelect("邀请");
            w.waitForRecv("1023 s:6 i:7006");
            enemy.onMenuSelect("断交");
            w.tapCtrl(w.panel(1).findCtrl(1004));
            w.waitForRecv("1019 b:14 i:7006 str:\"钱八\"");
            UiManager.getInstance().closePanel(609);

            // 王五's 操作 menu: 拜师 (he is 35, the player 12) sends 1082/4
            TileMap map = TileMap.getInstance();
            Hero other = map.getNpc(7002);
            w.tap(other.worldX - map.camX, other.worldY - map.camY - 10);
            w.panel(28).onMenuSelect("拜师");
            w.waitForRecv("1082 b:4 i:7002");

            // 查询玩家: 拉黑 on 王五, confirmed; 黑名单 lists him, and 查看 asks 1303/2 by his name
            w.menu("查询玩家");
            ((NearbyPlayersPanel) w.panel(319)).onMenuSelect("拉黑");
            w.tapCtrl(w.panel(1).findCtrl(1004));
            w.waitFor(() -> PetRegistry.isBlacklisted("王五"));
            w.menu("黑名单");
            BlacklistPanel black = (BlacklistPanel) w.panel(303);
            assertEquals(1, ((ItemList) black.findCtrl(301002)).getItemCount());
            black.onMenuSelect("查看");
            w.waitForRecv("1303 b:2 i:0 str:\"王五\"");

            // 社交's 交易 tab lists the players in view; 物品交易 on 王五 sends 1056/1
            w.menu("社交关系");
            TabbedPartyMenu social2 = (TabbedPartyMenu) w.panel(606);
            w.tapCtrl(social2.findCtrl(31004));
            NearbyPlayersPanel trade = (NearbyPlayersPanel) social2.getPanel(3);
            assertEquals(1, ((ItemList) trade.findCtrl(615003)).getItemCount());
            trade.onMenuSelect("物品交易");
            w.waitForRecv("1056 b:1 i:7002");
        } finally {
            w.stop();
        }
    }
}
