/*
 * Starts the game with no active network, which raises an alert, then clicks the alert's positive
 * button and expects both an attempted System.exit and a finishing activity. The exit is caught by
 * swapping in a SecurityManager around the click only.
 */
package game.work.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.OutputStream;
import java.security.Permission;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class ExitJobTest {
    /** Thrown in place of System.exit, so that surefire's JVM lives on. */
    static final class Exited extends SecurityException {
    }

    @Test
    @SuppressWarnings("removal")
    public void theNoNetworkAlertsYesEndsTheActivity() throws Exception {
        // the device has no network: MyMidlet shows its alert as it starts
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // (the sign-in goes on behind the alert, answered by any script)
        World w = new World("doc/account.script", OutputStream.nullOutputStream());
        SecurityManager before = System.getSecurityManager();
        try {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(alert != null && alert.isShowing());
            // Every permission is allowed, so installing this manager disturbs nothing else; only
            // an exit is stopped, by throwing Exited before the JVM can halt.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    throw new Exited();
                }
            });
            // This stays false if the click returns without trying to exit, and the assert then
            // fails.
            boolean exited = false;
            try {
                // the button's click reaches its listener through the main looper
                alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // The click only queues work; idling the main looper runs it, and the exit attempt
                // surfaces here as Exited.
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Exited e) {
                exited = true;
            }
            // The old manager goes back before the assert, so a failing assert leaves no exit trap
            // behind; the finally covers exceptions thrown earlier.
            System.setSecurityManager(before);
            assertTrue(exited && w.activity.isFinishing());
        } finally {
            System.setSecurityManager(before);
            w.stop();
        }
    }
}
