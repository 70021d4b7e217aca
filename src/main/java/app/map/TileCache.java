package app.map;

import app.net.TextCache;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.work.main.MyMidlet;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.KeyValueCursor;
import pmsj.work.tables.ResourceLoader;

/**
 * Static store of tile images keyed by id, plus the helpers that draw frames and bars from them.
 * A tile is read from res/images/png/&lt;id&gt;.png when loadIndex found that file, otherwise from
 * the bytes the server sent into tileCache or fallbackCache. Decoded tiles expire 30 s after
 * their last draw and are dropped by flushExpired.
 */
public final class TileCache
{
    /**
     * Map images the server must send: preload queues the missing ids in its pending list and
     * start sends them as request 1502 type 0.
     */
    public static CacheManager tileCache = new CacheManager(400000);
    /**
     * Animation tiles the server must send: app.map.TileMap requests each one once, as 1502
     * type 2, the first time add registers it.
     */
    public static CacheManager fallbackCache = new CacheManager(400000);
    /**
     * Whole 100 ms ticks since the previous frame, set by the game loop each frame.
     */
    public static int tileCount;
    /**
     * Decoded tiles by id. getTile adds to it and flushExpired removes expired ones, using each
     * tile's tag as the key.
     */
    private static KeyValueCursor tiles = new KeyValueCursor();
    /**
     * Ids of the png files that loadIndex listed. An id here is always read from assets, never
     * from the server caches.
     */
    private static TextCache index = new TextCache();
    /**
     * One 32 by 32 bar image per opacity level, built on first use. The level indexes this array
     * directly, so only 0 to 10 are valid.
     */
    private static Image[] barImages = new Image[11];

    /**
     * Lists the tile images shipped under resourceDirs[2]; only the ids found here are read from
     * assets.
     */
    public static void loadIndex()
    {
        try
        {
            final String[] names = MyMidlet.instance.getAssets().list(GameConstants.resourceDirs[2]);
            for (int k = 0; k < names.length; ++k)
            {
                if (names[k].endsWith(".png"))
                {
                    try
                    {
                        // Drops the 4-character ".png" suffix, so "1024.png" gives 1024. Names
                        // that are not a whole number land in the catch and are skipped.
                        final int id = Integer.parseInt(names[k].substring(0, names[k].length() - 4));
                        index.put(id, names[k]);
                    }
                    catch (final NumberFormatException ex)
                    {
                    }
                }
            }
        }
        catch (final IOException ex)
        {
            // If the listing fails, the index stays empty and every tile is looked up in the
            // server caches.
            ex.printStackTrace();
        }
    }

    /**
     * Returns the tile, decoding and keeping it on first use, or null while its bytes are neither
     * in the assets nor received yet.
     */
    public static TiledSprite getTile(int id)
    {
        TiledSprite tile = (TiledSprite)tiles.get(id);
        if (tile == null)
        {
            tile = decodeTile(id);
            if (tile != null)
            {
                tiles.put(id, tile);
            }
        }
        return tile;
    }

    /**
     * Decodes the tile without keeping it here; the caller holds on to it.
     */
    public static TiledSprite decodeTile(int id)
    {
        byte[] data = null;
        if (index.containsKey(id))
        {
            final InputStream stream = ResourceLoader.openAsset(GameConstants.resourceDirs[2] + "/" + index.get(id));
            if (stream != null)
            {
                try
                {
                    // Takes available() as the whole asset size and reads it with a single call.
                    data = new byte[stream.available()];
                    stream.read(data);
                    stream.close();
                }
                catch (final IOException ex)
                {
                    data = null;
                }
            }
        }
        else
        {
            // tileCache is tried first; fallbackCache is consulted only when tileCache has no
            // bytes for the id.
            CacheManager cache = tileCache;
            CacheEntry entry = cache.get(id);
            if (entry == null || entry.data == null)
            {
                cache = fallbackCache;
                entry = cache.get(id);
            }
            if (entry != null && entry.data != null)
            {
                // Touches the cache that actually supplied the bytes.
                cache.touch(id);
                data = entry.data;
            }
        }

        if (data == null)
        {
            return null;
        }
        final TiledSprite tile = new TiledSprite(data, data.length);
        // flushExpired removes the tile under this id.
        tile.tag = id;
        return tile;
    }

