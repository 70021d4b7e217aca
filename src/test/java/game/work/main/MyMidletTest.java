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
        World world = World.start(dir.getRoot());
        try {
            String log = world.log();
            // protocol 2000, client type 53, 0, the SDK's session id, token "1", the channel,
            // 0 = signed in with a UC account
            assertTrue(log, Pattern.compile("c1 recv 1077 s:2000 b:53 b:0 str:\"sid\\d+\" str:\"1\" s:"
                    + GameConstants.channelId + " b:0\n").matcher(log).find());
            // the answer, the server list, reaches the server select panel (10): a name and a
            // status a row (the game loop's draining and ticking are done here)
            UiManager ui = UiManager.getInstance();
            GridWidget list = (GridWidget) ui.findByCode(10).findCtrl(10016);
            // A row is two cells, name then status, so cell 2 is the second server's name. For
            // example, "One" is at cell 0 and "Two" at cell 2.
            world.waitFor(() -> list.getCell(2) != null);
            assertEquals("One", list.getCell(0).getText());
            assertEquals("Two", list.getCell(2).getText());

            // picking a server sends the account and token of the list and the server's address
            world.tap(list.posX + 10, list.posY + 10);
            CharSelectScreen roles = (CharSelectScreen) world.panel(14);
            assertTrue(world.log().contains("c1 recv 1051 str:\"sid1\" str:\"1\" str:\"s1\" i:1 b:1\n"));
            // the role list fills the first slot; entering with it sends its id
            world.tapCtrl(roles.findCtrl(14002));
            // All three conditions are needed: the world screen, the player and the whole map
            // loaded.
            world.waitFor(() -> UiManager.getInstance().findByCode(3) != null && PlayerActor.getInstance() != null
                    && TileMap.getInstance().isAllLoaded());
            assertTrue(world.log().contains("c1 recv 1080 s:0 i:7001\n"));
            // the world entry made the player, loaded map 1 (the image it lacked came as 1502/0),
            // put the player on the given cell, and the loading screen gave way to the world
            PlayerActor player = PlayerActor.getInstance();
            assertEquals(7001, player.getTypeId());
            // The loading screen (61) must be gone, with the world screen (3) up.
            world.waitFor(() -> ui.findByCode(3) != null && ui.findByCode(61) == null);
            assertEquals(1, TileMap.getInstance().getStartX());
            assertTrue(TileMap.getInstance().isAllLoaded());
            assertEquals(10, player.tileX);
            assertEquals(10, player.tileY);
        } finally {
            world.stop();
        }
    }
}
