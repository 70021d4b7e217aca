package game.work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.CharSelectScreen;
import stubserver.StubServer;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyMidletTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void startShowsTheServerListAndAPickedRoleEntersTheWorld() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        File script = dir.newFile("script");
        // the image of the map's sand patch, which ships with no file, is sent as 1502/0
        StringBuilder image = new StringBuilder();
        for (byte b : Files.readAllBytes(new File("src/main/assets/res/images/png/8002010.png").toPath())) {
            image.append(String.format("%02x", b));
        }
        Files.write(script.toPath(), ("on 1077\nsend 1077 str:sid1 str:1 b:2 str:One str:s1 b:1 b:1 str:Two str:s2 b:2 b:1\n"
                + "on 1051\nsend 1051 b:1 b:0 i:7001 i:100000 str:Li i:3 i:0 i:0\n"
                + "on 1080 s:0\nsend 1080 s:0 i:7001 i:100000 i:0 i:0 i:1 i:1 str:Village b:0 b:20 b:20 b:10 b:10 b:6 i:19 b:3 str:Li\n"
                + "on 1502 b:0\nsend 1502 b:0 i:8022010 bytes:" + image + "\n").getBytes(StandardCharsets.UTF_8));
        StubServer server = new StubServer(script.getPath(), 0, new PrintStream(printed, true, "UTF-8"));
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
            // status a row (the game loop's draining and ticking are done here)
            UiManager ui = UiManager.getInstance();
            CtrlContainer servers = null;
            for (int i = 0; i < 100 && servers == null; i++) {
                servers = ui.findByCode(10);
                pass();
            }
            GridWidget list = (GridWidget) servers.findCtrl(10016);
            assertEquals("One", list.getCell(0).getText());
            assertEquals("Two", list.getCell(2).getText());

            // picking a server sends the account and token of the list and the server's address
            tap(list.posX + 10, list.posY + 10);
            CharSelectScreen roles = null;
            for (int i = 0; i < 100 && roles == null; i++) {
                pass();
                roles = (CharSelectScreen) ui.findByCode(14);
            }
            assertTrue(printed.toString("UTF-8").contains("c1 recv 1051 str:\"sid1\" str:\"1\" str:\"s1\" i:1 b:1\n"));
            // the role list fills the first slot; entering with it sends its id
            UiComponent enter = roles.findCtrl(14002);
            tap(enter.posX + enter.width / 2, enter.posY + enter.height / 2);
            for (int i = 0; i < 100 && !(PlayerActor.getInstance() != null && TileMap.getInstance().isAllLoaded()); i++) {
                pass();
            }
            assertTrue(printed.toString("UTF-8").contains("c1 recv 1080 s:0 i:7001\n"));
            // the world entry made the player, opened the loading screen, loaded map 1 (the image
            // it lacked came as 1502/0) and put the player on the given cell
            PlayerActor player = PlayerActor.getInstance();
            assertEquals(7001, player.getTypeId());
            assertNotNull(ui.findByCode(61));
            assertEquals(1, TileMap.getInstance().getStartX());
            assertTrue(TileMap.getInstance().isAllLoaded());
            assertEquals(10, player.tileX);
            assertEquals(10, player.tileY);
        } finally {
            server.stop();
        }
    }

    /** Taps the screen at x, y as the game loop hands a touch to the panels. */
    private static void tap(int x, int y) {
        UiManager.getInstance().handlePointerPressed(x, y);
        UiManager.getInstance().handlePointerReleased(x, y);
    }

    /** Lets 50 ms pass, then does the game loop's part: received packets, the panels' tick. */
    private static void pass() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        GameCore.getInstance().drainPending();
        UiManager.getInstance().update();
    }
}
