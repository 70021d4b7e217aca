/*
 * Base for items placed in a laid-out row. Each item stores its position as shorts, while
 * subclasses supply width, hit-testing and painting. drawFrame passes an itemHeight-tall box in
 * RED to CommonUtil.fillRectColor.
 */
package pmsj.work.tables;

import app.net.CommonUtil;

import javax.microedition.lcdui.Graphics;

abstract class LayoutItem {
    int code;
    int actionCode;
    public short posX;
    public short posY;

    protected LayoutItem() {
    }

    public final void setPosition(int x, int y) {
        // The casts keep only the low 16 bits, so coordinates beyond the short range wrap around.
        this.posX = (short) x;
        this.posY = (short) y;
    }

    public void drawContent(Graphics g, int xOff, int yOff) {
    }

    public boolean isLinked() {
        return false;
    }

    public abstract int getWidth();

    public void drawFrame(Graphics g, int xOff, int yOff) {
        CommonUtil.fillRectColor(g, this.posX + xOff, this.posY + yOff, getWidth(), GameConstants.itemHeight, GameConstants.RED);
    }

    public abstract boolean contains(int i, int i2);

    public String getText() {
        return "";
    }

    public abstract void paint(Graphics graphics, int i, int i2);
}
