/*
 * Draws an animated grid of faces and turns a selection into a face tag appended to the field
 * bound by setInputField, then closes. ChatWindow binds its input field when its face button is
 * pressed, so that binding must come before any selection.
 */
package pmsj.work.ui2;

import javax.microedition.lcdui.Graphics;

import pmsj.work.tables.Sprite;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.TextField;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

/**
 * 表情选择面板：显示可用表情网格，选中后将表情码插入到绑定的聊天输入框。
 *
 * <p>该面板以 {@link GridWidget} 形式排列表情，用户选中后，对应的表情码文本会被追加到
 * 先前通过 {@link #setInputField(TextField)} 绑定的输入框中。
 */
public final class EmojiPanel extends CtrlContainer {

    private GridWidget faceGrid;
    private TextField faceInput;
    private final int faceGridId = 308001;
    private Sprite faceSprite = new Sprite(3972828, 0);
    private Sprite faceSpriteAlt = new Sprite(4002828, 0);
    private final byte faceCount = 35;

    public EmojiPanel() {}

    /** 绑定用于接收选中表情的输入框。 */
    public final void setInputField(TextField input) {
        this.faceInput = input;
    }

    /** 绘制背景后，遍历所有网格单元，以 2 帧动画绘制每个表情精灵。 */
    @Override
    public final void paint(Graphics graphics, int x, int y) {
        super.paint(graphics, x, y);
        int cellCount = this.faceGrid.getCellCount();
        // Alternates between 0 and 1 every 300 milliseconds of wall-clock time.
        int frame = (int) (System.currentTimeMillis() / 300L % 2L);

        for (int i = 0; i < cellCount; i++) {
            int cx = this.faceGrid.cellX(i, true);
            int cy = this.faceGrid.cellY(i, true);
            // Cells 0–34 use faceSprite and later cells faceSpriteAlt with the index wrapped by
            // 35; face k uses frames 2k and 2k + 1, e.g. cell 37 draws frame 4 or 5 of
            // faceSpriteAlt.
            if (i >= 35) {
                // Each sprite is centred on the point that cellX and cellY give for the cell.
                int halfW = this.faceSpriteAlt.getWidth() >> 1;
                int halfH = this.faceSpriteAlt.getHeight() >> 1;
                this.faceSpriteAlt.drawFrame(graphics, cx - halfW, cy - halfH, (i % 35 << 1) + frame, 0);
            } else {
                int halfW = this.faceSprite.getWidth() >> 1;
                int halfH = this.faceSprite.getHeight() >> 1;
                this.faceSprite.drawFrame(graphics, cx - halfW, cy - halfH, (i << 1) + frame, 0);
            }
        }
    }

    /** 用户在网格中选中某个表情时的回调：将对应的表情码追加到输入框末尾，超过 80 个字符时只提示。 */
    @Override
    protected final void onEvent(UiComponent widget) {
        switch (widget.groupId) {
            case 308001: {
                StringBuffer text = new StringBuffer(this.faceInput.getBuffer().toString());
                // Example: 78 characters plus a three-character tag give 81, over the limit, so
                // the text stays unchanged.
                if (text.length() + TextLayout.buildIndexTag(faceGrid.getCursor()).length() > 80) {
                    this.faceInput.setText(text.toString());
                    UiManager.getInstance().createTextPanel("\u8f93\u5165\u7684\u6587\u5b57\u7684\u957f\u5ea6\u8d85\u51fa\u9650\u5236\u4e86\u3002");
                    // The panel closes in both branches.
                    this.closeCurrent();
                    return;
                } else {
                    text = text.append(TextLayout.buildIndexTag(this.faceGrid.getCursor()));
                    this.faceInput.setText(text.toString());
                    this.closeCurrent();
                    return;
                }
            }
            default:
        }
    }

    /** 初始化表情网格，并将焦点给到网格。 */
    @Override
    protected final void onInit() {
        this.faceGrid = (GridWidget) this.findCtrl(this.faceGridId);
        this.faceGrid.addStyle(256);
        this.addStyle2(8200);
        // Focus goes to the grid so key input picks faces at once.
        this.setFocusById(308001);
    }
}
