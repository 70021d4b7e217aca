package game.pathfinding;

/**
 * Clip saved by setClip, stored as shorts.
 */
public final class ClipRect {

    public short clipX;
    public short clipY;
    public short clipWidth;
    public short clipHeight;
}
