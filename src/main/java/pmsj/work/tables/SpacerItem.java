/*
 * Item that takes no clicks and draws a two-frame icon animation, switching frames every 300 ms.
 * Indexes 0-34 come from digitIcons, and 35 and above come from altDigitIcons at index - 35.
 */
package pmsj.work.tables;

import javax.microedition.lcdui.Graphics;

final class SpacerItem extends LayoutItem {
    public static Sprite altDigitIcons = new Sprite(4002828, 0);
    public static Sprite digitIcons = new Sprite(3972828, 0);
    private final byte groupSize = (byte) 35;
    short index;

    public SpacerItem(int idx) {
        this.index = (short) idx;
    }

    public final int getWidth() {
        if (this.index >= this.groupSize) {
            return altDigitIcons.getWidth();
        }
        return digitIcons.getWidth();
    }

    public final boolean contains(int mx, int my) {
        return false;
    }

    public final void paint(Graphics g, int xOff, int yOff) {
        int frameIdx = (int) ((System.currentTimeMillis() / 300) % 2);
        int yy = (this.posY + yOff) + ((GameConstants.itemHeight - digitIcons.getHeight()) >> 1);
        if (this.index >= this.groupSize) {
            // Each icon owns two adjacent frames, so frame = 2 * (index mod 35) + phase; e.g.
            // index 37 alternates frames 4 and 5.
            altDigitIcons.drawFrame(g, this.posX + xOff, yy, ((this.index % this.groupSize) << 1) + frameIdx, 0);
        } else {
            digitIcons.drawFrame(g, this.posX + xOff, yy, ((int) this.index << 1) + frameIdx, 0);
        }
    }
}
