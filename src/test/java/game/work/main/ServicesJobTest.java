package game.work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.net.PrefsHelper;
import game.work.skill.MapView;
import game.work.skill.PlayerActor;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.UiManager;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicesJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void servicesSettingsHotkeysMapsAndRoutes() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/services.script");
        try {
            // 系统设置 opens the services, which ask for the notices; 联系GM sends the typed text
            w.menu("系统设置");
            CtrlContainer services = w.panel(95);
            w.waitForRecv("1059 b:0");
            w.tapCtrl(services.findCtrl(95009));
            w.tapCtrl(w.panel(1).findCtrl(1003));
            w.type("你好");
            w.tapCtrl(w.panel(1).findCtrl(1004));
            w.waitForRecv("2011 str:\"你好\"");
            w.panel(50);
            UiManager.getInstance().closePanel(50);

            // 游戏设置: 游戏帮助 turned off goes to the server (1167/2) and is saved on leaving
            w.tapCtrl(services.findCtrl(95010));
            tapRow(w, (ItemList) w.panel(23).findCtrl(23003), 4);
            w.panel(28).onMenuSelect("[关]");
            w.waitForRecv("1167 b:2 b:0");
            // a tap 20 px from the right and 15 px from the bottom leaves the settings, which
            // saves them
            w.tap(GameScreen.screenWidth - 20, GameScreen.screenHeight - 15);
            w.waitFor(() -> UiManager.getInstance().findByCode(23) == null);
            // KEY_SYSTEM is split on "|"; the fourth field holds 游戏帮助
            assertEquals("false", PrefsHelper.readValue("KEY_SYSTEM").split("\\|")[3]);
            // set to true first, so a false after loading can only come from the saved value
            SavedSettings.autoSaveEnabled = true;
            SavedSettings.loadSettings();
            assertFalse(SavedSettings.autoSaveEnabled);

            // 金创药 put on the second key: the server's answer puts it on the bar, and the key uses it
            UiManager.getInstance().closePanel(95);
            // the panel is refreshed so its list holds rows before one is tapped
            UiManager.getInstance().getPanel(314).refreshView();
            tapRow(w, (ItemList) w.panel(314).findCtrl(314004), 1);
            w.panel(28).onMenuSelect("设置");
            ListBox tabs = (ListBox) w.panel(313).findCtrl(313001);
            w.tap(tabs.posX + tabs.width / 2, tabs.posY + tabs.height / 2);
            tapRow(w, (ItemList) w.panel(313).findCtrl(313002), 0);
            w.panel(28).onMenuSelect("设置");
            w.waitForRecv("1523 b:3 i:1300000001 b:1");
            w.waitFor(() -> "金创药".equals(RewardCalendar.getCalendar((byte)0).getEntry(1).label));
            UiManager.getInstance().closePanel(314);
            w.key(GameConstants.keyCodes[11]);
            w.waitForRecv("1009 s:4 i:501");

            // 世界地图 sends the size of res/mapworld.o; the answer opens the regions of the file
            w.menu("世界地图");
            w.waitForRecv("1010 s:11 i:41");
            // the regions exist once control 2 of panel 45 is there
            w.waitFor(() -> w.panel(45).findCtrl(2) != null);
            UiManager.getInstance().closePanel(45);

            // 周围NPC lists the places the server told (1145/1); one on another map asks for the
            // road (1145/0), and the player walks its first step
            w.menu("周围NPC");
            assertEquals(3, MapView.mapObjects.size());
            ItemList places = (ItemList) w.panel(300).findCtrl(313002);
            tapRow(w, places, 2);
            // the first tap selects the row, the second chooses it
            tapRow(w, places, 2);
            w.waitForRecv("1145 b:0 i:2 b:5 b:5");
            // the player stands on the road's first tile, 3,10
            w.waitFor(() -> PlayerActor.getInstance().tileX == 3 && PlayerActor.getInstance().tileY == 10);
            assertNotNull(UiManager.getInstance().findByCode(3));
        } finally {
            w.stop();
        }
    }

    /** Taps a row of a list, each GameConstants.itemHeight high. */
    private static void tapRow(World w, ItemList list, int row) throws InterruptedException {
        // The tap lands in the middle of the row, x at half the list's width.
        w.tap(list.posX + list.width / 2, list.posY + GameConstants.itemHeight * row + GameConstants.itemHeight / 2);
    }
}
