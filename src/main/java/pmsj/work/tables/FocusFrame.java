/*
 * Animated sprite whose sheet holds frameCount frames side by side; the frame shown advances every
 * 200 ms of wall-clock time, and drawCorners draws that same frame at the four corners of a
 * rectangle with a different transform code per corner.
 */
package pmsj.work.tables;

import app.map.TiledSprite;

import javax.microedition.lcdui.Graphics;

public final class FocusFrame extends Sprite {
    byte frameCount;

    public FocusFrame(int id) {
        super(id, 0);
        this.frameCount = (byte) 1;
        TiledSprite img = app.map.TileCache.getTile(id);
        if (img != null) {
            // Frames = sheet width / frame width, e.g. 96 / 24 = 4; it stays 1 when getTile
            // returns null.
            this.frameCount = (byte) (img.getWidth() / getWidth());
        }
    }

    public final void drawAnimated(Graphics g, int x, int y) {
        drawFrame(g, x, y, (int) ((System.currentTimeMillis() / 200) % ((long) this.frameCount)), 0);
    }

    public final void drawCorners(Graphics g, int x, int y, int w, int h) {
        int cfra = (int) ((System.currentTimeMillis() / 200) % ((long) this.frameCount));
        int ex = x + w;
        int ey = y + h;
        int ww = ex - getWidth();
        int hh = ey - getHeight();
        drawFrame(g, x, y, cfra, 0);
        drawFrame(g, ww, y, cfra, 2);
        drawFrame(g, x, hh, cfra, 1);
        drawFrame(g, ww, hh, cfra, 3);
    }
}
