package game.work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import game.work.skill.Actor;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.OptionPopup;
import pmsj.work.ui2.TaskListScreen;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TasksJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Taps the control once the game takes input again (no request waiting for its answer). */
    private static void tap(World w, UiComponent c) throws Exception {
        // Waiting first keeps the tap from landing while a map loads or a request awaits its
        // answer. waitFor throws after 30 s if either flag stays set.
        w.waitFor(() -> !GameScreen.loading && !GameScreen.waitingNetwork);
        w.tapCtrl(c);
    }

    /**
     * Taps the NPC until 2031 has gone out (a first tap right after a walk can go to the walk),
     * then waits for its dialog (6) with a task under it.
     */
    private static CtrlContainer talkTo(World w, int npc) throws Exception {
        // The trailing space stops NPC 9001 from also matching a longer id that begins with the
        // same digits, such as i:90010.
        String sent = "2031 i:0 i:" + npc + " ";
        // The -1 limit keeps trailing empty strings, so the count is always occurrences + 1, even
        // when the log ends with sent. Two sends give 3, and any new send raises it.
        int before = w.log().split(sent, -1).length;
        w.waitFor(() -> {
            TileMap map = TileMap.getInstance();
            Actor actor = map.getTileObject(npc);
            if (actor != null && !GameScreen.loading && !GameScreen.waitingNetwork) {
                // The target is recomputed on every poll from the actor's world position minus the
                // camera, since the camera can move during a walk. The tap lands 10 px above the
                // actor's anchor, and it repeats every 50 ms until the log grows.
                w.tap(actor.worldX - map.camX, actor.worldY - map.camY - 10);
            }
            return w.log().split(sent, -1).length > before;
        });
        CtrlContainer dialog = w.panel(6);
        // Exactly one task row must be under the dialog before its controls are used.
        w.waitFor(() -> ((ItemList) dialog.findCtrl(6007)).getItemCount() == 1);
        return dialog;
    }

    @Test
    public void aTaskIsAcceptedListedTravelledToAndHandedIn() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/tasks.script");
        try {
            UiManager ui = UiManager.getInstance();
            // 村长's dialog: its text and two options, and under them the task it gives
            CtrlContainer dialog = talkTo(w, 9001);
            assertEquals(2, ((ItemList) dialog.findCtrl(6006)).getItemCount());
            // the task chosen (a first tap selects it): its page offers it, and 接受 sends the
            // task and the NPC
            tap(w, dialog.findCtrl(6007));
            // The first tap only selects the row and the second opens its page, so neither may be
            // dropped.
            tap(w, dialog.findCtrl(6007));
            w.waitForRecv("1403 b:11 i:501 i:9001\n");
            tap(w, w.panel(74).findCtrl(74005));
            w.waitForRecv("1403 b:8 i:9001 i:501\n");
            // its notice, closed by a tap
            w.panel(9);
            tap(w, ui.findByCode(9));
            w.waitFor(() -> ui.findByCode(9) == null);

            // 任务 opens the task tabs; the task list asks for its groups and shows the task
            w.menu(GameConstants.gameMenuNames[0]);
            // The accepted task must be in group 0 before the list is read, or the row count below
            // would be wrong.
            w.waitFor(() -> PetRegistry.tasksByGroup[0].size() == 1);
            TaskListScreen list = (TaskListScreen) w.panel(33).findCtrl(34000);
            ItemList rows = (ItemList) list.findCtrl(34003);
            w.waitFor(() -> rows.getItemCount() == 7);
            // its row (under the group's header) chosen once the lists are in, 提交任务 travels
            // to map 2
            w.waitFor(() -> !GameScreen.loading && !GameScreen.waitingNetwork);
            // The y value is the list top, plus its 3 px inset, plus one 28 px row for the group
            // header, plus 14 for the middle of the next row. It assumes 28 px rows.
            w.tap(rows.posX + 20, rows.posY + 3 + 28 + 14);
            ((OptionPopup) w.panel(28)).onMenuSelect("提交任务");
            w.waitForRecv("1145 b:0 i:2 b:12 b:8 i:0\n");
            // Choosing 提交任务 has closed the task list (33).
            assertNull(ui.findByCode(33));
            // the road's first step is the gate on map 1; once the server has taken the player to
            // map 2, the player walks on to the place
            w.waitFor(() -> TileMap.getInstance().getStartX() == 2
                    && PlayerActor.getInstance().tileX == 12 && PlayerActor.getInstance().tileY == 8);

            // the 猎户 takes it: its page offers rewards and two to choose from
            tap(w, talkTo(w, 9002).findCtrl(6007));
            w.waitForRecv("1403 b:11 i:501 i:9002\n");
            CtrlContainer page = w.panel(74);
            // No 50 is open yet, so the one asserted below comes from 领取奖励.
            assertNull(ui.findByCode(50));
            // 领取奖励 with none chosen is refused
            tap(w, page.findCtrl(74006));
            // This is checked right after the tap with no wait: the refusal is shown locally and
            // nothing reaches the server.
            assertNotNull(ui.findByCode(50));
            assertFalse(w.log().contains("recv 1403 b:16"));
            w.waitFor(() -> ui.findByCode(50) == null);
            // the second chosen, it is handed in
            GridWidget choices = (GridWidget) page.findCtrl(74004);
            // Rows are zero-based, so 1 is the second choice.
            choices.setRow(1);
            page.onMenuSelect("选择");
            tap(w, page.findCtrl(74006));
            w.waitForRecv("1403 b:16 i:501 i:1 i:9002 i:0\n");
        } finally {
            // Stopping in finally halts the game thread and the server when an assertion fails
            // too.
            w.stop();
        }
    }
}
