/*
 * Describes one rectangle of a sprite sheet. readFrom fills it from a byte record, and draw copies
 * that rectangle from a given TiledSprite after turning flip flags into a transform code.
 */
package pmsj.work.tables;

import app.map.TiledSprite;
import app.net.CommonUtil;

import javax.microedition.lcdui.Graphics;

public final class SpriteDef {
    public static byte FLAG_FLIP_X = (byte) 1;
    public static byte FLAG_FLIP_Y = (byte) 2;
    public TiledSprite image;
    public int spriteId = -1;
    public short srcHeight;
    public short srcWidth;
    public short srcX;
    public short srcY;

    public final int getSpriteId() {
        return this.spriteId;
    }

    /**
     * Record layout is a 4-byte id, then one byte each for x, y, width and height, 8 bytes in all;
     * the returned offset + 8 is where the next record starts.
     */
    public final int readFrom(byte[] data, int offset) {
        this.spriteId = CommonUtil.readInt(data, offset);
        int offset2 = offset + 4;
        int offset3 = offset2 + 1;
        this.srcX = CommonUtil.byteToShort(data[offset2]);
        offset = offset3 + 1;
        this.srcY = CommonUtil.byteToShort(data[offset3]);
        offset2 = offset + 1;
        this.srcWidth = CommonUtil.byteToShort(data[offset]);
        offset3 = offset2 + 1;
        this.srcHeight = CommonUtil.byteToShort(data[offset2]);
        return offset3;
    }

    public final void draw(Graphics g, TiledSprite img, int x, int y, int xCor) {
        int d = 0;
        // Flags map to transform codes: X alone gives 2, Y alone 1, both together 3, and any other
        // value 0.
        if (xCor == FLAG_FLIP_X) {
            d = 2;
        } else if (xCor == FLAG_FLIP_Y) {
            d = 1;
        } else if (xCor == (FLAG_FLIP_X | FLAG_FLIP_Y)) {
            d = 3;
        }
        img.drawClipped(g, this.srcX, this.srcY, this.srcWidth, this.srcHeight, d, x, y);
    }
}
