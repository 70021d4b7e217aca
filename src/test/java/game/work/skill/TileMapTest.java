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
        map.setMapSize((byte) 0, (byte) 20, (byte) 20);
        map.loadObjectData();
        // isWalkable is true on a closed cell: its callers walk where it is false
        assertTrue(map.isWalkable(0, 0));
        assertTrue(map.isWalkable(19, 7));
        assertTrue(map.isWalkable(7, 19));
        assertFalse(map.isWalkable(1, 1));
        assertFalse(map.isWalkable(10, 10));
        assertFalse(map.isWalkable(18, 18));
    }
}
