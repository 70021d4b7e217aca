/*
 * Shows a full-screen loading view with a progress bar, a spinner, a percentage line and a text
 * panel that fills from incoming packets. Each tick it checks whether progress has reached 100 and
 * the TileMap reports everything loaded. Once both hold, it closes itself, sends message 3 to the
 * midlet and refreshes the map, the world screen and the player's road steps. onInit must run
 * before anything is drawn, because drawLoading paints nothing until the spinner and the progress
 * bar tiles are loaded. completeLoading forces progress to 100 so the check can pass.
 */
package pmsj.work.ui2;

import javax.microedition.lcdui.Graphics;

import app.map.TileCache;
import app.map.TiledSprite;
import app.net.CommonUtil;
import game.work.main.GameCore;
import game.work.main.GameScreen;
import game.work.main.MyMidlet;
import game.work.main.PacketHelper;
import game.work.main.WorldScreen;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;

// 加载屏幕 - 显示加载进度
public final class LoadingScreen extends CtrlContainer {

    private TiledSprite progressBar;  // 进度条图片
    private int progress;             // 当前进度 0-100
    private ItemList chatPanel;       // 文字面板
    private ItemList avatar;          // 进度条所在控件
    private TiledSprite spinner;      // 加载动画
    private final int chatPanelId = 61001;
    private final int avatarId = 61002;
    private final int progressBarId = 61003;
    private StringBuffer progressText = new StringBuffer();  // 进度文字
    private final byte loadingState = 2;  // 加载状态
    private final byte idleState = 1;     // 空闲状态

    // 完成加载
    private void finishLoading() {
        // Both conditions are required, so a full bar alone does not close the screen while tiles
        // are still loading; progress is set only by drawLoading or completeLoading.
        if (progress >= 100 && TileMap.getInstance().isAllLoaded()) {
            closeCurrent();
            MyMidlet.instance.sendMessage(3, null);

            // Any exception during the refresh steps is printed and swallowed; the screen has
            // already been closed and message 3 sent by then.
            try {
                GameScreen.getInstance().drawn = false;
                TileCache.tileCache.flushExpired();
                if (!GameCore.paused) {
                    GameCore.paused = true;
                }

                TileMap.getInstance().centerOn(PetRegistry.ItemText);
                WorldScreen.getInstance().reloadMap();
                WorldScreen.getInstance().refreshStatus();
                PlayerActor.getInstance().removeFirstStep();
                PlayerActor.getInstance().updateRoadSteps();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // 绘制加载界面
    public final void drawLoading(Graphics g, int progress, int x, int y) {
        if (this.spinner != null && this.progressBar != null) {
            // Values above 100 are clamped, so 130 is stored and shown as 100; values below zero
            // are not clamped.
            this.progress = Math.min(100, progress);
            super.paint(g, x, y);  // 绘制控件
            // The filled width comes from scaling the avatar control's width by progress out of
            // 100; when the result is zero or less, no bar tile is drawn.
            int percent = CommonUtil.scaleProportion(this.avatar.width, 100, this.progress);
            if (percent > 0) {
                this.progressBar.tileRect(g, this.avatar.posX, this.avatar.posY, percent, 0);
            }

            // The spinner sits 20 pixels left of and 45 pixels above the avatar control's top-left
            // corner.
            this.spinner.draw(g, this.avatar.posX - 20, this.avatar.posY - 45);
            if (this.progressText == null) {
                this.progressText = new StringBuffer();
            }

            // The buffer is reused each frame and emptied first, so no text from the previous
            // frame is kept.
            this.progressText.setLength(0);
            this.progressText.append("地图载入中");
            this.progressText.append("...").append(this.progress).append("%");
            // The text is centred on the screen using the accent font's width and sits 25 pixels
            // above the container's bottom edge.
            CommonUtil.drawText(g, this.progressText.toString(), GameScreen.screenWidth / 2 - GameConstants.accentFont.stringWidth(this.progressText.toString()) / 2, this.posY + this.height - 25);
        }
    }

    // 处理消息包 - 文字聊天
    @Override
    public final void onPacket(PacketHelper packet) {
        // The first byte selects the packet kind; only kind 0 is handled, and its string at
        // position 2 is added as a new row after the "*9" prefix.
        switch(packet.getByteAt(0)) {
            case 0:
                StringBuffer text = (new StringBuffer("*9")).append(packet.getStringAt(2));
                this.chatPanel.addTextRow(text.toString());
                break;
            default:
                break;
        }
    }

    // 渲染加载界面
    @Override
    public final void paint(Graphics g, int x, int y) {
        // Repaints use the stored progress, so the bar keeps its last value between updates.
        this.drawLoading(g, this.progress, x, y);
    }

    // 初始化加载屏幕
    @Override
    protected final void onInit() {
        // The container is sized to cover the whole screen.
        this.posY = 0;
        this.width = GameScreen.screenWidth;
        this.height = GameScreen.screenHeight;
        // Child controls are looked up by id and cast to ItemList; control 61003 only has its text
        // colour set.
        this.chatPanel = (ItemList)this.findCtrl(61001);
        this.avatar = (ItemList)this.findCtrl(61002);
        this.addStyle2(8192);
        this.findCtrl(61003).textColor = GameConstants.PALETTE[6];
        this.spinner = TileCache.getTile(5950000);
        this.progressBar = TileCache.getTile(5950118);
    }

    // 更新 - 尝试完成加载
    @Override
    protected final void onTick() {
        // Polled on every tick, so loading finishes on the first tick after both conditions hold.
        this.finishLoading();
    }

    // 退出时
    @Override
    protected final void onBack() {
    }

    // 设进度为100%并尝试完成加载
    public final void completeLoading() {
        this.progress = 100;
        this.finishLoading();
    }
}
