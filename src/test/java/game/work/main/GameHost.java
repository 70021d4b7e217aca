package game.work.main;

import static org.robolectric.Shadows.shadowOf;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * Runs the program as a user would (the README's start command):
 *
 *   mvn -q -B test -Dtest=GameHost -Dsurefire.failIfNoSpecifiedTests=false -Dsteps=doc/start.steps -Dscript=doc/start.script
 *
 * It starts the game server stand-in on 127.0.0.1 with the script, points the client's server
 * setting (system property pmsj.server) at it, starts MyMidlet under Robolectric and does the
 * device's part: a screen bitmap behind the game surface, touches, keys, typing into the input
 * dialog. Then it plays the steps file, one step a line ('#' lines are skipped):
 *   wait MS       let MS milliseconds pass
 *   tap X Y       touch down and up at screen pixel X, Y
 *   key CODE      press and release an Android key code
 *   type TEXT     put TEXT into the input dialog that shows and press its ok button
 *   shot NAME     write the screen as target/host/NAME.png
 * The client's output goes to target/host/client.log, the server's to target/host/server.log.
 * Both properties take several files separated by commas, played and read in that order, so that a
 * job's files carry on from doc/world.steps and doc/world.script.
 * Its name is not a test's, so the plain test run skips it.
 */
@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class GameHost {
    static final String SERVER_PROPERTY = "pmsj.server";
    private static final File OUT = new File("target/host");

    private MyMidlet activity;
    private Bitmap screen;
    private Bitmap shown;

    @Test
    public void run() throws Exception {
        OUT.mkdirs();
        PrintStream console = System.out;
        PrintStream serverLog = new PrintStream(new FileOutputStream(new File(OUT, "server.log")), true, "UTF-8");
        StubServer server = new StubServer(System.getProperty("script", "doc/start.script"), 0,
                new PrintStream(new Tee(serverLog, console), true, "UTF-8"));
        System.setProperty(SERVER_PROPERTY, "127.0.0.1:" + server.start());
        PrintStream clientLog = new PrintStream(new FileOutputStream(new File(OUT, "client.log")), true, "UTF-8");
        System.setOut(clientLog);
        System.setErr(clientLog);
        ShadowLog.stream = clientLog;
        try {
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
            for (String steps : System.getProperty("steps", "doc/start.steps").split(",")) {
                for (String line : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8)) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        console.println("host: " + line);
                        step(line);
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                }
            }
        } finally {
            System.setOut(console);
            System.setErr(console);
            server.stop();
            clientLog.close();
            serverLog.close();
        }
    }

    private void step(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        if (w[0].equals("wait")) {
            pass(Integer.parseInt(arg));
        } else if (w[0].equals("tap")) {
            String[] xy = arg.split("\\s+");
            long down = SystemClock.uptimeMillis();
            touch(down, MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            pass(100);
            touch(down, MotionEvent.ACTION_UP, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
        } else if (w[0].equals("key")) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, Integer.parseInt(arg)));
            pass(100);
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, Integer.parseInt(arg)));
        } else if (w[0].equals("type")) {
            World.type(activity, arg);
        } else if (w[0].equals("shot")) {
            synchronized (this) {
                try (OutputStream png = new FileOutputStream(new File(OUT, arg + ".png"))) {
                    shown.compress(Bitmap.CompressFormat.PNG, 100, png);
                }
            }
        } else {
            throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    /** Lets ms of real time pass, running the main looper's work in slices as it falls due. */
    private void pass(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        for (long left = ms; left > 0; left = end - System.currentTimeMillis()) {
            Thread.sleep(Math.min(left, 10));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 10)));
        }
    }

    private void touch(long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(e);
        e.recycle();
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
            synchronized (GameHost.this) {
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

    private static final class Tee extends OutputStream {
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
