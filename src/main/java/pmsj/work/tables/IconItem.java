/*
 * Layout item that shows an icon picked by an encoded value, optionally with a badge animation
 * frame drawn at the icon's bottom edge, centred vertically in a row of GameConstants.itemHeight.
 */
package pmsj.work.tables;

import app.net.CommonUtil;

import javax.microedition.lcdui.Graphics;

final class IconItem extends LayoutItem {
    app.map.Animation badge;
    Sprite icon;

    public IconItem(int val, int colorIdx, int badgeMode) {
        this.code = colorIdx;
        // Values above 3000000 name a sprite directly: val / 100 is the resource id and the last
        // two digits are the frame, e.g. 3972805 gives id 39728 and frame 5.
        if (val > 3000000) {
            this.icon = new Sprite(val / 100, val % 100);
            return;
        }
        this.icon = CommonUtil.decodeIconSprite(val / 10);
        // The last digit, when non-zero, picks badge frame digit - 1; e.g. 12343 decodes icon 1234
        // with badge frame 2.
        int sub = val % 10;
        if (sub > 0) {
            if (badgeMode == CommonUtil.altSalt) {
                this.badge = app.map.Animation.create(2030000, false);
            } else {
                this.badge = app.map.Animation.create(2020000, false);
            }
            this.badge.setFrame(sub - 1);
        }
    }

    public final int getWidth() {
        return this.icon.getWidth();
    }

    public final boolean contains(int mx, int my) {
        return mx >= this.posX && mx <= this.posX + this.icon.getWidth() && my >= this.posY && my <= this.posY + this.icon.getHeight();
    }

    public final void paint(Graphics g, int xOff, int yOff) {
        int y = (this.posY + yOff) + ((GameConstants.itemHeight - this.icon.getHeight()) >> 1);
        this.icon.draw(g, this.posX + xOff + 1, y - 2);
        if (this.badge != null) {
            this.badge.drawAndAdvance(this.posX + xOff, this.icon.getHeight() + y, g);
        }
    }
}
