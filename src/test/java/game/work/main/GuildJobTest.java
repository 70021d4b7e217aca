package game.work.main;

import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.net.ByteValue;
import app.net.StringParam;
import game.work.skill.PlayerActor;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiManager;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class GuildJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void guildsListedAppliedCreatedMembersExpelledApplicantsAcceptedLeadershipGiven() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/guild.script");
        try {
            // no guild: the guilds' page (1136) and the first one's details (1107/11); apply to it
            w.menu("帮派");
            CtrlContainer guilds = w.panel(306);
            ItemList rows = (ItemList) guilds.findCtrl(94003);
            w.waitFor(() -> rows.getItemCount() == 3);
            w.waitForRecv("1107 s:11 i:501");
            guilds.onMenuSelect("申请加入");
            w.waitForRecv("1107 s:27 i:501");
            UiManager.getInstance().closePanel(306);

            // 创建帮派 as the NPC's dialog sends it: the player leads the guild, its window opens
            PacketHelper.sendPacket(2032, new ByteValue((byte) 1), new ByteValue((byte) 101), new StringParam("青龙会"));
            CtrlContainer info = w.panel(318);
            w.waitFor(() -> PlayerActor.getInstance().getGroupType() == 1000);

            // 成员管理: the members; 吴九 expelled (1107/4 answered by 1107/3) leaves the list
            w.tapCtrl(info.findCtrl(318005));
            CtrlContainer members = w.panel(315);
            ItemList memberRows = (ItemList) members.findCtrl(301002);
            w.waitFor(() -> memberRows.getItemCount() == 3);
            memberRows.setSelected(2);
            members.onDialogResult(0);
            w.waitForRecv("1107 s:4 b:0 b:7 i:7103");
            w.waitFor(() -> memberRows.getItemCount() == 2);

            // 禅位 to 周八: both windows close and the player is a plain member
            memberRows.setSelected(1);
            members.onDialogResult(1);
            w.waitForRecv("1107 s:16 i:7102");
            w.waitFor(() -> PlayerActor.getInstance().getGroupType() == 200);
            assertNull(UiManager.getInstance().findByCode(318));

            // the applicants (1140): 接收 sends 1107/28 and the answer (1140/2) takes him off
            UiManager.getInstance().getPanel(316);
            CtrlContainer applicants = w.panel(316);
            ItemList applicantRows = (ItemList) applicants.findCtrl(301002);
            w.waitFor(() -> applicantRows.getItemCount() == 2);
            applicantRows.setSelected(0);
            applicants.onMenuSelect("接收");
            w.waitForRecv("1107 s:28 i:7201");
            w.waitFor(() -> applicantRows.getItemCount() == 1);
        } finally {
            w.stop();
        }
    }
}
