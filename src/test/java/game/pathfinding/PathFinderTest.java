/*
 * Builds a 10 by 10 map whose pass bits wall off column 5, then asks PathFinder for a route from
 * (2,2) to (8,2). With rows 8 and 9 open, the route must reach the goal through that gap; with the
 * wall full, the search must fail and leave the path empty.
 */
package game.pathfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import game.work.skill.TileMap;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathFinderTest {

    /** A 10 x 10 map whose pass bits close column 5 from row 0 to row lastWallRow. */
    private static void mapWithWall(int lastWallRow) {
        TileMap.reset();
        TileMap map = TileMap.getInstance();
        map.setMapSize((byte) 0, (byte) 10, (byte) 10);
        // The 100 cells need 100 bits, which round up to 13 bytes.
        byte[] pass = new byte[13];
        for (int y = 0; y <= lastWallRow; y++) {
            int cell = y * 10 + 5;
            // Cells are numbered row by row, one bit each, lowest bit first: row 7's wall cell is
            // 75, which is byte 9, bit 3.
            pass[cell / 8] |= 1 << (cell % 8);
        }
        map.receivePassData(pass);
    }

    @Test
    public void thePathGoesAroundAWall() {
        mapWithWall(7);
        Vector path = new Vector();
        assertTrue(new PathFinder().findPath(new Point(2, 2), new Point(8, 2), 10, 10, 2000, false, path));
        Point last = (Point) path.lastElement();
        assertEquals(8, last.x);
        assertEquals(2, last.y);
        boolean throughTheGap = false;
        for (int i = 0; i < path.size(); i++) {
            Point p = (Point) path.elementAt(i);
            assertFalse("on the wall: " + p.x + "," + p.y, p.x == 5 && p.y <= 7);
            // Column 5 is closed from row 0 to row 7, so any crossing of it must be at row 8 or 9.
            throughTheGap |= p.x == 5;
        }
        assertTrue(throughTheGap);
    }

    @Test
    public void thereIsNoPathThroughAClosedWall() {
        mapWithWall(9);
        Vector path = new Vector();
        assertFalse(new PathFinder().findPath(new Point(2, 2), new Point(8, 2), 10, 10, 2000, false, path));
        assertTrue(path.isEmpty());
    }
}
