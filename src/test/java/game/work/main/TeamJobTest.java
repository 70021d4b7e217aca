package game.work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import game.work.skill.Hero;
import game.work.skill.PlayerActor;
import game.work.skill.TeamManager;
import game.work.skill.TileMap;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.TeamMemberPanel2;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aTeamFormedHandedOverLeftAndAnInviteRefused() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/team.script");
        try {
            // tap 王五 and choose 组队: the team is made (1023/0) and he is invited (1023/2)
            w.waitFor(() -> TileMap.getInstance().getNpc(7002) != null && TileMap.getInstance().getNpc(7002).screenY > 0);
            Hero wang = TileMap.getInstance().getNpc(7002);
            // The tap lands 15 px above his screen anchor.
            w.tap(wang.screenX, wang.screenY - 15);
            w.menu("组队");
            // The team is made before the invite goes out. Both must be received before members
            // and invites are checked.
            w.waitForRecv("1023 s:0 i:7001");
            w.waitForRecv("1023 s:2 i:7002");
            w.waitFor(() -> TeamManager.members.size() == 2 && TeamManager.invites.size() == 1);
            assertTrue(PlayerActor.getInstance().isTeamLeader());
            assertEquals(7001, TeamManager.getLeaderId());

            // 队伍 opens the member list; 召集队员 on a member who follows is refused
            w.menu("队伍");
            TeamMemberPanel2 panel = (TeamMemberPanel2) w.panel(92);
            ((ItemList) panel.findCtrl(92003)).setSelected(1);
            panel.onMenuSelect("召集队员");
            // The refusal is local: panel 50 opens with no wait, and 1023/19 never reaches the
            // server.
            assertNotNull(UiManager.getInstance().findByCode(50));
            assertFalse(w.log().contains("recv 1023 s:19"));

            // 升为队长, confirmed: 1023/20, and 王五 leads
            panel.onMenuSelect("升为队长");
            // 1004 is the confirm dialog's accept button, the same one used throughout the trade
            // test.
            w.tapCtrl(w.panel(1).findCtrl(1004));
            w.waitForRecv("1023 s:20 i:7002");
            w.waitFor(() -> TeamManager.getLeaderId() == 7002 && PlayerActor.getInstance().isTeamMember());

            // 暂离队伍 and 归队: the player's own row is marked away, then back
            w.menu("暂离队伍");
            w.waitFor(() -> !TeamManager.isMemberActive(7001));
            w.menu("归队");
            w.waitFor(() -> TeamManager.isMemberActive(7001));

            // 离开队伍 (1023/1) ends the team; then 赵六's invite opens, and 拒绝 sends 1023/4
            w.menu("离开队伍");
            w.waitForRecv("1023 s:1 i:7001");
            w.waitFor(() -> TeamManager.members.isEmpty());
            // 83003 is the invite panel's 拒绝. It is tapped only after the team is gone.
            w.tapCtrl(w.panel(83).findCtrl(83003));
            w.waitForRecv("1023 s:4 i:7003");
        } finally {
            w.stop();
        }
    }
}
