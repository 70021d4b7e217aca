package game.work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.UiManager;
import stubserver.StubServer;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyMidletTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void startSignsInSendsTheLoginPacketAndShowsTheServerList() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        File script = dir.newFile("script");
        Files.write(script.toPath(), "on 1077\nsend 1077 str:sid1 str:1 b:2 str:One str:s1 b:1 b:1 str:Two str:s2 b:2 b:1\n"
                .getBytes(StandardCharsets.UTF_8));
        StubServer server = new StubServer(script, 0, new PrintStream(printed, true, "UTF-8"));
        System.setProperty(GameHost.SERVER_PROPERTY, "127.0.0.1:" + server.start());
        try {
            Robolectric.buildActivity(MyMidlet.class).setup();
            String log = "";
            for (int i = 0; i < 100 && !log.contains(" recv "); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                log = printed.toString("UTF-8");
            }
            // protocol 2000, client type 53, 0, the SDK's session id, token "1", the channel,
            // 0 = signed in with a UC account
            assertTrue(log, Pattern.compile("c1 recv 1077 s:2000 b:53 b:0 str:\"sid\\d+\" str:\"1\" s:"
                    + GameConstants.channelId + " b:0\n").matcher(log).find());
            // the answer, the server list, reaches the server select panel (10): a name and a
            // status a row (the game loop's draining is done here)
            CtrlContainer panel = null;
            for (int i = 0; i < 100 && panel == null; i++) {
                Thread.sleep(50);
                GameCore.getInstance().drainPending();
                panel = UiManager.getInstance().findByCode(10);
            }
            GridWidget list = (GridWidget) panel.findCtrl(10016);
            assertEquals("One", list.getCell(0).getText());
            assertEquals("Two", list.getCell(2).getText());
        } finally {
            server.stop();
        }
    }
}
