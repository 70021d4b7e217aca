/*
 * Full-screen map with a cursor fixed at the screen centre. Keys and pointer drags move the
 * camera, and the label shows the player's tile and the centre tile. onShow reloads the map and
 * records the player's tile, and onTick refreshes overlays and the label only when that tile
 * changes. Routing walks to an object found at the centre tile or pathfinds to the tile itself,
 * then closes the screen. Back stops an active route when not following, and otherwise closes.
 */
package pmsj.work.ui2;

import javax.microedition.lcdui.Graphics;

import game.pathfinding.Point;
import game.work.main.GameController;
import game.work.main.GameScreen;
import game.work.main.WorldScreen;
import game.work.skill.MapView;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

/**
 * 地图
 */
public final class MapScreen extends CtrlContainer {
    private ItemList positionLabel; // 位置信息标签 (46004)
    /**
     * The player's tile at the last check, which onTick compares against.
     */
    private Point lastPosition; // 上次位置
    private UiLabel routeButton; // 寻路按钮 (46005)
    private UiLabel worldMapButton; // 世界地图按钮 (46006)
    private final int mapViewId = 46004; // 地图视图ID (46004)
    private final int routeButtonId = 46005; // 寻路按钮ID (46005)
    private final int worldMapButtonId = 46006; // 世界地图按钮ID (46006)
    private Sprite cursorSprite = new Sprite(6040000); // 光标精灵 (6040000)
    private final Point mapOrigin = new Point(0, 20); // 地图起点 (0, 20)
    private final short mapWidth = 320; // 地图宽度320
    /**
     * Built with width 320 and origin (0, 20). Its centre tile is what the label reports as the
     * cursor position and what routing targets.
     */
    private MapView mapView = new MapView(320, mapOrigin, GameScreen.screenWidth, GameScreen.screenHeight, true);
    /**
     * The screen with code 3, looked up in onInit. Its soft key labels are reset when this screen
     * closes by back or after a drag.
     */
    private WorldScreen menuHandler = null; // 菜单处理器

    /**
     * Rewrites both label rows from scratch: the player tile from PetRegistry.ItemText and the
     * centre tile from the map view.
     */
    private void visibleTop() {
        // 更新位置信息
        positionLabel.reset();
        StringBuffer buffer = new StringBuffer();
        // 人物坐标
        buffer.append("*9人物坐标");
        buffer.append("(");
        buffer.append(PetRegistry.ItemText.tileX);
        buffer.append(",");
        buffer.append(PetRegistry.ItemText.tileY);
        buffer.append(")");
        positionLabel.addTextRow(buffer.toString());
        buffer.setLength(0);
        Point center = this.mapView.getCenterTile();
        // 光标坐标
        StringBuffer cursorBuffer = buffer.append("*9光标坐标").append("(").append(center.x).append(",").append(center.y).append(")");
        positionLabel.addTextRow(cursorBuffer.toString());
    }

    /**
     * Refused while following. An object found at the centre tile takes priority, and the player
     * moves to the point it returns; otherwise pathfinding targets the tile itself. Both paths
     * close the screen.
     */
    private void visibleBottom() {
        // 执行寻路
        if (PlayerActor.getInstance().isFollowing()) {
            UiManager.getInstance().createTextPanel("跟随状态下不可使用自动寻路。");
            return;
        }
        Point center = this.mapView.getCenterTile();
        // 查找光标处对象
        Point transport = MapView.findObjectAt(center.x, center.y);
        if (transport != null) {
            // 移动到对象位置
            PlayerActor.getInstance().moveTo2(transport.x, transport.y, true);
        } else {
            // 自动寻路
            GameController.moveToTarget(center.x, center.y, true);
        }
        // 关闭界面
        this.closeCurrent();
    }

    @Override
    protected final void onPointerFallback(int x, int y) {
        // 触摸拖动地图
        if (this.mapView.scrollBy(x, y)) {
            this.visibleTop();
            this.visibleBottom();
            this.closeCurrent();
            this.menuHandler.setSoftKeyLabels("菜单", "操作");
        }
    }

    @Override
    public final void onShow() {
        // 界面显示时刷新地图
        this.lastPosition = new Point(PlayerActor.getInstance().tileX, PlayerActor.getInstance().tileY);
        this.mapView.reloadMap();
        this.mapView.rebuildSprites();
        // 更新位置信息
        this.visibleTop();
    }

