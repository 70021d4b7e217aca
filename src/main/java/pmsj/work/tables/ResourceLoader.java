/*
 * Sits between GameTextTables and GameConstants. It adds fonts, layout sizes, resource directories
 * and the Android key-code table, plus helpers that open assets, load images and build http URLs.
 * Both loaders catch every Exception and return null, so callers must check for null. openAsset
 * also prints the stack trace, while loadImage fails silently.
 */
package pmsj.work.tables;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import game.work.main.GameScreen;
import game.work.main.MyMidlet;

public class ResourceLoader extends GameTextTables {
    public static final Font accentFont = Font.a(4, 8);
    public static final String[] resourceDirs = new String[]{"res/", "res/ui/", "res/images/png", "res/role/", "res/map/"};
    public static short designWidth = (short) 360;
    public static short designHeight = (short) 360;
    public static final Font defaultFont = Font.a(0, 8);
    /**
     * defaultFont.h() plus 2, but never below 28; e.g. h() = 20 gives 28 and h() = 30 gives 32.
     */
    public static final int itemHeight = Math.max(defaultFont.h() + 2, 28);
    /**
     * Android key codes by action: 0 right soft key, 1 left soft key, 2-5 left, right, up, down,
     * 6 fire, 9-18 the digits 0-9, 19-44 the letters A-Z.
     */
    public static final short[] keyCodes = new short[]{(short) 2, (short) 1, (short) 21, (short) 22, (short) 19, (short) 20, (short) 17, (short) 18, (short) 23, (short) 7, (short) 8, (short) 9, (short) 10, (short) 11, (short) 12, (short) 13, (short) 14, (short) 15, (short) 16, (short) 29, (short) 30, (short) 31, (short) 32, (short) 33, (short) 34, (short) 35, (short) 36, (short) 37, (short) 38, (short) 39, (short) 40, (short) 41, (short) 42, (short) 43, (short) 44, (short) 45, (short) 46, (short) 47, (short) 48, (short) 49, (short) 50, (short) 51, (short) 52, (short) 53, (short) 54, (short) 4, (short) 66, (short) 67};

    public static InputStream openAsset(String path) {
        InputStream is = null;
        try {
            // If MyMidlet.instance is null, the resulting exception is caught too, and the method
            // returns null.
            return MyMidlet.instance.getAssets().open(path);
        } catch (Exception e) {
            e.printStackTrace();
            return is;
        }
    }

    public static String buildHostUrl(String host, int port) {
        return "http://" + host + ":" + port;
    }

    /**
     * Only adds the scheme, so target must already carry any port, in the host:port form
     * serverHost uses.
     */
    public static String decodeHost(String target) {
        return "http://" + target;
    }

    public static Image loadImage(String resourceId) {
        Image mImage = null;
        try {
            // Opens assets through the GameScreen instance's resources rather than
            // MyMidlet.instance, so GameScreen.getInstance() must return a view before images can
            // load.
            return Image.a(GameScreen.getInstance().getResources().getAssets().open(resourceId));
        } catch (Exception e) {
            return mImage;
        }
    }
}
