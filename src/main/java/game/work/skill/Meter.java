package game.work.skill;

import javax.microedition.lcdui.Graphics;

import app.net.CommonUtil;
import app.net.Timeout;
import pmsj.work.tables.TextLayout;

/**
 * Text that moves along a 1500 ms arc: it goes down by length in the first quarter, back up by
 * half by mid-time, then down again by half, while x slides toward start.
 */
final class Meter extends TextLayout {
    private short offset;
    private short length;
    private short start;
    private Timeout timer = new Timeout();

    @Override
    public final int paint(Graphics graphics, int x, int y, boolean isHovered) {
        // Lấy thời gian cần thiết để hoàn thành
        int duration = this.timer.getDuration();
        // Lấy thời gian đã trôi qua
        int elapsed = this.timer.getElapsed();

        // Tính toán độ chênh lệch thời gian
        int middleDuration = duration >> 1;
        int deltaMiddle = elapsed - middleDuration;
        int scaledValue = 0;

        if (deltaMiddle > 0) {
            // Nếu thời gian vượt qua nửa đường
            int halfLength = this.length >> 1;
            int scale = CommonUtil.scaleProportion(this.length >> 1, middleDuration, deltaMiddle);
            scaledValue = halfLength + scale;
        } else if (elapsed > duration >> 2) {
            // Nếu thời gian vượt qua một phần tư đường
            int quarterDuration = duration >> 2;
            int deltaQuarter = elapsed - quarterDuration;
            scaledValue = this.length - CommonUtil.scaleProportion(this.length >> 1, quarterDuration, deltaQuarter);
        } else {
            // Nếu thời gian chưa qua một phần tư đầu
            scaledValue = CommonUtil.scaleProportion(this.length, duration >> 2, elapsed);
        }

        // Tính toán vị trí gốc (baseX)
        int baseX = CommonUtil.scaleProportion(this.start, duration, elapsed) + x;
        // Tính toán vị trí gốc (baseY)
        int baseY = this.offset + y + scaledValue;

        // Vẽ đối tượng tại vị trí đã tính
        return super.paint(graphics, baseX, baseY, isHovered);
    }

    /**
     * Restarts the animation; the short casts truncate values outside the short range.
     */
    public final void setTarget(int start, int length) {
        this.start = (short) start;
        this.offset = 0;
        this.length = (short) length;
        this.timer.start(1500);
    }

    public final boolean selectFirst() {
        return this.timer.isExpired();
    }
}
