package game.work.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Pattern;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import pmsj.work.tables.GameConstants;
import stubserver.StubServer;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyMidletTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void startSignsInAndSendsTheLoginPacketToTheServer() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        StubServer server = new StubServer(dir.newFile("script"), 0, new PrintStream(printed, true, "UTF-8"));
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
        } finally {
            server.stop();
        }
    }
}
