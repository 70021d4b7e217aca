package game.work.skill;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import game.work.main.MyMidlet;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileMapTest {

    @Test
    public void map1sObjectFileClosesItsRingAndOpensTheInside() {
        // res/map/1.map.o is an asset, read through MyMidlet.instance
        Robolectric.buildActivity(MyMidlet.class);
        TileMap.reset();
        TileMap map = TileMap.getInstance();
        map.setMapInfo(0, 1, 1, "");
        // On this 20 by 20 map the outer ring spans indexes 0 and 19; every cell inside it should
        // be open.
        map.setMapSize((byte) 0, (byte) 20, (byte) 20);
        map.loadObjectData();
        // isBlocked is true on a closed cell: its callers walk where it is false
        assertTrue(map.isBlocked(0, 0));
        // Index 19 is the last cell, so the far edges of the ring are checked too.
        assertTrue(map.isBlocked(19, 7));
        assertTrue(map.isBlocked(7, 19));
        assertFalse(map.isBlocked(1, 1));
        assertFalse(map.isBlocked(10, 10));
        assertFalse(map.isBlocked(18, 18));
    }
}
