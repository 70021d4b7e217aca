package game.work.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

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
 * The device's part, for the host (GameHost) and the job tests: the game server stand-in on
 * 127.0.0.1 with the given scripts, MyMidlet pointed at it (system property pmsj.server), a screen
 * bitmap behind the game surface so that the game thread starts and draws as on a device, and
 * touches, keys and typing into the input dialog. Tests using it run under ShimRunner.
 *
 * For a job test, enter() goes into the world as a user does (the server list, the first server,
 * the role in the first slot, 进入游戏) on map 1 with the NPC 9001 in view, from ENTRY; the job's
 * own script (doc/JOB.script) is read after it.
 */
final class World {
    static final String SERVER_PROPERTY = "pmsj.server";
    /** The login, the role list with one role, the world entry, the NPC and the map image. */
    private static final String ENTRY = "on 1077\nsend 1077 str:sid1 str:1 b:2 str:One str:s1 b:1 b:1 str:Two str:s2 b:2 b:1\n"
            + "on 1051\nsend 1051 b:1 b:0 i:7001 i:100000 str:Li i:3 i:0 i:0\n"
            + "on 1080 s:0\nsend 1080 s:0 i:7001 i:100000 i:0 i:0 i:1 i:1 str:Village b:0 b:20 b:20 b:10 b:10 b:6 i:19 b:3 str:Li\n"
            + "send 1005 i:9001 i:100000 b:1 b:13 b:2 b:7 b:6 str:\"村长\" b:8 str:\"对话\"\n"
            + "on 1502 b:0\nsend 1502 b:0 i:8022010 bytes:";

    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final StubServer server;
    final MyMidlet activity;
    private final Bitmap screen;
    private Bitmap shown;

    /** Starts the server on the scripts (comma-separated), printing to out as well, and the game. */
    World(String scripts, OutputStream out) throws IOException {
        server = new StubServer(scripts, 0, new PrintStream(new Tee(printed, out), true, "UTF-8"));
        System.setProperty(SERVER_PROPERTY, "127.0.0.1:" + server.start());
        activity = Robolectric.buildActivity(MyMidlet.class).setup().get();
        GameScreen canvas = GameScreen.getInstance();
        screen = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        shown = screen.copy(Bitmap.Config.ARGB_8888, false);
        canvas.a_3 = new ScreenHolder();
        // the surface exists: the device tells the view's holder callbacks, so the game starts
        for (SurfaceHolder.Callback c : shadowOf(canvas).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(canvas.a_3);
            c.surfaceChanged(canvas.a_3, PixelFormat.RGBA_8888, screen.getWidth(), screen.getHeight());
        }
    }

    /** Signs in and waits for the server list (panel 10) filled; the scripts are read after ENTRY. */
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
        World world = new World(all.toString(), OutputStream.nullOutputStream());
        world.waitFor(() -> UiManager.getInstance().findByCode(10) != null
                && ((GridWidget) UiManager.getInstance().findByCode(10).findCtrl(10016)).getCell(0) != null);
        return world;
    }

    /** start(), then the first server, the role in the first slot, and the world loaded. */
    static World enter(File dir, String... scripts) throws Exception {
        World world = start(dir, scripts);
        GridWidget list = (GridWidget) UiManager.getInstance().findByCode(10).findCtrl(10016);
        world.tap(list.posX + 10, list.posY + 10);
        world.waitFor(() -> UiManager.getInstance().findByCode(14) != null);
        world.tapCtrl(UiManager.getInstance().findByCode(14).findCtrl(14002));
        // the world panel first: TileMap.getInstance() on this thread must not make the first map
        // while the game thread makes it
        world.waitFor(() -> UiManager.getInstance().findByCode(3) != null && UiManager.getInstance().findByCode(61) == null
                && PlayerActor.getInstance() != null && TileMap.getInstance().isAllLoaded());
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

    /** Passes until the condition holds, for at most 30 s (a loaded machine is slow); throws if it never does. */
    void waitFor(Condition c) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (c.holds()) {
                return;
            }
            pass(50);
        }
        throw new AssertionError("not reached in 30 s; server: " + log());
    }

    /** Chooses an item of the world's menus, as the menu hands its name to the world. */
    void menu(String name) throws Exception {
        WorldScreen.getInstance().onMenuSelect(name);
        pass(100);
    }

    /** The open panel of that code, waited for. */
    CtrlContainer panel(int code) throws Exception {
        waitFor(() -> UiManager.getInstance().findByCode(code) != null);
        return UiManager.getInstance().findByCode(code);
    }

    /** Lets ms of real time pass, running the main looper's work in slices as it falls due. */
    void pass(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
            Thread.sleep(Math.min(left, 10));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 10)));
        }
    }

    /** Touches the screen at pixel x, y: down, 100 ms, up; then lets the game take it. */
    void tap(float x, float y) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        pass(100);
        touch(down, MotionEvent.ACTION_UP, x, y);
        pass(100);
    }

    /** Taps the middle of a control. */
    void tapCtrl(UiComponent c) throws InterruptedException {
        tap(c.posX + c.width / 2, c.posY + c.height / 2);
    }

    /** Presses and releases an Android key code. */
    void key(int code) throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        pass(100);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        pass(100);
    }

    /** Puts text into the input dialog that shows (MyMidlet.showDialog) and presses its ok. */
    void type(String text) throws InterruptedException {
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
        pass(100);
    }

    /** Writes the screen as last shown to a PNG. */
    void shot(File png) throws IOException {
        synchronized (this) {
            try (OutputStream out = new FileOutputStream(png)) {
                shown.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    void stop() throws IOException {
        GameScreen.stopThread();
        server.stop();
    }

    private void touch(long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(e);
        e.recycle();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** The device's screen: the game draws into screen, and each post shows a copy of it. */
    private final class ScreenHolder implements SurfaceHolder {
        private final Canvas canvas = new Canvas(screen);

        public Canvas lockCanvas() {
            return canvas;
        }

        public Canvas lockCanvas(Rect dirty) {
            return canvas;
        }

        public void unlockCanvasAndPost(Canvas c) {
            synchronized (World.this) {
                shown = screen.copy(Bitmap.Config.ARGB_8888, false);
            }
        }

        public Rect getSurfaceFrame() {
            return new Rect(0, 0, screen.getWidth(), screen.getHeight());
        }

        public Surface getSurface() {
            return null;
        }

        public boolean isCreating() {
            return false;
        }

        public void addCallback(Callback callback) {
        }

        public void removeCallback(Callback callback) {
        }

        public void setType(int type) {
        }

        public void setFixedSize(int width, int height) {
        }

        public void setSizeFromLayout() {
        }

        public void setFormat(int format) {
        }

        public void setKeepScreenOn(boolean screenOn) {
        }
    }

    static final class Tee extends OutputStream {
        private final OutputStream a;
        private final OutputStream b;

        Tee(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        public void write(int c) throws IOException {
            a.write(c);
            b.write(c);
        }

        public void write(byte[] buf, int off, int len) throws IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }

        public void flush() throws IOException {
            a.flush();
            b.flush();
        }
    }
}