    /**
     * Queues a map image that is neither shipped nor received, so start asks the server for it.
     */
    public static void preload(int imageId)
    {
        if (!index.containsKey(imageId))
        {
            tileCache.touch(imageId);
            // The entry is used without a null check, so this relies on touch leaving one for the
            // id.
            final CacheEntry entry = tileCache.get(imageId);
            if (entry.data == null)
            {
                // Queued only while no bytes have arrived, so ids already received are not
                // requested again.
                tileCache.pending.put(imageId, new Integer(imageId));
            }
        }
    }

    /**
     * Drops the decoded tiles not drawn for 30 s.
     */
    public static void flushExpired()
    {
        final int count = tiles.open();
        for (int k = 0; k < count; ++k)
        {
            // Every entry is cast to TiledSprite, so tiles must hold nothing else.
            final TiledSprite tile = (TiledSprite)tiles.nextKey();
            if (tile.isExpired())
            {
                tiles.remove(tile.tag);
            }
        }
    }

    /**
     * A w by h image of one colour; level 1 to 10 sets its opacity in tenths.
     */
    public static Image createSolidImage(int w, int h, int level, int rgb)
    {
        final int[] pixels = new int[w * h];
        // Alpha is level * 255 / 10 in the top byte: level 5 gives 127, level 10 gives 255 and
        // level 0 is fully transparent. The top byte of rgb is masked off.
        final int color = (level * 255 / 10) << 24 | (rgb & 0xFFFFFF);
        for (int k = 0; k < pixels.length; ++k)
        {
            pixels[k] = color;
        }
        return Image.a(pixels, w, h);
    }

    /**
     * Darkens the rectangle with half-transparent black.
     */
    public static void drawBar(Graphics g, int x, int y, int w, int h)
    {
        drawBarScaled(g, x, y, w, h, 5);
    }

    /**
     * Darkens the rectangle with black of the given opacity level (tenths, as createSolidImage).
     */
    public static void drawBarScaled(Graphics g, int x, int y, int w, int h, int level)
    {
        if (barImages[level] == null)
        {
            barImages[level] = createSolidImage(32, 32, level, 0);
        }
        final Image image = barImages[level];
        // Covers the area in 32 px pieces and trims the last row and column, so w = 70 draws
        // widths 32, 32 and 6.
        for (int dy = 0; dy < h; dy += 32)
        {
            for (int dx = 0; dx < w; dx += 32)
            {
                g.a(image, 0, 0, Math.min(32, w - dx), Math.min(32, h - dy), 0, x + dx, y + dy);
            }
        }
    }

    /**
     * A window: border from the corner and edge tiles, the inside filled with the fill tile.
     */
    public static void drawFrame(Graphics g, int cornerId, int edgeId, int fillId, int x, int y, int w, int h)
    {
        final TiledSprite edge = getTile(edgeId);
        final TiledSprite fill = getTile(fillId);
        if (edge != null && fill != null)
        {
            // The fill is inset by the edge tile's height on every side: with w = 100 and e = 8 it
            // is 84 wide and starts at x + 8. If either tile is missing the inside stays undrawn,
            // but the border is still attempted.
            final int e = edge.getHeight();
            fill.drawArea(g, x + e, y + e, w - e * 2, h - e * 2);
        }
        // The border is drawn after the fill, so where they overlap the border is on top.
        drawBorderFrame(g, getTile(cornerId), edge, x, y, w, h);
    }

    /**
     * drawFrame whose two top corners come from a second corner tile.
     */
    public static void drawWindow(Graphics g, int topCornerId, int cornerId, int edgeId, int fillId, int x, int y, int w, int h)
    {
        drawFrame(g, cornerId, edgeId, fillId, x, y, w, h);
        final TiledSprite corner = getTile(topCornerId);
        if (corner != null)
        {
            // Drawn after drawFrame, so these cover the top corners it drew from cornerId.
            corner.drawTransformed(g, x, y, 0);
            corner.drawTransformed(g, x + w - corner.getWidth(), y, 2);
        }
    }

