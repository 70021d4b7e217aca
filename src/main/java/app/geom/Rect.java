package app.geom;

/**
 * A mutable rectangle, stored as shorts.
 */
public final class Rect {

    /**
     * Plain public shorts with no checks; nothing here keeps width or height positive.
     */
    public short x;
    public short y;
    public short width;
    public short height;
}
