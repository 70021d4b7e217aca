package game.work.main;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.UiManager;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class AccountJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void theMainMenuSignsInAgainAfterAReconnect() throws Exception {
        // account.script alone (World.start's own script answers every 1077 at once)
        World w = new World("doc/account.script", OutputStream.nullOutputStream());
        try {
            UiManager ui = UiManager.getInstance();
            w.waitFor(() -> ui.findByCode(10) != null && ((GridWidget) ui.findByCode(10).findCtrl(10016)).getCell(0) != null);
            // the first server: the role list; the device now keeps the account and the server
            GridWidget list = (GridWidget) ui.findByCode(10).findCtrl(10016);
            w.tap(list.posX + 10, list.posY + 10);
            w.panel(14);
            // Nothing in this build creates an HttpPoster (openChannels makes SocketConnections):
            // the test calls GameCore.loadPetState as HttpPoster's reconnect does. MainMenuScreen
            // opens with its login panel (page 2) and signs in with the kept account at once.
            GameCore.loadPetState();
            CtrlContainer menu = w.panel(310);
            assertTrue(((CtrlContainer) menu.findCtrl(2000)).findCtrl(2006) != null);
            w.waitFor(() -> w.log().split(" recv 1077 ").length == 3);
            w.pass(1000);
            w.shot(new File("target/account-menu.png"));
            // the server's answer (3 s late) brings the server list over the menu
            w.waitFor(() -> ui.getTopWindow() == ui.findByCode(10)
                    && ((GridWidget) ui.findByCode(10).findCtrl(10016)).getCell(0) != null);
            assertTrue(ui.findByCode(310) != null);
            w.pass(500);
            w.shot(new File("target/account-servers.png"));
        } finally {
            w.stop();
        }
    }
}