    /**
     * A border of the corner tile (top-left, mirrored for the others) and one edge tile for all
     * four sides.
     */
    public static void drawBorderFrame(Graphics g, TiledSprite corner, TiledSprite edge, int x, int y, int w, int h)
    {
        drawPanel(g, corner, edge, edge, x, y, w, h);
    }

    /**
     * A border: the corner tile at each corner, the top edge tile along the top and bottom and
     * the side edge tile, turned upright, along the left and right. The edge tiles are horizontal
     * strips whose outer side is their top row.
     */
    public static void drawPanel(Graphics g, TiledSprite corner, TiledSprite topEdge, TiledSprite sideEdge, int x, int y, int w, int h)
    {
        // A missing tile skips the whole border rather than drawing part of it.
        if (corner == null || topEdge == null || sideEdge == null)
        {
            return;
        }
        final int cw = corner.getWidth();
        final int ch = corner.getHeight();
        // Edges span w - 2 * cw between the corners: w = 100 and cw = 12 give 76. The corners are
        // drawn last so they cover any overlap at the edge ends.
        topEdge.tileRect(g, x + cw, y, w - cw * 2, 0);
        topEdge.tileRect(g, x + cw, y + h - topEdge.getHeight(), w - cw * 2, 1);
        sideEdge.tileRect(g, x, y + ch, h - ch * 2, 6);
        // The upright side strip is as wide as the tile is tall, so the right side starts that far
        // in from x + w.
        sideEdge.tileRect(g, x + w - sideEdge.getHeight(), y + ch, h - ch * 2, 5);
        corner.drawTransformed(g, x, y, 0);
        corner.drawTransformed(g, x + w - cw, y, 2);
        corner.drawTransformed(g, x, y + h - ch, 1);
        corner.drawTransformed(g, x + w - cw, y + h - ch, 3);
    }

    /**
     * A bar of length w: the cap tile at the left, mirrored at the right, the middle tile
     * repeated between them.
     */
    public static void drawHorizontalFrame(Graphics g, TiledSprite cap, TiledSprite middle, int x, int y, int w)
    {
        if (cap == null || middle == null)
        {
            return;
        }
        final int cw = cap.getWidth();
        // The middle covers w - 2 * cw, and the caps drawn after it cover its ends: w = 100 and cw
        // = 10 give 80.
        middle.tileRect(g, x + cw, y, w - cw * 2, 0);
        cap.drawTransformed(g, x, y, 0);
        cap.drawTransformed(g, x + w - cw, y, 2);
    }

    /**
     * A bar of height h: the cap tile at the top, flipped at the bottom, the middle tile repeated
     * between them.
     */
    public static void drawVerticalFrame(Graphics g, TiledSprite cap, TiledSprite middle, int x, int y, int h)
    {
        if (cap == null || middle == null)
        {
            return;
        }
        final int ch = cap.getHeight();
        // The middle covers h - 2 * ch between the top and bottom caps.
        middle.drawVertical(g, x, y + ch, h - ch * 2, 0);
        cap.drawTransformed(g, x, y, 0);
        cap.drawTransformed(g, x, y + h - ch, 1);
    }

    /**
     * Draws nothing while the tile's bytes are neither shipped nor received.
     */
    public static void drawTile(int id, Graphics g, int x, int y)
    {
        final TiledSprite tile = getTile(id);
        if (tile != null)
        {
            tile.draw(g, x, y);
        }
    }

    /**
     * Draws the whole tile with a transform (0-7).
     */
    public static void drawTileAlpha(int id, Graphics g, int x, int y, int mode)
    {
        final TiledSprite tile = getTile(id);
        if (tile != null)
        {
            tile.drawTransformed(g, x, y, mode);
        }
    }
}
