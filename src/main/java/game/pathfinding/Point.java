/*
 * Mutable grid coordinate held as two shorts; the constructor and setters narrow int arguments to
 * short, so values beyond that range wrap.
 */
package game.pathfinding;

public class Point {

    public short x;
    public short y;

    public Point(int px, int py) {
        this.x = (short) px;
        this.y = (short) py;
    }

    public final Point scaled(int divisor) {
        return new Point(this.x / divisor, this.y / divisor);
    }

    public final void set(int px, int py) {
        this.x = (short) px;
        this.y = (short) py;
    }

    public final boolean isAt(Point other) {
        return other.x == this.x && other.y == this.y;
    }

    /**
     * Divides both coordinates in place, truncating toward zero, giving the same result as scaled
     * without a new object.
     */
    public final void multiply(int divisor) {
        this.x = (short) (this.x / divisor);
        this.y = (short) (this.y / divisor);
    }

    public final void translate(int dx, int dy) {
        this.x = (short) (this.x + dx);
        this.y = (short) (this.y + dy);
    }
}
