package game.work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import game.work.skill.Actor;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DungeonsJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static void idle(World w) throws Exception {
        w.waitFor(() -> !GameScreen.loading && !GameScreen.waitingNetwork);
    }

    /** Taps 村长 and, in his dialog, the option at that row (0 the first): a first tap selects it. */
    private static void choose(World w, int row) throws Exception {
        TileMap map = TileMap.getInstance();
        Actor npc = map.getTileObject(9001);
        w.tap(npc.worldX - map.camX, npc.worldY - map.camY - 10);
        ItemList options = (ItemList) w.panel(6).findCtrl(6006);
        w.waitFor(() -> options.getItemCount() == 8);
        idle(w);
        int y = options.posY + 14 + 28 * row;
        if (options.getSelected() != row) {
            w.tap(options.posX + 20, y);
            w.waitFor(() -> options.getSelected() == row);
        }
        w.tap(options.posX + 20, y);
    }

    @Test
    public void aDungeonIsListedAChallengeAndABracketShownAndADungeonEntered() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/dungeons.script");
        try {
            UiManager ui = UiManager.getInstance();
            // 副本 opens the dungeon panel, which asks for its header and both lists
            w.menu("副本");
            CtrlContainer dungeons = w.panel(396);
            w.waitForRecv("1153 b:15 b:0 b:8\n");
            idle(w);
            // the shown list's dungeon tapped, 进度查询: the progress window lists its two members
            ItemList shown = (ItemList) dungeons.findCtrl(34006);
            w.waitFor(() -> shown.getItemCount() == 1);
            w.tap(shown.posX + 20, shown.posY + 14);
            UiComponent query = w.panel(28).findCtrl(28001);
            w.tap(query.posX + query.width / 2, query.posY + 12);
            w.waitForRecv("1153 b:3 i:1\n");
            CtrlContainer progress = w.panel(397);
            w.waitFor(() -> ((ItemList) progress.findCtrl(333004)).getItemCount() == 2);
            ui.closePanel(397);
            ui.closePanel(396);
            idle(w);

            // 封魔榜, a boss's 查看目标: its page's location box holds its four rows (the last, the
            // map and cell that 寻路 goes by) above the list's header
            choose(w, 3);
            ItemList bosses = (ItemList) w.panel(332).findCtrl(301002);
            w.waitFor(() -> bosses.getItemCount() == 2);
            idle(w);
            w.tap(bosses.posX + 20, bosses.posY + 14);
            UiComponent target = w.panel(28).findCtrl(28001);
            w.tap(target.posX + target.width / 2, target.posY + 12);
            w.waitForRecv("1072 b:1 i:11\n");
            CtrlContainer boss = w.panel(333);
            ItemList where = (ItemList) boss.findCtrl(333002);
            w.waitFor(() -> where.getItemCount() == 4);
            assertTrue(where.getContentHeight() <= where.height - 6);
            assertTrue(where.getBottomBound() <= boss.findCtrl(333003).posY);
            ui.closePanel(333);
            ui.closePanel(332);
            idle(w);

            // 星宫挑战: the challenge screen asks for its rows and lists them
            choose(w, 4);
            w.waitForRecv("1050 b:30 i:9001 i:1 i:362\n");
            ItemList rows = (ItemList) w.panel(362).findCtrl(335002);
            w.waitFor(() -> rows.getItemCount() == 3);
            ui.closePanel(362);
            idle(w);
            // 比武擂台: the bracket shows its cells; 观战 on a fighting one asks to watch it
            choose(w, 5);
            w.waitForRecv("1519 b:2\n");
            CtrlContainer bracket = w.panel(401);
            UiLabel cell = (UiLabel) bracket.findCtrl(401002);
            w.waitFor(() -> cell.isVisible() && "王五".equals(cell.getText()) && !bracket.findCtrl(401015).isVisible());
            w.tapCtrl(cell);
            UiComponent watch = w.panel(28).findCtrl(28001);
            w.tap(watch.posX + watch.width / 2, watch.posY + 12);
            w.waitForRecv("1040 b:6 i:2\n");
            w.panel(9);
            ui.closePanel(9);
            ui.closePanel(401);
            idle(w);

            // 对阵表: a row a pair of the first round, then the two second-round teams whose
            // partners' matches are still to play
            choose(w, 7);
            ItemList teams = (ItemList) w.panel(403).findCtrl(301002);
            w.waitFor(() -> teams.getItemCount() == 6);
            ui.closePanel(403);
            idle(w);

            // 村长's first option, 进入狼窝: the dungeon's map (flag 4096), where the player leads
            choose(w, 0);
            w.waitForRecv("2032 b:1 b:101");
            w.waitFor(() -> TileMap.getInstance().getStartX() == 2 && TileMap.getInstance().hasMapFlag(4096)
                    && PlayerActor.getInstance().isTeamLeader() && TileMap.getInstance().getTileObject(9003) != null);
            assertTrue(w.log().contains("recv 2032 b:1 b:101"));
            assertEquals(2, TileMap.getInstance().getStartX());
        } finally {
            w.stop();
        }
    }
}
