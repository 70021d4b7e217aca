/*
 * Shows recent chat lines in a framed bubble that closes itself after a set time. onInit binds the
 * embedded ItemList that the other methods read; sendMessage adds text, trims the list to its five
 * newest entries, resizes it and restarts frameTimer. onTick polls the timer and, once it expires,
 * stops it, resets the list and closes the panel. paint draws a cached backdrop and a sprite frame
 * around the list's bounds before the children. Pointer input reaching the fallback, or either
 * side key, also closes the panel.
 */
package pmsj.work.ui2;

import app.map.TileCache;
import app.map.TiledSprite;
import app.net.Timeout;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;

/**
 * 聊天气泡面板 — CtrlContainer 子类，在带边框的背景上显示最近的聊天消息。
 *
 * <p>最多保留 5 条消息，超出时移除最旧的消息。
 * 消息加入后启动 {@code frameTimer}；到期时重置列表并关闭面板。
 */
public final class ChatPanel extends CtrlContainer {

    /** 内嵌聊天消息列表 (固定 ID = 50001) */
    private ItemList itemList;

    /** 此面板在 UI 系统中的固定 ID */
    private final int panelId = 50001;

    /** 控制气泡显示时长的计时器。到期关闭面板。 */
    private Timeout frameTimer = new Timeout();

    /** 边框顶部精灵 (资源ID 2280606) */
    private TiledSprite topSprite = TileCache.getTile(2280606);

    /** 边框底部精灵 (资源ID 2283003) */
    private TiledSprite bottomSprite = TileCache.getTile(2283003);

    /** 面板背景图像 (延迟创建，宽度按 itemList 宽度计算) */
    private Image backdrop = null;

    /** 面板内容四周留白 (8px) */
    final byte padding = 8;

    @Override
    protected final void onPointerFallback(int paramInt1, int paramInt2) {
        closeCurrent();
    }

    /**
     * Empty text, or a list not yet bound by onInit, is ignored; each accepted message restarts
     * the full visibleTimeMs countdown.
     */
    public final void sendMessage(String message, int visibleTimeMs) {
        if (!message.equals("") && message.length() != 0 && itemList != null) {
            if (itemList.addIfFits(message)) {
                itemList.removeStyle(8388608);
            }
            // Trims from the front, so at most five entries remain, and they are the newest ones.
            while (itemList.getItemCount() > 5) {
                itemList.removeFirstItem();
            }
            if (frameTimer.isExpired()) {
                itemList.reset();
            }
            // paint sizes the backdrop and frame from itemList.height, so this keeps the bubble
            // matched to its text.
            itemList.setSize(0, itemList.getContentHeight() + 2);
            frameTimer.start(visibleTimeMs);
        }
    }

    /**
     * 自定义绘制 (边框+背景+子控件)。
     *
     * <p>绘制顺序：
     * <ol>
     *   <li>创建 backdrop (宽度为 itemList 宽度加两侧留白)</li>
     *   <li>绘制背景图像</li>
     *   <li>绘制顶部和底部精灵边框 (整体下移 3px)</li>
     *   <li>绘制 Container 子控件 (itemList)</li>
     * </ol>
     */
    @Override
    public final void paint(Graphics g, int offsetX, int offsetY) {
        if (backdrop == null) {
            backdrop = TileCache.createSolidImage(itemList.width + (padding * 2), 20, 7, 0);
        }
        // Example: a list at (20, 40) sized 100×30 gets a 116×38 area starting at (12, 35).
        TiledSprite.tileVertically(
                g, backdrop,
                itemList.posX - padding,
                (itemList.posY - padding) + 3,
                itemList.width + (padding * 2),
                itemList.height + padding
        );
        TileCache.drawBorderFrame(
                g, topSprite, bottomSprite,
                itemList.posX - padding,
                (itemList.posY - padding) + 3,
                itemList.width + (padding * 2),
                itemList.height + padding
        );
        super.paint(g, offsetX, offsetY);
    }

    @Override
    protected final void onInit() {
        addStyle2(8200);
        // paint dereferences itemList without a null check, and sendMessage ignores input until it
        // is set.
        itemList = (ItemList) findCtrl(panelId);
        itemList.addStyle(8388608);
    }

    /** 检测计时器过期 → 重置 itemList → closeCurrent() */
    @Override
    protected final void onTick() {
        if (!frameTimer.isExpired()) return;
        frameTimer.stop();
        itemList.reset();
        closeCurrent();
    }

    @Override
    protected final boolean handleLeftKey() {
        closeCurrent();
        return true;
    }
    @Override
    protected final boolean handleRightKey() {
        closeCurrent();
        return true;
    }
}
