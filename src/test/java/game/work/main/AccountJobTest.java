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
    public void aRefusedReconnectLeavesTheMainMenuToSignInFrom() throws Exception {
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
            CtrlContainer login = (CtrlContainer) menu.findCtrl(2000);
            assertTrue(login.findCtrl(2006) != null);
            // the server refuses that sign-in with a text (2005): the wait ends, the menu stays
            w.waitFor(() -> w.log().contains(" sent 2005 "));
            w.waitFor(() -> ui.findByCode(50) != null && menu.findCtrl(310010).isVisible());
            w.pass(500);
            w.shot(new File("target/account-menu.png"));
            // a tap puts the text away; 开始游戏 shows the login panel; an empty account is refused
            w.tap(180, 560);
            w.waitFor(() -> ui.findByCode(50) == null);
            w.tapCtrl(menu.findCtrl(310010));
            w.waitFor(() -> login.isVisible());
            w.tapCtrl(login.findCtrl(2015));
            w.type("");
            w.tapCtrl(login.findCtrl(2006));
            w.waitFor(() -> ui.findByCode(50) != null);
            w.pass(300);
            w.shot(new File("target/account-login.png"));
            assertTrue(w.log().split(" recv 1077 ").length == 3);
            // a typed account signs in (the refusal goes after 1 s): its server list comes over the menu
            w.waitFor(() -> ui.findByCode(50) == null);
            w.tapCtrl(login.findCtrl(2015));
            w.type("abc");
            w.tapCtrl(login.findCtrl(2016));
            w.type("abc123");
            w.tapCtrl(login.findCtrl(2006));
            w.waitForRecv("1077 s:2000 b:53 b:0 str:\"abc\" str:\"abc123\"");
            w.waitFor(() -> ui.getTopWindow() == ui.findByCode(10)
                    && ((GridWidget) ui.findByCode(10).findCtrl(10016)).getCell(0) != null);
            w.pass(500);
            w.shot(new File("target/account-servers.png"));
        } finally {
            w.stop();
        }
    }
}
