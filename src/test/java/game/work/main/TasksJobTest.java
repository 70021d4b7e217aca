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

import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.TaskListScreen;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TasksJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Focuses the NPC and presses 操作, as a tap on it does: its dialog (6) opens. */
    private static CtrlContainer talkTo(World w, int npc) throws Exception {
        TileMap.getInstance().setFocus(TileMap.getInstance().getTileObject(npc));
        WorldScreen.getInstance().onAction(GameConstants.keyCodes[6]);
        CtrlContainer dialog = w.panel(6);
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
            w.waitForRecv("2031 i:0 i:9001 ");
            assertEquals(2, ((ItemList) dialog.findCtrl(6006)).getItemCount());
            // the task chosen: its page offers it, and 接受 sends the task and the NPC
            w.tapCtrl(dialog.findCtrl(6007));
            w.waitForRecv("1403 b:11 i:501 i:9001\n");
            w.tapCtrl(w.panel(74).findCtrl(74005));
            w.waitForRecv("1403 b:8 i:9001 i:501\n");

            // 任务 opens the task tabs; the task list asks for its groups and shows the task
            w.menu(GameConstants.gameMenuNames[0]);
            w.waitFor(() -> PetRegistry.tasksByGroup[0].size() == 1);
            TaskListScreen list = (TaskListScreen) w.panel(33).findCtrl(34000);
            ItemList rows = (ItemList) list.findCtrl(34003);
            assertEquals(7, rows.getItemCount());
            // its row (under the group's header) chosen, 提交任务 travels to map 2
            World.tap(rows.posX + 20, rows.posY + 3 + 28 + 14);
            World.pass();
            list.onMenuSelect("提交任务");
            w.waitForRecv("1145 b:0 i:2 b:12 b:8 i:0\n");
            w.waitFor(() -> TileMap.getInstance().getStartX() == 2 && TileMap.getInstance().getTileObject(9002) != null);
            assertNull(ui.findByCode(33));
            assertEquals(12, PlayerActor.getInstance().tileX);

            // the 猎户 takes it: its page offers rewards and two to choose from
            w.tapCtrl(talkTo(w, 9002).findCtrl(6007));
            w.waitForRecv("1403 b:11 i:501 i:9002\n");
            CtrlContainer page = w.panel(74);
            assertNull(ui.findByCode(50));
            // 领取奖励 with none chosen is refused
            w.tapCtrl(page.findCtrl(74006));
            assertNotNull(ui.findByCode(50));
            assertFalse(w.log().contains("recv 1403 b:16"));
            w.waitFor(() -> ui.findByCode(50) == null);
            // the second chosen, it is handed in
            GridWidget choices = (GridWidget) page.findCtrl(74004);
            choices.setRow(1);
            page.onMenuSelect("选择");
            w.tapCtrl(page.findCtrl(74006));
            w.waitForRecv("1403 b:16 i:501 i:1 i:9002 i:0\n");
        } finally {
            w.stop();
        }
    }
}
