package game.work.skill;

import javax.microedition.lcdui.Graphics;

/**
 * Map building whose flags, label, slot count and pending value come from its slots.
 */
public final class Structure extends Actor {
    public Structure(int typeId, int subId) {
        super(typeId, subId, true, true);
        this.kind = 64;
    }

    @Override
    public final void initImage() {
        // Gọi phương thức khởi tạo hình ảnh từ lớp cha
        super.initImage();
        // Thiết lập số slot từ slot 7
        this.addFrameTicks(this.getSlotWidth((byte) 7));
        // Đặt giá trị pending cho ảnh từ slot 8
        this.image.setPending(this.getSlotWidth((byte) 8));

        // Thiết lập các khung hình đứng yên cho đối tượng
        this.setIdleFrames();
    }

    @Override
    public final void draw(Graphics graphics, TileMap tileMap) {
        // Chuyển đổi tọa độ từ thế giới sang tọa độ trên màn hình
        int screenX = tileMap.toLocalX(this.worldX);
        // The terrain height at its tile is subtracted so it sits on elevated ground.
        int screenY = tileMap.toLocalY(this.worldY) - tileMap.getHeightAt(this.tileX, this.tileY);

        // Vẽ cơ sở (base) của đối tượng
        this.drawEffects(graphics, screenX, screenY);

        // Vẽ thân của đối tượng
        this.drawLayers(tileMap, graphics, screenX, screenY);

        // Vẽ lớp phủ (overlay) của đối tượng
        this.drawScene(graphics, screenX, screenY);

        // Vẽ nhãn (label) của đối tượng
        this.drawLabel(graphics, screenX, screenY);
    }

    @Override
    public final boolean hasFlag(int flag) {
        // True only if every bit in flag is set in slot 6; a flag of 0 is always true.
        return (this.getSlotWidth((byte) 6) & flag) == flag;
    }

    @Override
    public final String getText() {
        return this.getSlotText((byte) 4);
    }
}
