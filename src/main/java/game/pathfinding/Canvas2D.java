package game.pathfinding;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Canvas2D {

    private static Vector clipStack = new Vector(1);

    private static Vector spareRects = new Vector(1);

    /**
     * Restores the clip saved by the matching setClip and does nothing if the stack is empty. Up
     * to 20 rectangles are kept for reuse, which cuts allocation.
     */
    public static void resetClip(Graphics graphics) {
        int size = clipStack.size();
        if (size != 0) {
            ClipRect rect = (ClipRect) clipStack.lastElement();
            graphics.setClip(rect.clipX, rect.clipY, rect.clipWidth, rect.clipHeight);
            clipStack.removeElementAt(size - 1);
            if (spareRects.size() < 20) {
                spareRects.addElement(rect);
            }
        }
    }

    /**
     * Saves the current clip and then replaces it with the given rectangle. setClip does not
     * intersect with the old clip. Each call needs a matching resetClip.
     */
    public static void setClip(Graphics graphics, int x, int y, int width, int height) {
        ClipRect rect;
        int size = spareRects.size();
        if (size > 0) {
            rect = (ClipRect) spareRects.lastElement();
            spareRects.removeElementAt(size - 1);
        } else {
            rect = new ClipRect();
        }
        rect.clipX = (short) graphics.getClipX();
        rect.clipY = (short) graphics.getClipY();
        rect.clipWidth = (short) graphics.getClipWidth();
        rect.clipHeight = (short) graphics.getClipHeight();
        clipStack.addElement(rect);
        graphics.setClip(x, y, width, height);
    }
}
