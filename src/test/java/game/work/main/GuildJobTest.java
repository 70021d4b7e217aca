package game.work.main;

import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import game.work.skill.Turret;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiManager;

/** The guild as guild.steps plays it, tap by tap (the same screen places). */
@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class GuildJobTest {
    /**
     * JUnit gives each run a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void guildsListedAppliedCreatedRunLeftAndAnInvitationAccepted() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/guild.script");
        try {
            // 菜单, 帮派 with no guild: the guilds (1136) and the first one's details; apply to 逍遥阁
            tapAll(w, 22, 620, 80, 385);
            ItemList guilds = (ItemList) w.panel(306).findCtrl(94003);
            w.waitFor(() -> guilds.getItemCount() == 3);
            // The first guild's details (id 501) are asked for without a tap.
            w.waitForRecv("1107 s:11 i:501");
            // These two taps are the application to 逍遥阁, whose id is 503 as the 1107/27 shows.
            tapAll(w, 180, 290, 112, 312);
            w.waitForRecv("1107 s:27 i:503");
            // The answer's line (panel 50) has to go before the next taps reach the screen.
            closeLine(w);
            tapAll(w, 338, 620, 338, 620);

            // the NPC's 创建帮派 with a name: the player leads 青龙会, its window opens
            TileMap map = TileMap.getInstance();
            Turret npc = map.getTileObject(9001);
            w.tap(npc.worldX - map.camX, npc.worldY - map.camY - 10);
            // Only the window's presence matters here, and the panel returned is unused.
            w.panel(6);
            tapAll(w, 180, 357);
            w.type("青龙会");
            tapAll(w, 180, 383, 180, 383);
            w.panel(318);
            // Group type 1000 is the leader here. Later 200 is a plain member and 0 is no guild.
            w.waitFor(() -> PlayerActor.getInstance().getGroupType() == 1000);

            // 成员管理: 吴九, 开除, 确定: 1107/4, and the answer (1107/3) takes him off the list
            tapAll(w, 142, 409);
            ItemList members = (ItemList) w.panel(315).findCtrl(301002);
            w.waitFor(() -> members.getItemCount() == 3);
            tapAll(w, 180, 269, 88, 366, 100, 361);
            // 7103 is 吴九's id.
            w.waitForRecv("1107 s:4 b:0 b:7 i:7103");
            w.waitFor(() -> members.getItemCount() == 2);
            // (the list asks its page again, and taps wait for the stand-in's answer)
            w.waitFor(() -> members.getItemCount() == 3);
            tapAll(w, 338, 620);

            // 申请人员: 郑十, 接收: 1107/28, and the answer (1140/2) takes him off
            tapAll(w, 218, 409);
            ItemList applicants = (ItemList) w.panel(316).findCtrl(301002);
            w.waitFor(() -> applicants.getItemCount() == 2);
            // This is the same pattern as the members list: first one less, then the page asked
            // again.
            tapAll(w, 180, 213, 88, 256);
            w.waitForRecv("1107 s:28 i:7201");
            w.waitFor(() -> applicants.getItemCount() == 1);
            w.waitFor(() -> applicants.getItemCount() == 2);
            tapAll(w, 338, 620);

            // 招收成员: 王五 (in no guild), 邀请入帮: 1107/29 with his id
            tapAll(w, 66, 409, 100, 255, 107, 298);
            w.waitForRecv("1107 s:29 i:7002");
            closeLine(w);

            // 修改宗旨: the new motto goes out (1107/31)
            tapAll(w, 294, 409);
            // 1003 is the motto's field, and type fills the input dialog it opens.
            w.tapCtrl(w.panel(1).findCtrl(1003));
            w.type("同心协力，共创辉煌。");
            tapAll(w, 100, 361);
            w.waitForRecv("1107 s:31 str:\"同心协力，共创辉煌。\"");

            // 成员管理, 周八, 禅位, 确定: 1107/16; the player is a plain member, the window closes
            tapAll(w, 142, 409);
            ItemList again = (ItemList) w.panel(315).findCtrl(301002);
            w.waitFor(() -> again.getItemCount() == 3);
            tapAll(w, 180, 241, 88, 365, 100, 361);
            w.waitForRecv("1107 s:16 i:7102");
            // Both conditions must hold, because the demotion and the window closing come
            // together.
            w.waitFor(() -> PlayerActor.getInstance().getGroupType() == 200 && UiManager.getInstance().findByCode(318) == null);
            closeLine(w);

            // 菜单, 帮派 in a guild: its window; 脱离帮派, 确定: 1107/3, and the player is in none
            tapAll(w, 22, 620, 80, 385);
            w.waitForRecv("1107 s:11 i:0");
            w.panel(318);
            // As a plain member, the place the leader's 申请人员 took (218, 409) holds 脱离帮派.
            tapAll(w, 218, 409, 100, 361);
            w.waitFor(() -> PlayerActor.getInstance().getGroupType() == 0);
            closeLine(w);
            tapAll(w, 338, 620, 338, 620);

            // the invitations (1107/29 pushed): 返回 refuses 天剑盟's, 确定 accepts 逍遥阁's
            w.panel(1);
            tapAll(w, 240, 361);
            w.waitForRecv("1107 s:25 i:502");
            closeLine(w);
            w.panel(1);
            tapAll(w, 100, 361);
            w.waitForRecv("1107 s:30 i:503");
            w.waitFor(() -> PlayerActor.getInstance().getGroupType() == 200);
            // The refused guild 502 must never have been accepted.
            assertFalse(w.log().contains("recv 1107 s:30 i:502"));
        } finally {
            w.stop();
        }
    }

    /** Taps each x, y in turn, half a second apart, as guild.steps does. */
    private static void tapAll(World w, int... xy) throws Exception {
        // xy must hold pairs. An odd count throws on the last x.
        for (int i = 0; i < xy.length; i += 2) {
            // The pause comes before every tap, the first included.
            w.pass(500);
            w.tap(xy[i], xy[i + 1]);
        }
    }

    /** Taps the server's line (the chat panel 50) away. */
    private static void closeLine(World w) throws Exception {
        w.tapCtrl(w.panel(50));
        w.waitFor(() -> UiManager.getInstance().findByCode(50) == null);
    }
}
