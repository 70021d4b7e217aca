package game.work.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;

import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;
import pmsj2.work.main.uc.R;
import stubserver.StubServer;

/**
 * A job test's start: the game server stand-in, MyMidlet, and the world entered as a user enters
 * it (the server list, the first server, the role in the first slot, 进入游戏) on map 1 of
 * doc/world.script, with the NPC 9001 in view. The job's own script (doc/JOB.script) is read after
 * the world's lines. The game loop's part (received packets, the panels' tick) is done by pass().
 * Tests using it run under ShimRunner.
 */
final class World {
    /** The login, the role list with one role, the world entry and its map image. */
    private static final String ENTRY = "on 1077\nsend 1077 str:sid1 str:1 b:2 str:One str:s1 b:1 b:1 str:Two str:s2 b:2 b:1\n"
            + "on 1051\nsend 1051 b:1 b:0 i:7001 i:100000 str:Li i:3 i:0 i:0\n"
            + "on 1080 s:0\nsend 1080 s:0 i:7001 i:100000 i:0 i:0 i:1 i:1 str:Village b:0 b:20 b:20 b:10 b:10 b:6 i:19 b:3 str:Li\n"
            + "send 1005 i:9001 i:100000 b:1 b:13 b:2 b:7 b:6 str:\"村长\" b:8 str:\"对话\"\n"
            + "on 1502 b:0\nsend 1502 b:0 i:8022010 bytes:";

    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final StubServer server;
    final MyMidlet activity;

    private World(String scripts) throws IOException {
        server = new StubServer(scripts, 0, new PrintStream(printed, true, "UTF-8"));
        System.setProperty(GameHost.SERVER_PROPERTY, "127.0.0.1:" + server.start());
        activity = Robolectric.buildActivity(MyMidlet.class).setup().get();
    }

    /** Signs in and waits for the server list (panel 10); the scripts are read after ENTRY. */
    static World start(File dir, String... scripts) throws Exception {
        File entry = new File(dir, "entry.script");
        StringBuilder image = new StringBuilder(ENTRY);
        // the image of the map's sand patch, which ships with no file, is sent as 1502/0
        for (byte b : Files.readAllBytes(new File("src/main/assets/res/images/png/8002010.png").toPath())) {
            image.append(String.format("%02x", b));
        }
        Files.write(entry.toPath(), image.append('\n').toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder all = new StringBuilder(entry.getPath());
        for (String s : scripts) {
            all.append(',').append(s);
        }
        World world = new World(all.toString());
        world.waitFor(() -> UiManager.getInstance().findByCode(10) != null);
        return world;
    }

    /** start(), then the first server, the role in the first slot, and the world loaded. */
    static World enter(File dir, String... scripts) throws Exception {
        World world = start(dir, scripts);
        GridWidget list = (GridWidget) UiManager.getInstance().findByCode(10).findCtrl(10016);
        tap(list.posX + 10, list.posY + 10);
        world.waitFor(() -> UiManager.getInstance().findByCode(14) != null);
        world.tapCtrl(UiManager.getInstance().findByCode(14).findCtrl(14002));
        world.waitFor(() -> PlayerActor.getInstance() != null && TileMap.getInstance().isAllLoaded()
                && UiManager.getInstance().findByCode(3) != null);
        return world;
    }

    /** What the server stand-in printed: every packet both ways ("c1 recv 1077 ..."). */
    String log() throws IOException {
        return printed.toString("UTF-8");
    }

    /** Passes until the server has received a packet whose printed line begins so. */
    void waitForRecv(String packet) throws Exception {
        waitFor(() -> log().contains(" recv " + packet));
    }

    /** Passes until the condition holds, for at most 5 s; throws if it never does. */
    void waitFor(Condition c) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (c.holds()) {
                return;
            }
            pass();
        }
        throw new AssertionError("not reached in 5 s; server: " + log());
    }

    /** Chooses an item of the world's menus, as the menu hands its name to the world. */
    void menu(String name) throws Exception {
        WorldScreen.getInstance().onMenuSelect(name);
        pass();
    }

    /** Taps the middle of a control. */
    void tapCtrl(UiComponent c) throws InterruptedException {
        tap(c.posX + c.width / 2, c.posY + c.height / 2);
        pass();
    }

    void stop() throws IOException {
        server.stop();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Taps the screen at x, y as the game loop hands a touch to the panels. */
    static void tap(int x, int y) {
        UiManager.getInstance().handlePointerPressed(x, y);
        UiManager.getInstance().handlePointerReleased(x, y);
    }

    /** Lets 50 ms pass, then does the game loop's part: received packets, the panels' tick. */
    static void pass() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        GameCore.getInstance().drainPending();
        UiManager.getInstance().update();
    }

    /** Puts text into the input dialog that shows (MyMidlet.showDialog) and presses its ok. */
    static void type(MyMidlet activity, String text) {
        Activity dialog = activity;
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null && started.getComponent().getClassName().equals(EditActivity.class.getName())) {
            dialog = Robolectric.buildActivity(EditActivity.class, started).setup().get();
        }
        EditText input = dialog.findViewById(R.id.input);
        if (input == null) {
            throw new IllegalStateException("type: no input dialog is showing");
        }
        input.setText(text);
        dialog.findViewById(R.id.ok).performClick();
    }

    /** The open panel of that code, waited for. */
    CtrlContainer panel(int code) throws Exception {
        waitFor(() -> UiManager.getInstance().findByCode(code) != null);
        return UiManager.getInstance().findByCode(code);
    }
}
