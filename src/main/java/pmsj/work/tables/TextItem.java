/*
 * Layout item that paints a string with a shadow. When underlined, it also calls g.a with a span
 * under the text, reports itself as linked and keeps frameColor in code. In that case it skips the
 * base class's RED background box.
 */
package pmsj.work.tables;

import app.net.CommonUtil;

import javax.microedition.lcdui.Graphics;

final class TextItem extends LayoutItem {
    String text;
    int textColor;
    boolean underlined;

    public TextItem(int x, int y, String txt, int color, boolean underline, int frameColor) {
        setPosition(x, y);
        this.text = txt;
        this.textColor = color;
        this.underlined = underline;
        // Only underlined items take frameColor. Other items keep code at 0.
        if (underline) {
            this.code = frameColor;
        }
    }

    public final void drawContent(Graphics g, int xOff, int yOff) {
        // The box is defaultFont.h() tall, at least 2 pixels less than itemHeight (max(h() + 2,
        // 28)), so it is shorter than the hit area used by contains.
        CommonUtil.drawRect(g, this.posX + xOff, this.posY + yOff, getWidth(), GameConstants.defaultFont.h(), GameConstants.CYAN_FRAME);
    }

    public final boolean isLinked() {
        return this.underlined;
    }

    public final int getWidth() {
        // Measured afresh on every call, so changing text needs no cache reset.
        return GameConstants.defaultFont.a(this.text);
    }

    public final void drawFrame(Graphics g, int xOff, int yOff) {
        if (!this.underlined) {
            super.drawFrame(g, xOff, yOff);
        }
    }

    public final boolean contains(int mx, int my) {
        // Every edge counts as inside, so a point exactly at posX + width or posY + itemHeight
        // still hits.
        return mx >= this.posX && mx <= this.posX + getWidth() && my >= this.posY && my <= this.posY + GameConstants.itemHeight;
    }

    public final String getText() {
        return this.text;
    }

    public final void paint(Graphics g, int xOff, int yOff) {
        // The text starts 2 pixels right of posX, while the span under it starts at posX.
        CommonUtil.drawShadowText(g, this.text, this.posX + xOff + 2, this.posY + yOff, this.textColor);
        if (this.underlined) {
            int textWidth = GameConstants.defaultFont.a(this.text);
            g.a(this.posX + xOff, (this.posY + yOff) + GameConstants.defaultFont.h(), this.posX + xOff + textWidth, (this.posY + yOff) + GameConstants.defaultFont.h());
        }
    }
}
