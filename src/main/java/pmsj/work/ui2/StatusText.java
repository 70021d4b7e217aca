package pmsj.work.ui2;

import javax.microedition.lcdui.Graphics;

import app.map.TileCache;
import app.net.CommonUtil;
import game.work.main.GameScreen;
import pmsj.work.tables.GameConstants;

/**
 * The one-line status shown at the top of the screen while the player auto-walks or searches.
 */
public final class StatusText
{
    /**
     * Draws the text on a dark bar at the top centre. With a route of pathResult steps of which
     * routeSize remain, the share walked is appended, e.g. "导航中... 40%".
     */
    public static void draw(Graphics g, String text, int routeSize, int pathResult)
    {
        if (pathResult > 0)
        {
            // E.g. 10 steps with 6 left: (10 - 6) * 100 / 10 = 40. Multiplying first keeps integer
            // division from giving 0. A pathResult of 0 or less skips both the percent and the
            // division.
            text = text + " " + (pathResult - routeSize) * 100 / pathResult + "%";
        }
        final int w = GameConstants.defaultFont.stringWidth(text);
        final int h = GameConstants.defaultFont.getHeight();
        final int x = (GameScreen.screenWidth - w) / 2;
        // The bar pads the text 4 px left and right and 2 px above, since the text sits at y 6.
        TileCache.drawBar(g, x - 4, 4, w + 8, h + 4);
        CommonUtil.drawShadowText(g, text, x, 6, GameConstants.WHITE);
    }
}
