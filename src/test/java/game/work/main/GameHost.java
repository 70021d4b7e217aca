package game.work.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the program as a user would (the README's start command):
 *
 *   mvn -q -B test-compile surefire:test@jobs -Dtest=GameHost -Dsteps=doc/start.steps -Dscript=doc/start.script
 *
 * It starts the game server stand-in on 127.0.0.1 with the script and MyMidlet pointed at it,
 * with World doing the device's part (the screen, touches, keys, typing into the input dialog).
 * Then it plays the steps file, one step a line ('#' lines are skipped):
 *   wait MS       let MS milliseconds pass
 *   tap X Y       touch down and up at screen pixel X, Y
 *   key CODE      press and release an Android key code
 *   type TEXT     put TEXT into the input dialog that shows and press its ok button
 *   shot NAME     write the screen as target/host/NAME.png
 * The client's output goes to target/host/client.log, the server's to target/host/server.log;
 * target/host is emptied when a run starts.
 * Both properties take several files separated by commas, played and read in that order, so that a
 * job's files carry on from doc/world.steps and doc/world.script.
 * Its name is not a test's, so the plain test run skips it.
 */
@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class GameHost {
    private static final File OUT = new File("target/host");

    /**
     * Package-visible so other tests can reach it, though the plain test run skips it by its name.
     */
    @Test
    public void run() throws Exception {
        OUT.mkdirs();
        // Clears the last run's logs and shots, so target/host holds this run's output only.
        for (File old : OUT.listFiles()) {
            old.delete();
        }
        // Keeps the real stdout for the host lines and to restore it in finally.
        PrintStream console = System.out;
        // Autoflush is on, so the logs are complete up to the point where a run dies.
        PrintStream serverLog = new PrintStream(new FileOutputStream(new File(OUT, "server.log")), true, "UTF-8");
        PrintStream clientLog = new PrintStream(new FileOutputStream(new File(OUT, "client.log")), true, "UTF-8");
        System.setOut(clientLog);
        System.setErr(clientLog);
        // Robolectric's Log output goes to client.log as well.
        ShadowLog.stream = clientLog;
        World world = null;
        try {
            world = new World(System.getProperty("script", "doc/start.script"), new World.Tee(serverLog, console));
            // Names are split on bare commas and not trimmed, so there must be no spaces around
            // the commas.
            for (String steps : System.getProperty("steps", "doc/start.steps").split(",")) {
                for (String line : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8)) {
                    // Trimming first means blank lines and indented '#' lines are skipped too.
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        console.println("host: " + line);
                        step(world, line);
                        // Runs the UI work posted by the step before the next line is read.
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                }
            }
        } finally {
            System.setOut(console);
            System.setErr(console);
            // world is still null if the World constructor threw.
            if (world != null) {
                world.stop();
            }
            clientLog.close();
            serverLog.close();
        }
    }

    /**
     * The split has a limit of 2, so the argument keeps its spaces. For example, "type 同心 协力"
     * gives arg "同心 协力", and "tap 180 290" gives "180 290".
     */
    static void step(World world, String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        // A bare command gets "", so "wait" or "key" on its own fails in parseInt.
        String arg = w.length > 1 ? w[1] : "";
        if (w[0].equals("wait")) {
            world.pass(Integer.parseInt(arg));
        } else if (w[0].equals("tap")) {
            String[] xy = arg.split("\\s+");
            world.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
        } else if (w[0].equals("key")) {
            world.key(Integer.parseInt(arg));
        } else if (w[0].equals("type")) {
            world.type(arg);
        } else if (w[0].equals("shot")) {
            world.shot(new File(OUT, arg + ".png"));
        } else {
            // An unknown command stops the run instead of being skipped.
            throw new IllegalArgumentException("unknown step: " + line);
        }
    }
}