    @Override
    protected final void onEvent(UiComponent component) {
        // The route button opens panel 300. The world map button opens panel 45 and sets its
        // scroll index to 1000.
        switch (component.groupId) {
        case 46005: // 寻路
            UiManager.getInstance().getPanel(300);
            break;
        case 46006: // 世界地图
            ((WorldMap)UiManager.getInstance().getPanel(45)).setScrollIndex(1000);
            break;
        }
    }

    @Override
    protected final void onInit() {
        // 位置信息标签
        this.positionLabel = (ItemList)this.findCtrl(46004);
        this.positionLabel.addStyle(8388608);
        this.addStyle2(8200);
        // 寻路按钮
        this.routeButton = (UiLabel)this.findCtrl(46005);
        this.routeButton.setOffset(0, 0);
        this.routeButton.setSprites(new Sprite(1341328, 0), new Sprite(1341028, 0));
        this.routeButton.setLabel(GameConstants.keyHints[1] + "寻路", 1, 2);
        // 世界地图按钮
        this.worldMapButton = (UiLabel)this.findCtrl(46006);
        this.worldMapButton.setOffset(0, 0);
        this.worldMapButton.setSprites(new Sprite(1341328, 0), new Sprite(1341028, 0));
        this.worldMapButton.setLabel(GameConstants.keyHints[2] + "世界地图", 1, 2);
        // Must be set before any back or drag path uses it. Calling onShow here fills the first
        // display.
        this.menuHandler = (WorldScreen)UiManager.getInstance().findByCode(3);
        this.onShow();
    }

    @Override
    protected final void paintChildren(Graphics graphics, int x, int y) {
        // 绘制地图
        this.mapView.paint(graphics);
        // 绘制光标
        this.cursorSprite.draw(graphics, GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1);
        // Children are drawn over the map and cursor, and the navigation status is drawn last, on
        // top.
        super.paintChildren(graphics, x, y);
        if (PlayerActor.getInstance().routing && PlayerActor.getInstance().isMovingNow() && !PlayerActor.getInstance().isFollowing()) {
            // 显示导航信息
            StatusText.draw(graphics, "导航中...", PlayerActor.getInstance().getRouteSize(), PlayerActor.getInstance().getPathResult());
        }
    }

    @Override
    protected final void onTick() {
        // 更新位置信息
        Point lastPos = this.lastPosition;
        byte currentX = PlayerActor.getInstance().tileX;
        byte currentY = PlayerActor.getInstance().tileY;
        // An unchanged tile skips the overlay and label work.
        boolean same = lastPos.x == currentX && lastPos.y == currentY;
        if (!same) {
            this.lastPosition.set(PlayerActor.getInstance().tileX, PlayerActor.getInstance().tileY);
            this.mapView.updateOverlays();
            this.visibleTop();
        }
    }

    @Override
    protected final void onBack() {
        // While moving and not following, back only stops the route and clears its steps, and the
        // screen stays open.
        if (!PetRegistry.ItemText.isFollowing() && PetRegistry.ItemText.isMovingNow()) {
            PlayerActor.getInstance().stopPathing();
            PlayerActor.getInstance().clearRoadSteps();
        } else {
            super.onBack();
            this.menuHandler.setSoftKeyLabels("菜单", "操作");
        }
    }

    @Override
    protected final boolean handleLeftKey() {
        this.visibleBottom();
        return true;
    }

    @Override
    protected final boolean handleRightKey() {
        this.visibleBottom();
        return true;
    }

    /**
     * Only four key codes move the camera: keyCodes 4 and 5 pass steps 0 and 6, and 2 and 3 pass 6
     * and 0. Any other key, or a move that fails, returns false. The label is refreshed only after
     * a successful move.
     */
    @Override
    protected final boolean onPreKey(int keyCode) {
        boolean moved = false;

        // 处理地图视图滚动
        if (keyCode == GameConstants.keyCodes[4]) {
            if (this.mapView.moveCamera(keyCode, true, 0, 6)) {
                moved = true;
            }
        } else if (keyCode == GameConstants.keyCodes[5]) {
            if (this.mapView.moveCamera(keyCode, true, 0, 6)) {
                moved = true;
            }
        } else if (keyCode == GameConstants.keyCodes[2]) {
            if (this.mapView.moveCamera(keyCode, true, 6, 0)) {
                moved = true;
            }
        } else if (keyCode == GameConstants.keyCodes[3]) {
            if (this.mapView.moveCamera(keyCode, true, 6, 0)) {
                moved = true;
            }
        }

        if (moved) {
            this.visibleTop();
        }

        return moved;
    }
}
