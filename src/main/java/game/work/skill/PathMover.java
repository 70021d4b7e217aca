/*
 * Turns a tile route into timed pixel movement. findPath fills the shared path vector, sets the
 * facing and starts the Timeout. advance is called repeatedly after that: it moves
 * currentX/currentY from lastX/lastY toward the first path tile's iso position as time elapses,
 * and when the timer expires it snaps to that tile, drops it and times the next step. When the
 * path empties, reset stops the timer, so the next findPath starts from the start tile's pixel
 * rather than the current one.
 */
package game.work.skill;

import app.net.CommonUtil;
import app.net.Timeout;
import game.pathfinding.PathFinder;
import game.pathfinding.Point;
import java.util.Vector;

public final class PathMover {
    /**
     * Step time scaled by the cell's height-to-width ratio; the multiply comes first so integer
     * division keeps precision, e.g. cellHeight 10 and cellWidth 20 give 10*150/20 = 75.
     */
    private static final short speedLimit = (short) (TileMap.cellHeight * 150 / TileMap.cellWidth);
    /**
     * Facing looks at path element lookBackIndex - 1 when the path is longer than lookBackIndex,
     * and at the end tile otherwise.
     */
    private static byte lookBackIndex = 2;
    private byte startX;
    private byte startY;
    private byte endX;
    private byte endY;
    private short lastX;
    private short lastY;
    private short currentX;
    private short currentY;
    private byte direction;
    private Vector path = new Vector();
    private Timeout mover = new Timeout();

    private void updateDirection() {
        int targetX = this.endX;
        int targetY = this.endY;

        if (this.path.size() > lookBackIndex) {
            Point refPoint = (Point) this.path.elementAt(lookBackIndex - 1);
            targetX = refPoint.x;
            targetY = refPoint.y;
        }

        int dx = targetX - this.startX;
        int dy = targetY - this.startY;
        // Compares dx - dy: zero gives 0 when the target has a greater y and 2 otherwise, a
        // negative value gives 3, and a positive value gives 1. For example, start (5,5) and
        // target (7,5) give delta 2, so direction 1.
        int delta = dx - dy;

        if (delta == 0) {
            if (targetY > this.startY) {
                this.direction = 0;
            } else {
                this.direction = 2;
            }
        } else if (delta < 0) {
            this.direction = 3;
        } else {
            this.direction = 1;
        }
    }

    private void updateSpeed() {
        Point first = (Point) this.path.firstElement();
        // A first step whose dx equals -dy, such as (3,4) to (4,3), uses speedLimit; every other
        // step takes 150.
        if (first.x - this.startX == -(first.y - this.startY)) {
            this.mover.start(speedLimit);
        } else {
            this.mover.start(150);
        }
    }

    public final int findPath(int startX, int startY, int endX, int endY, boolean allowDiag) {
        // The coordinates are stored as bytes, so values outside -128..127 would wrap.
        this.startX = (byte) startX;
        this.startY = (byte) startY;
        this.endX = (byte) endX;
        this.endY = (byte) endY;

        Point src = new Point(startX, startY);
        Point dst = new Point(endX, endY);

        // When the end is within one tile on each axis, the path is built directly: empty for the
        // same tile, otherwise just the end tile.
        if (Math.abs(endX - startX) <= 1 && Math.abs(endY - startY) <= 1) {
            this.path.removeAllElements();
            if (endX != startX || endY != startY) {
                this.path.addElement(dst);
            }
        } else {
            PathFinder pf = new PathFinder();
            // A diagonal search may visit up to 10000 nodes, a straight one up to 2000.
            int maxNodes = allowDiag ? 10000 : 2000;
            pf.findPath(src, dst, TileMap.getInstance().columns, TileMap.getInstance().rows, maxNodes, allowDiag, this.path);
        }

        if (this.path.size() > 0) {
            this.updateDirection();

            // Idle: start from the start tile's pixel. Already moving: keep the current pixel
            // position and time the leg to the first step from the remaining distance, on a scale
            // of 150 per cellWidth.
            if (!this.mover.isRunning()) {
                this.updateSpeed();
                Point p0 = TileMap.getInstance().tileToIso(this.startX, this.startY);
                this.currentX = p0.x;
                this.currentY = p0.y;
            } else {
                Point first = (Point) this.path.firstElement();
                Point nextPos = TileMap.getInstance().tileToIso(first.x, first.y);
                int dist = Math.max(Math.abs(nextPos.x - this.currentX), Math.abs(nextPos.y - this.currentY));
                int dur = CommonUtil.scaleProportion(150, TileMap.cellWidth, dist);
                this.mover.start(dur);
            }

            // In both branches, interpolation starts from the current pixel.
            this.lastX = this.currentX;
            this.lastY = this.currentY;
        }

        // Returns 0 when there is nothing to walk.
        return this.path.size();
    }

    public final short getCurrentX() {
        return this.currentX;
    }

    public final short getCurrentY() {
        return this.currentY;
    }

    public final byte getStartX() {
        return this.startX;
    }

    public final byte getStartY() {
        return this.startY;
    }

    public final byte getDirection() {
        return this.direction;
    }

    /**
     * Stopping the timer makes the next findPath take the idle branch.
     */
    public final void reset() {
        this.path.removeAllElements();
        this.mover.stop();
    }

    public final int getPathLength() {
        return this.path.size();
    }

    /**
     * Appends a reversed copy and then a forward copy of the route, using the length read before
     * the loops. For example, [A, B] becomes [A, B, B, A, A, B], and all copies share the same
     * Point objects.
     */
    public final void mirrorPath() {
        int len = this.path.size();
        for (int i = len - 1; i >= 0; i--) {
            this.path.addElement(this.path.elementAt(i));
        }
        for (int i = 0; i < len; i++) {
            this.path.addElement(this.path.elementAt(i));
        }
    }

    public final boolean isActive() {
        return !this.path.isEmpty();
    }

    /**
     * Returns true only on the call that finishes a step.
     */
    public final boolean advance() {
        if (this.path.size() == 0) {
            return false;
        }

        Point nextPt = (Point) this.path.firstElement();
        Point nextPos = TileMap.getInstance().tileToIso(nextPt.x, nextPt.y);
        int elapsed = this.mover.getElapsed();
        int total = this.mover.getDuration();

        if (elapsed < total) {
            // While the step runs, each axis moves from the last reached pixel by its offset to
            // the target, scaled by elapsed against total.
            this.currentX = (short) (this.lastX + CommonUtil.scaleProportion(nextPos.x - this.lastX, total, elapsed));
            this.currentY = (short) (this.lastY + CommonUtil.scaleProportion(nextPos.y - this.lastY, total, elapsed));
            return false;
        } else {
            // Once the step is done, the reached tile becomes the new start, so updateDirection
            // and updateSpeed measure from it.
            this.startX = (byte) nextPt.x;
            this.startY = (byte) nextPt.y;
            this.lastX = nextPos.x;
            this.lastY = nextPos.y;
            this.currentX = this.lastX;
            this.currentY = this.lastY;
            this.path.removeElementAt(0);

            if (this.path.size() == 0) {
                this.reset();
            } else {
                this.updateDirection();
                this.updateSpeed();
            }

            return true;
        }
    }
}
