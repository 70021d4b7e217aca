/*
 * Wraps one image decoded from bytes and draws it whole, as a transformed sub-rectangle, or
 * repeated to fill a strip or an area. drawClipped is the shared path for the transformed and
 * strip methods and skips drawing when its visibility test fails. Drawing restarts the sprite's
 * 30000 Timeout, either directly or through drawClipped.
 */
package app.map;

import app.net.Timeout;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledSprite extends Timeout
{
    public int tag;
    Image image;

    public TiledSprite(final byte[] data, final int size)
    {
        super(30000);
        image = Image.a(data, size);
    }

    /**
     * Stacks copies of the image's top-left region down a column from (x, y), cutting the last
     * copy to fit. E.g. a 10-high tile in 25 pixels draws copies 10, 10 and 5 high at y, y+10 and
     * y+20.
     */
    public static void tileVertically(Graphics graphics, Image tile, int x, int y, int targetWidth, int targetHeight)
    {
        // Tile height and its width clipped to the target width
        int tileH = tile.a.getHeight();
        int tileWClipped = Math.min(tile.a.getWidth(), targetWidth);

        int posY = y;
        int remaining = targetHeight;

        while (remaining > 0)
        {
            int drawH = Math.min(tileH, remaining);
            drawRegion(graphics, tile, tileWClipped, drawH, x, posY);

            remaining -= drawH;
            posY += drawH;
        }
    }

    /**
     * Same column stacking as tileVertically; drawArea calls it once per column.
     */
    private static void tileHorizontally(Graphics graphics, Image tile, int x, int y, int targetWidth, int targetHeight)
    {

        int tileH = tile.a.getHeight();
        int tileWClipped = Math.min(tile.a.getWidth(), targetWidth);

        int posY = y;
        int remaining = targetHeight;

        while (remaining > 0)
        {
            int drawH = Math.min(tileH, remaining);
            drawRegion(graphics, tile, tileWClipped, drawH, x, posY);

            remaining -= drawH;
            posY += drawH;
        }
    }

    /**
     * Draws the region from the image's top-left corner with transform 0.
     */
    private static void drawRegion(Graphics graphics, Image tile, int width, int height, int posX, int posY)
    {
        graphics.a(tile, 0, 0, width, height, 0, posX, posY);
    }

    public final int getWidth()
    {
        return image.a.getWidth();
    }

    public final void draw(final Graphics graphics, final int x, final int y)
    {
        graphics.a(image, x, y);
        restart();
    }

    public final void drawTransformed(final Graphics g, int xOffset,
            int yOffset, int transform)
    {
        drawClipped(g, 0, 0, image.a.getWidth(), image.a.getHeight(),
                transform, xOffset, yOffset);
    }

    public final void tileRect(Graphics g, int x, int y, int length, int transform)
    {
        tileRegion(g, x, y, length, transform, 0, image.a.getWidth());
    }

    /**
     * Draws segmentWidth-wide slices starting at srcX until length is used up, cutting the last
     * one; e.g. length 50 with 20-wide slices draws 20, 20 and 10. Slices advance along y for
     * transforms 5 and 6 and along x otherwise.
     */
    public final void tileRegion(Graphics g, int x, int y, int length,
            int transform, int srcX, int segmentWidth)
    {
        while (length > 0)
        {
            final int drawWidth = Math.min(segmentWidth, length);
            drawClipped(g, srcX, 0, drawWidth, image.a.getHeight(), transform, x, y);
            length -= segmentWidth;

            if ((5 == transform) || (6 == transform))
            {
                y += drawWidth;
            }
            else
            {
                x += drawWidth;
            }
        }

    }

    /**
     * clipW and clipH receive the screen position, as TileMap.draw passes offsetX + dx and offsetY
     * + offsetsY[k], and data is the transform. restart() runs first, so it happens even when the
     * draw is skipped.
     */
    public final void drawClipped(final Graphics graphics, final int xOffset,
            final int yOffset, final int w, final int h, final int data,
            final int clipW, final int clipH)
    {
        restart();

        final int clipX = graphics.e();
        final int clipY = graphics.f();
        final int clipWidth = graphics.d();
        // Four comparisons test the graphics' c, d, e and f values against the w by h box at
        // (clipW, clipH); if any fails, nothing is drawn.
        final boolean isVisible = (graphics.c() + clipY >= clipH)
                && (clipY <= clipH + h) && (clipX + clipWidth >= clipW)
                && (clipX <= clipW + w);

        if (isVisible)
        {
            graphics.a(image, xOffset, yOffset, w, h, data, clipW, clipH);
        }
    }

    public final int getHeight()
    {
        return image.a.getHeight();
    }

    /**
     * Stacks full-width copies and cuts the last to the remaining height; transforms 5 and 6 step
     * along x instead of y. E.g. a 16-high image over 40 draws 16, 16 and 8.
     */
    public final void drawVertical(Graphics graphics, final int x,
            final int y, int height, final int mode)
    {
        final int height2 = image.a.getHeight();
        int posY = y;
        int posX = x;
        while (height > 0)
        {
            final int drawHeight = Math.min(height2, height);
            drawClipped(graphics, 0, 0, getWidth(), drawHeight, mode, posX,
                    posY);

            height -= height2;
            if ((5 == mode) || (6 == mode))
            {
                posX += drawHeight;
            }
            else
            {
                posY += drawHeight;
            }
        }
    }

    /**
     * Fills a column of the given height with copies of the image, each clipped to width; copies
     * keep their size.
     */
    public final void drawScaled(Graphics graphics, final int x, final int y, int width, int height)
    {
        tileVertically(graphics, image, x, y, width, height);
        restart();
    }

    public final void drawArea(Graphics graphics, final int x, final int y, int width, int height)
    {
        // Draws whole image-width columns first, then one narrower column for the rest. E.g. width
        // 50 with a 16-wide image gives columns at x, x+16 and x+32 and a 2-wide one at x+48.
        int fullTiles = width / image.a.getWidth();
        int leftOver = width - (fullTiles * image.a.getWidth());

        for (int j = 0; j < fullTiles; ++j)
        {
            // Passing width as the target still draws at most one image width per column, since
            // tileHorizontally clips to the smaller of the two.
            tileHorizontally(graphics, image,
                    x + (image.a.getWidth() * j), y, width, height);
        }
        if (leftOver > 0)
        {
            tileHorizontally(graphics, image,
                    x + image.a.getWidth() * fullTiles, y, leftOver, height);
        }
        restart();
    }
}
