package game.work.skill;

import javax.microedition.lcdui.Graphics;

import app.map.Animation;
import app.net.CommonUtil;
import game.work.main.SavedSettings;
import pmsj.work.tables.GameConstants;

/**
 * Small actor that can show a stage icon above itself and a command text when focused.
 */
public final class Turret extends Actor {
    /**
     * Maps stage 1..8 to an animation frame; stage 0 or values above 8 show nothing.
     */
    private static final byte[] STAGE_ORDER = new byte[]{1, 5, 0, 4, 3, 2, 6, 7};
    private Animation sprite;
    public byte stage;

    public Turret(int typeId, int subId) {
        super(typeId, subId, false, false);
        this.kind = 8;
        this.fontId = GameConstants.PALETTE[4];
    }

    @Override
    public final void initImage() {
        super.initImage();
        this.updateLabel();
        this.setIdleFrames();
    }

    @Override
    public final Animation createImage() {
        // Khởi tạo đối tượng Animation mặc định từ lớp cha (Actor)
        Animation animation = super.createImage();

        // Kiểm tra nếu đối tượng Animation không rỗng
        if (animation != null) {
            // Thiết lập giá trị pending cho Animation từ slot 4
            animation.setPending(this.getSlotWidth((byte) 4));

            // Nếu bit 0 của slot 7 được bật thì đặt Layer
            if ((this.getSlotWidth((byte) 7) & 1) != 0) {
                animation.setLayer((byte) 2);
            }
        }

        // Trả về đối tượng Animation đã được khởi tạo hoặc null nếu không có
        return animation;
    }

    public final void applyStage() {
        if (this.stage > 0 && this.stage <= STAGE_ORDER.length) {
            // Created lazily on the first valid stage and then reused.
            if (this.sprite == null) {
                this.sprite = Animation.create(89999, false);
            }

            if (this.sprite != null) {
                this.sprite.setFrame(STAGE_ORDER[this.stage - 1]);
            }
        }
    }

    @Override
    public final void drawLayers(TileMap tileMap, Graphics graphics, int x, int y) {
        this.drawEffects(graphics, x, y);
        super.drawLayers(tileMap, graphics, x, y);

        // The command text is shown only when focused, even if horn messages are on.
        if (tileMap.getFocus() == this || SavedSettings.showHornMessages) {
            // Vẽ overlay nếu tileMap đang focus vào đối tượng này hoặc bật showHornMessages
            this.drawScene(graphics, x, y);
        }

        if (tileMap.getFocus() == this) {
            // Vẽ textCommand nếu tileMap đang focus vào đối tượng này
            String textCommand = this.getSlotText((byte) 8);
            if (textCommand != null && textCommand.length() > 0) {
                CommonUtil.drawTextWithFont(graphics,
                        textCommand,
                        x - GameConstants.defaultFont.stringWidth(textCommand) / 2,
                        y - this.getImageHeight() - (GameConstants.defaultFont.getHeight() - 1) * 2,
                        GameConstants.defaultFont, GameConstants.colorHighlight, this.textOffset);
            }
        }

        if (this.stage > 0 && this.sprite != null) {
            // Vẽ và chuyển sang khung hình tiếp theo
            this.sprite.drawAndAdvance(x, y - this.getImageHeight() - GameConstants.ICON_MARGIN, graphics);
        }

        this.drawLabel(graphics, x, y);
    }

    public final void refresh() {
        this.setCell(this.getSlotWidth((byte) 1), this.getSlotWidth((byte) 2));
    }

    public final void updateLabel() {
        if (this.image != null) {
            this.image.setPending(this.getSlotWidth((byte) 4));
        }
    }

    @Override
    public final String getText() {
        return this.getSlotText((byte) 6);
    }
}
