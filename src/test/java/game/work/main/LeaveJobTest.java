package game.work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiManager;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class LeaveJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void leaveToTheSignInAndTheCharacterScreen() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/leave.script");
        try {
            UiManager ui = UiManager.getInstance();
            // the services' 退出游戏: 1054/8 and the server's text on EnterGameScreen, no wait left
            w.menu("系统设置");
            CtrlContainer services = w.panel(95);
            w.tapCtrl(services.findCtrl(95011));
            w.waitForRecv("1054 b:8");
            CtrlContainer leave = w.panel(395);
            w.waitFor(() -> ((ItemList) leave.findCtrl(395001)).getItemCount() > 0);
            w.waitFor(() -> !GameScreen.loading && !GameScreen.waitingNetwork);

            // 自动挂机 goes out and closes the page
            w.tapCtrl(leave.findCtrl(395003));
            w.waitForRecv("1010 s:280");
            w.waitFor(() -> ui.findByCode(395) == null);

            // 退出游戏: 1003/0, the session ends and the sign-in brings the server list back; the
            // role list then holds the role
            w.tapCtrl(services.findCtrl(95011));
            CtrlContainer again = w.panel(395);
            w.waitFor(() -> !GameScreen.waitingNetwork);
            w.tapCtrl(again.findCtrl(395004));
            w.waitForRecv("1003 i:0");
            // the client gives the session up after its own 30 s network timeout (each channel
            // that closes signs in again)
            w.pass(25000);
            w.waitFor(() -> w.log().split(" recv 1077 ").length >= 3 && ui.findByCode(10) != null);
            assertTrue(ui.findByCode(3) == null);
        } finally {
            w.stop();
        }
    }
}
