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

/**
 * Native graphics are needed for w.shot to draw real pixels. The qualifiers give a 360x640
 * portrait mdpi screen, where 1 dp is 1 px, so the fixed tap offsets land where expected.
 */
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
        // w.stop runs in finally so a failed wait or assertion still ends the world before the
        // next test.
        try {
            UiManager ui = UiManager.getInstance();
            // The grid fills after the panel exists; tapping before its first cell is there would
            // hit nothing.
            w.waitFor(() -> ui.findByCode(10) != null && ((GridWidget) ui.findByCode(10).findCtrl(10016)).getCell(0) != null);
            // the first server: the role list; the device now keeps the account and the server
            GridWidget list = (GridWidget) ui.findByCode(10).findCtrl(10016);
            // 10 px into the grid is inside its first cell.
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
            // A pause lets frames draw before each shot; the other w.pass calls before w.shot do
            // the same.
            w.pass(500);
            w.shot(new File("target/account-menu.png"));
            // the text goes after its 3 s (a tap on the menu then would sign in); 版本更新 asks the
            // server (1504) and shows its answer
            w.waitFor(() -> ui.findByCode(50) == null);
            w.tapCtrl(menu.findCtrl(310015));
            CtrlContainer ask = w.panel(1);
            w.pass(300);
            w.shot(new File("target/account-update.png"));
            w.tapCtrl(ask.findCtrl(1005));
            // 开始游戏 shows the login panel; an empty account is refused
            w.tapCtrl(menu.findCtrl(310010));
            w.waitFor(() -> login.isVisible());
            w.tapCtrl(login.findCtrl(2015));
            // Typing nothing leaves the account field empty, which is the case being refused.
            w.type("");
            w.tapCtrl(login.findCtrl(2006));
            w.waitFor(() -> ui.findByCode(50) != null);
            w.pass(300);
            w.shot(new File("target/account-login.png"));
            // String.split gives one part more than there are separators, so 3 parts means exactly
            // two 1077 lines in the log so far.
            assertTrue(w.log().split(" recv 1077 ").length == 3);
            // 账号注册 (AccountPanel 114): two passwords that differ are refused
            w.waitFor(() -> ui.findByCode(50) == null);
            w.tapCtrl(login.findCtrl(2010));
            CtrlContainer form = w.panel(114);
            w.tapCtrl(form.findCtrl(114007));
            w.type("xyz");
            w.tapCtrl(form.findCtrl(114008));
            w.type("xyz123");
            w.tapCtrl(form.findCtrl(114011));
            w.type("xyz124");
            w.tapCtrl(form.findCtrl(114009));
            w.waitFor(() -> ui.findByCode(50) != null);
            w.pass(300);
            w.shot(new File("target/account-register.png"));
            // As before, the text is left to go before the next tap.
            w.waitFor(() -> ui.findByCode(50) == null);
            // Only the confirmation is retyped, now matching the password in 114008.
            w.tapCtrl(form.findCtrl(114011));
            w.type("xyz123");
            w.tapCtrl(form.findCtrl(114009));
            // the answer closes the form and fills the login panel; 密码修改 (1055/3) the same
            w.waitFor(() -> ui.findByCode(114) == null);
            w.tapCtrl(login.findCtrl(2028));
            CtrlContainer change = w.panel(114);
            // typed[i] goes into fields[i], so both arrays keep the same order and length 4, the
            // loop bound.
            String[] typed = {"xyz", "xyz123", "xyz456", "xyz456"};
            int[] fields = {114007, 114014, 114008, 114011};
            for (int i = 0; i < 4; i++) {
                w.tapCtrl(change.findCtrl(fields[i]));
                w.type(typed[i]);
            }
            w.shot(new File("target/account-password.png"));
            w.tapCtrl(change.findCtrl(114009));
            w.waitFor(() -> ui.findByCode(114) == null);
            // 游戏登录 with what the answer filled brings the server list
            w.tapCtrl(login.findCtrl(2006));
            // The sign-in carries the password set by the change (xyz456), not the registered one.
            w.waitForRecv("1077 s:2000 b:53 b:0 str:\"xyz\" str:\"xyz456\"");
            // The server list counts only once it is the top window and its grid has a row.
            w.waitFor(() -> ui.getTopWindow() == ui.findByCode(10)
                    && ((GridWidget) ui.findByCode(10).findCtrl(10016)).getCell(0) != null);
            w.pass(500);
            w.shot(new File("target/account-servers.png"));
        } finally {
            w.stop();
        }
    }
}
