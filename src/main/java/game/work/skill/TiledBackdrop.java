/*
 * Keeps one shared off-screen buffer, sized 40 pixels wider and 20 taller than the view, which
 * every backdrop draws into. scroll moves each instance's origin with wrap-around. drawTiled then
 * copies the view out of the buffer in up to four pieces, so a view that crosses the buffer's edge
 * comes out seamless.
 */
package game.work.skill;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class TiledBackdrop {
    protected static Graphics graphics;
    protected static short tileWidth;
    protected static short tileHeight;
    protected static Image tileImage;
    private static short viewWidth;
    private static short viewHeight;
    protected short originX;
    protected short originY;

    public TiledBackdrop(final int width, final int height) {
        // Only the first construction sets the sizes, so later widths and heights are ignored;
        // every construction then resets the whole buffer.
        if (TiledBackdrop.tileImage == null) {
            TiledBackdrop.tileWidth = (short)(width + 40);
            TiledBackdrop.tileHeight = (short)(height + 20);
            TiledBackdrop.tileImage = Image.a(TiledBackdrop.tileWidth, TiledBackdrop.tileHeight);
            TiledBackdrop.graphics = TiledBackdrop.tileImage.a();
            TiledBackdrop.viewWidth = (short)width;
            TiledBackdrop.viewHeight = (short)height;
        }
        TiledBackdrop.graphics.a(0);
        TiledBackdrop.graphics.c(0, 0, (int)TiledBackdrop.tileWidth, (int)TiledBackdrop.tileHeight);
    }

    protected void scroll(final int n, final int n2) {
        if (n != 0) {
            // Adding the tile width before the modulo keeps the origin non-negative for negative
            // steps no larger than one tile.
            this.originX = (short)((this.originX + n + TiledBackdrop.tileWidth) % TiledBackdrop.tileWidth);
        }
        if (n2 != 0) {
            this.originY = (short)((this.originY + n2 + TiledBackdrop.tileHeight) % TiledBackdrop.tileHeight);
        }
    }

    // Draws the wrapping buffer in up to four pieces so the scrolled view stays seamless.
    protected final void drawTiled(final Graphics graphics, final int n, final int n2) {
        // The offsets 20 and 10 are half of the 40 and 20 added to the buffer size. min is the
        // width left before the wrap.
        final int n3 = (n + 20 + this.originX) % TiledBackdrop.tileWidth;
        final int min = Math.min((int)TiledBackdrop.viewWidth, TiledBackdrop.tileWidth - n3);
        final int n4 = (this.originY + (n2 + 10)) % TiledBackdrop.tileHeight;
        final int min2 = Math.min((int)TiledBackdrop.viewHeight, TiledBackdrop.tileHeight - n4);
        if (min > 0 && min2 > 0) {
            graphics.a(TiledBackdrop.tileImage, n3, n4, min, min2, 0, 0, 0);
        }
        // n5 is the part of the view width that wraps to the buffer's left side. For example, with
        // view 100, buffer 140 and start 120, min is 20 and n5 is 80.
        final int n5 = TiledBackdrop.viewWidth - min;
        if (n5 > 0 && min2 > 0) {
            graphics.a(TiledBackdrop.tileImage, 0, n4, n5, min2, 0, min, 0);
        }
        final int n6 = TiledBackdrop.viewHeight - min2;
        if (min > 0 && n6 > 0) {
            graphics.a(TiledBackdrop.tileImage, n3, 0, min, n6, 0, 0, min2);
        }
        if (n5 > 0 && n6 > 0) {
            graphics.a(TiledBackdrop.tileImage, 0, 0, n5, n6, 0, min, min2);
        }
    }
}
