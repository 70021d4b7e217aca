/*
 * Exercises TileCache's static lookups: a shipped tile read from the assets, server-sent PNG bytes
 * decoded into a TiledSprite and reused, expiry, preload queueing, request bookkeeping and
 * translucent solid images. Each test uses its own tile id, and native graphics mode lets the real
 * Bitmap code encode and decode the PNGs.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ShimRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import game.work.main.MyMidlet;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileCacheTest {
    /**
     * Encodes a blank, fully transparent w by h ARGB bitmap as PNG bytes, the form the caches
     * accept in put.
     */
    private static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void aShippedTileIsReadFromTheAssets() {
        // MyMidlet.onCreate lists res/images/png through the activity's assets; 1280000, the
        // panels' frame, is 32 by 32
        Robolectric.buildActivity(MyMidlet.class);
        TileCache.loadIndex();
        assertEquals(32, TileCache.getTile(1280000).getWidth());
    }

    @Test
    public void aTileTheServerSentIsDecodedOnceAndKept() {
        // The id is unknown until its bytes are stored.
        assertNull(TileCache.getTile(7010203));
        // add is true only for the first request of an id, as the clear test shows.
        assertTrue(TileCache.fallbackCache.add(7010203));
        TileCache.fallbackCache.put(7010203, png(6, 4));
        TiledSprite tile = TileCache.getTile(7010203);
        assertEquals(6, tile.getWidth());
        assertEquals(4, tile.getHeight());
        // A second lookup returns the same sprite, so the bytes are not decoded again.
        assertSame(tile, TileCache.getTile(7010203));
    }

    @Test
    public void anExpiredTileIsDroppedAndDecodedAgain() {
        TileCache.tileCache.touch(7020304);
        TileCache.tileCache.put(7020304, png(3, 3));
        TiledSprite tile = TileCache.getTile(7020304);
        // Right after the lookup the tile is not expired, so the flush keeps it.
        TileCache.flushExpired();
        assertSame(tile, TileCache.getTile(7020304));
        // as if its last draw was 30 s ago
        tile.start(0);
        TileCache.flushExpired();
        // Once expired, the lookup yields a different object instead of the dropped sprite.
        assertNotSame(tile, TileCache.getTile(7020304));
    }

    @Test
    public void preloadQueuesOnlyImagesNotYetReceived() {
        TileCache.preload(7030405);
        assertTrue(TileCache.tileCache.pending.containsKey(7030405));
        // Emptying the queue lets the second check see only what the second preload adds.
        TileCache.tileCache.pending.clear();
        TileCache.tileCache.put(7030405, png(2, 2));
        TileCache.preload(7030405);
        assertEquals(0, TileCache.tileCache.pending.size());
    }

    @Test
    public void clearForgetsTheRequestsSoTheyAreSentAgain() {
        assertTrue(TileCache.fallbackCache.add(7040506));
        assertFalse(TileCache.fallbackCache.add(7040506));
        TileCache.fallbackCache.clear();
        assertTrue(TileCache.fallbackCache.add(7040506));
    }

    @Test
    public void solidImagesTakeTheirOpacityFromTheLevel() {
        Image image = TileCache.createSolidImage(3, 2, 5, 0x123456);
        assertEquals(3, image.a.getWidth());
        // Level 5 gives alpha 0x7F at pixel (2, 1), while the low 24 bits keep the given colour.
        assertEquals(0x7F123456, image.a.getPixel(2, 1));
    }
}
