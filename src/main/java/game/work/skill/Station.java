package game.work.skill;

import javax.microedition.lcdui.Graphics;

import app.map.Animation;
import game.work.main.GameController;
import game.work.main.WorldScreen;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.TextLayout;

/**
 * Player's pet station: drawing depends on the chat mode, and the badge shows a value derived from
 * slot 6.
 */
public final class Station extends Actor {
    private TextLayout badge;
    public SkillList nextTower;
    public SkillList prevTower;
    private byte upgradeLevel;
    public int rangeMin;
    public int rangeMax;
    public int bagIndex;

    public Station(int typeId) {
        super(typeId, 0, false, true);
        this.kind = 2;
    }

    @Override
    public final Animation createImage() {
        // Khởi tạo đối tượng Animation mặc định từ lớp cha (Actor)
        Animation animation = super.createImage();

        // Kiểm tra nếu đối tượng Animation không rỗng
        if (animation != null) {
            // Lấy giá trị từ slot có chỉ số 4
            int baseValue = this.getSlotWidth((byte) 4);
            // Lấy giá trị cờ của đối tượng Animation
            int flagValue = animation.getTileAt(Animation.NONE_FLAG);
            // Nếu cờ không bằng 0, cập nhật giá trị cờ
            if (flagValue != 0) {
                // The flag frame is shifted by the slot 4 base, but only when it is nonzero.
                animation.setItem(Animation.NONE_FLAG, baseValue + flagValue);
            }

            // Thiết lập giá trị pending cho Animation từ slot có chỉ số 5
            animation.setPending(this.getSlotWidth((byte) 5));
        }

        // Trả về đối tượng Animation đã được khởi tạo hoặc null
        return animation;
    }

    @Override
    public final void releaseImage() {
        super.releaseImage();
        this.badge = null;
    }

    /**
     * The copy shares the slot objects and keeps only typeId; the towers, ranges, badge and image
     * are not copied.
     */
    public final Station copy() {
        Station station = new Station(this.typeId);

        for (int i = 0; i < this.slots.size(); ++i) {
            station.slots.addElement(this.slots.elementAt(i));
        }

        return station;
    }

    public final void setUpgradeLevel(byte level) {
        this.upgradeLevel = level;
    }

    @Override
    public final void draw(Graphics graphics, TileMap tileMap) {
        // Chuyển đổi tọa độ từ thế giới sang tọa độ trên màn hình
        int drawX = tileMap.toLocalX(this.worldX);
        int drawY = tileMap.toLocalY(this.worldY) - tileMap.getHeightAt(this.tileX, this.tileY);
        // Kiểm tra điều kiện để xác định vẽ body của đối tượng
        if (WorldScreen.chatModeMax < 2 || WorldScreen.chatModeMax == 4 || this == PetRegistry.activePet) {
            super.drawLayers(tileMap, graphics, drawX, drawY);
        }

        // Kiểm tra điều kiện để xác định vẽ overlay và badge
        if (WorldScreen.chatModeMax == 4 || WorldScreen.chatModeMax == 0 || this == PetRegistry.activePet) {
            super.drawScene(graphics, drawX, drawY);
            if (this.badge != null) {
                this.badge.paint(graphics, drawX - this.badge.getMaxWidth() / 2,
                        drawY - this.getImageHeight() - GameConstants.defaultFont.getHeight() - 13, false);
            }
        } else if (this.badge != null) {
            this.badge.paint(graphics, drawX - this.badge.getMaxWidth() / 2,
                    drawY - this.getImageHeight() - 13, false);
        }

        // Vẽ nhãn của đối tượng
        this.drawLabel(graphics, drawX, drawY);
    }

    public final Skill getTowerAt(int id) {
        return this.nextTower == null ? null : this.nextTower.findById(id);
    }

    public final void refresh() {
        // Khởi tạo lại đối tượng Animation cho hình ảnh
        this.image = super.createImage();
        this.addFrameTicks(this.getSlotWidth((byte) 4));
        this.image.setPending(this.getSlotWidth((byte) 5));
        if (this.getSlotWidth((byte) 6) == 0) {
            this.badge = null;
        } else {
            if (this.badge == null) {
                this.badge = new TextLayout();
            }

            // Percentage with rounding: slot 6 = 10 gives (150+50)/100 = 2.
            int badgeValue = (this.getSlotWidth((byte) 6) * 15 + 50) / 100;
            this.badge.measureText(GameController.buildTiledString(5650513, badgeValue, 0, 3, false), 9999, 0, 0, 0);
        }
    }

    @Override
    public final int getLevel() {
        return this.getSlotWidth((byte) 7);
    }

    @Override
    public final String getText() {
        return this.getSlotText((byte) 3);
    }

    @Override
    public final int getImageId() {
        return this.getSlotWidth((byte) 2);
    }

    @Override
    public final int getPriority() {
        return this.getSlotWidth((byte) 38);
    }

    @Override
    public final int getSpeed() {
        return this.getSlotWidth((byte) 39);
    }

    @Override
    public final int getRange() {
        return this.getSlotWidth((byte) 40);
    }

    @Override
    public final int getOrder() {
        return this.getSlotWidth((byte) 41);
    }
}
