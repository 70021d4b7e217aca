package game.work.main;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import game.work.skill.PetRegistry;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.FriendScreen;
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
            FriendScreen friends = (FriendScreen) social.getPanel(1);
            ItemList rows = (ItemList) friends.findCtrl(610006);
            w.tapCtrl(social.findCtrl(31002));
            w.waitFor(() -> rows.getItemCount() == 2);

            // a name typed and 加为好友: 1019/10 goes out and the new friend is listed
            w.tapCtrl(friends.findCtrl(610007));
            w.type("孙七");
            w.tapCtrl(friends.findCtrl(610008));
            w.waitForRecv("1019 b:10 i:0 str:\"孙七\"");
            w.waitFor(() -> rows.getItemCount() == 3);

            // 断交 on 赵六, confirmed: 1019/14 and the answer takes him off
            rows.setSelected(1);
            friends.onDialogResult(2);
            w.waitForRecv("1019 b:14 i:7004 str:\"赵六\"");
            w.waitFor(() -> rows.getItemCount() == 2);
            assertEquals(false, PetRegistry.isFriend(7004));

            // 仇人列表: 1019/28 and the enemies fill EnemyPanel
            UiManager.getInstance().closePanel(606);
            w.menu("仇人列表");
            ItemList enemies = (ItemList) w.panel(609).findCtrl(615003);
            w.waitForRecv("1019 b:28");
            w.waitFor(() -> enemies.getItemCount() == 2);
        } finally {
            w.stop();
        }
    }
}
