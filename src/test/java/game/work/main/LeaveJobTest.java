package game.work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiManager;

/**
 * This builds World directly, with no temporary folder, and drops the server's output.
 */
@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class LeaveJobTest {
    @Test
    public void leaveToTheSignInAndTheCharacterScreen() throws Exception {
        // the world's files first, as the README's leave row plays them: the first sign-in's role
        // list is the world's empty one, so world.steps creates the role under the typed name
        World w = new World("doc/world.script,doc/leave.script", OutputStream.nullOutputStream());
        try {
            for (String line : Files.readAllLines(Paths.get("doc/world.steps"), StandardCharsets.UTF_8)) {
                // Only wait, tap and type lines starting the line are replayed. key, shot and '#'
                // lines are skipped.
                if (line.matches("(wait|tap|type) .*")) {
                    GameHost.step(w, line);
                }
            }
            // world.steps ends with the role created under 李四.
            w.waitForRecv("1080 s:2 str:\"李四\"");
            // No load or network wait may be left before the menu is used.
            w.waitFor(() -> !GameScreen.loading && !GameScreen.waitingNetwork);
            UiManager ui = UiManager.getInstance();
            // the services' 退出游戏: 1054/8 and the server's text on EnterGameScreen, no wait left
            w.menu("系统设置");
            CtrlContainer services = w.panel(95);
            w.tapCtrl(services.findCtrl(95011));
            w.waitForRecv("1054 b:8");
            CtrlContainer leave = w.panel(395);
            w.waitFor(() -> ((ItemList) leave.findCtrl(395001)).getItemCount() > 0);
            w.waitFor(() -> !GameScreen.loading && !GameScreen.waitingNetwork);

            // 补充祈福: 1054/4, the server's message (2005) over the page; a tap puts it away
            w.tapCtrl(leave.findCtrl(395002));
            w.waitForRecv("1054 b:4");
            w.tapCtrl(w.panel(50));
            // Both must hold: the line is gone and the page (395) is still open.
            w.waitFor(() -> ui.findByCode(50) == null && ui.findByCode(395) != null);

            // 自动挂机 goes out and closes the page
            w.tapCtrl(leave.findCtrl(395003));
            w.waitForRecv("1010 s:280");
            w.waitFor(() -> ui.findByCode(395) == null);

            // 退出游戏: 1003/0, the session ends and the sign-in brings the server list back; the
            // role list then holds the role
            w.tapCtrl(services.findCtrl(95011));
            CtrlContainer again = w.panel(395);
            w.waitFor(() -> ((ItemList) again.findCtrl(395001)).getItemCount() > 0
                    && !GameScreen.loading && !GameScreen.waitingNetwork);
            w.tapCtrl(again.findCtrl(395004));
            w.waitForRecv("1003 i:0");
            // the server ends the session (leave.script closes the connection): back to the sign-in
            w.waitFor(() -> w.log().split(" recv 1077 ").length >= 3 && ui.findByCode(10) != null);
            // The world screen (3) is gone.
            assertTrue(ui.findByCode(3) == null);

            // the first server again, and the back key on the character screen: 1003/0 once more
            // and the sign-in brings the server list back
            int logins = w.log().split(" recv 1077 ").length;
            w.waitFor(() -> ((GridWidget) ui.findByCode(10).findCtrl(10016)).getCell(0) != null);
            GridWidget list = (GridWidget) ui.findByCode(10).findCtrl(10016);
            w.tap(list.posX + 10, list.posY + 10);
            w.panel(14);
            w.key(KeyEvent.KEYCODE_BACK);
            // Three pieces means two 1003/0 sends so far.
            w.waitFor(() -> w.log().split(" recv 1003 ").length == 3);
            w.waitFor(() -> w.log().split(" recv 1077 ").length > logins && ui.findByCode(10) != null);
            assertTrue(ui.findByCode(14) == null);
        } finally {
            w.stop();
        }
    }
}
