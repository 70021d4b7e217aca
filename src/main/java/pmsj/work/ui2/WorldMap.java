/*
 * Builds a world map view from a binary record stream, taken from MapView.buffer or from the
 * bundled "mapworld.o" asset. Each region record becomes a clickable label, and each waypoint
 * record becomes a pin. refreshView parses the data, finds the control for the current map and
 * shifts all labels and pins so that control sits at the container's centre. onTick then scrolls
 * toward the focused control by at most 8 pixels per axis per tick, and once it is centred it
 * shows that region's label as tips. regionTable links each label's groupId to its region data for
 * refreshView, onTick and onCtrlAdded. When MapView is not initialized, onInit sends the server
 * action 11 with the asset size instead of parsing.
 */
package pmsj.work.ui2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.pathfinding.Point;
import app.net.CommonUtil;
import app.net.DataReader;
import game.work.main.GameScreen;
import game.work.main.ServerPacketHandler;
import game.work.skill.MapView;
import game.work.skill.TileMap;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.KeyValueCursor;
import pmsj.work.tables.ResourceLoader;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;

// 世界地图界面 - 显示大地图和区域标记
public final class WorldMap extends CtrlContainer {

    private UiComponent currentMap = null;  // 当前地图控件
    private Vector sprites = new Vector();  // 区域标签列表
    private Vector waypoints = new Vector(); // 路点列表
    /**
     * Keyed by the last id listed in each region record; the stored NoticeItem keeps all ids, the
     * first one as its key, plus the label text.
     */
    private KeyValueCursor regionTable = new KeyValueCursor();  // 区域表
    private Sprite cursorIcon = new Sprite(5720707, 0);       // 光标图标
    private final byte typeA = 1;  // 类型A区域标签
    private final byte typeB = 2;  // 类型B路点
    private Sprite pinIcon = new Sprite(820909, 1);            // 图钉图标

    // 解析地图数据
    private void parseMapData(DataReader reader) {
        // Each record starts with a type byte and two shorts for x and y. Type 1 adds an icon
        // byte, a count byte, that many ints and a string. Other types read nothing more, so the
        // next byte starts a new record.
        while(reader.available() > 0) {
            byte type = (byte)reader.read();
            int x = reader.readShort();
            int y = reader.readShort();
            switch(type) {
                case 1:
                    Sprite icon = new Sprite(622016, (int)((byte)reader.read()));
                    // The record must list at least one id, because counts[0] is read as the key.
                    byte count = (byte)reader.read();
                    NoticeItem item = new NoticeItem();
                    item.counts = new int[count];
                    int lastId = 0;

                    for(int i = 0; i < count; ++i) {
                        lastId = reader.readInt();
                        item.counts[i] = lastId;
                    }

                    item.key = item.counts[0];
                    item.label = reader.readString();
                    // The same last id becomes the label's groupId, so later lookups by groupId
                    // find this entry.
                    this.regionTable.put(lastId, item);
                    UiLabel label = new UiLabel("", 0);
                    label.addStyle(262144);
                    label.setCenterIcon(icon);
                    label.groupId = lastId;
                    label.posX = (short)x;
                    label.posY = (short)y;
                    label.setSize(25, 20);
                    this.sprites.addElement(label);
                    this.addChildCtrl(label);
                    break;
                case 2:
                    // Waypoints are offset by 5 on each axis, so a record at (100, 40) is stored
                    // as (105, 45).
                    Point point = new Point(x += 5, y += 5);
                    this.waypoints.addElement(point);
                    break;
                default:
                    break;
            }
        }

    }

    // 移动地图
    private void shiftMap(int dx, int dy) {
        // Labels and waypoints move by the same delta, so they keep their layout relative to each
        // other.
        for(int i = this.sprites.size() - 1; i >= 0; --i) {
            UiLabel label = (UiLabel)this.sprites.elementAt(i);
            label.posX += dx;
            label.posY += dy;
        }

        for(int i = this.waypoints.size() - 1; i >= 0; --i) {
            Point point = (Point)this.waypoints.elementAt(i);
            point.x += dx;
            point.y += dy;
        }
    }

    // 加载地图
    @Override
    public final void refreshView() {
        byte[] data = null;
        // An already loaded buffer takes priority over reading the asset; any IOException from the
        // asset is ignored.
        if (MapView.buffer != null) {
            data = MapView.buffer;
        } else {
            InputStream stream;
            if ((stream = ResourceLoader.openAsset((new StringBuffer(GameConstants.resourceDirs[0])).append("mapworld.o").toString())) != null) {
                try {
                    data = new byte[stream.available()];
                    stream.read(data);
                } catch (IOException e) {
                }
            }
        }

        if (data != null) {
            this.parseMapData(new DataReader(data));
            // The current map id is first tried directly as a control id. Otherwise the region
            // whose ids contain it is used through its key; for example, with ids {3, 7} and map
            // id 7, control 3 is chosen.
            int mapId = TileMap.getInstance().getStartX();
            this.currentMap = this.findCtrl(mapId);
            if (this.currentMap == null) {
                int regionCount = this.regionTable.open();

                for (int i = 0; i < regionCount; ++i) {
                    NoticeItem item = (NoticeItem) this.regionTable.nextKey();

                    for (int j = 0; j < item.counts.length; ++j) {
                        if (mapId == item.counts[j]) {
                            this.currentMap = this.findCtrl(item.key);
                            break;
                        }
                    }

                    if (this.currentMap != null) {
                        break;
                    }
                }
            }

            this.centerHorizontally();
            this.centerVertically();
            // Control 10000 is the fallback when no region matches.
            if (this.currentMap == null) {
                this.currentMap = this.findCtrl(10000);
            }

            if (this.currentMap != null) {
                this.currentMap.setFocused(true);
                // Shifts everything so the chosen control's centre lands on the container's
                // centre.
                this.shiftMap(this.getCenterX() - this.currentMap.getCenterX(), this.getCenterY() - this.currentMap.getCenterY());
            }

        }
    }

    // 初始化 - 加载地图或向服务器请求
    @Override
    protected final void onInit() {
        this.addStyle2(8224);
        if (MapView.initialized) {
            this.refreshView();
        } else {
            // Only the asset's size is sent to the server; the stream is closed without being
            // read.
            InputStream stream = ResourceLoader.openAsset((new StringBuffer(GameConstants.resourceDirs[0])).append("mapworld.o").toString());
            int size = 0;
            if (stream != null) {
                try {
                    size = stream.available();
                    stream.close();
                } catch (IOException e) {
                }
            }

            ServerPacketHandler.sendActionRequest((short)11, size);
        }
    }

    // 绘制地图
    @Override
    public final void paintChildren(Graphics g, int x, int y) {
        // Centres the map when the container is smaller than the screen, clamped at zero; a screen
        // width of 240 and a width of 200 give an offset of 20.
        int halfWidth = GameScreen.screenWidth - this.width >> 1;
        int offsetX = halfWidth > 0 ? halfWidth : 0;
        int halfHeight = GameScreen.screenHeight - this.height >> 1;
        int offsetY = halfHeight > 0 ? halfHeight : 0;

        for(int i = this.waypoints.size() - 1; i >= 0; --i) {
            Point point = (Point)this.waypoints.elementAt(i);
            // Pins are drawn before the children, so labels appear above them.
            this.pinIcon.draw(g, point.x + offsetX, point.y + offsetY);
        }

        super.paintChildren(g, x, y);
        if (this.currentMap != null) {
            // The cursor marks the current map at its centre x less 2, at its top edge.
            this.cursorIcon.draw(g, this.currentMap.getCenterX() - 2, this.currentMap.posY);
        }

    }

    // 触摸区域点击 - 发送区域选择
    @Override
    protected final void onCtrlAdded(UiComponent ctrl) {
        // Controls whose groupId has no region entry send nothing; otherwise action 97 carries the
        // region's key.
        NoticeItem item = (NoticeItem)this.regionTable.get(ctrl.groupId);
        if (item != null) {
            ServerPacketHandler.sendActionRequest((short)97, item.key);
        }

    }

    // 交互 - 关闭菜单
    @Override
    protected final void onCtrlFocus(UiComponent ctrl) {
        // Clears the old tips on each focus change; onTick shows the new region's name once
        // scrolling ends.
        this.setTips((String[])null);
    }

    // 更新 - 滚动到焦点并显示区域名
    @Override
    protected final void onTick() {
        if (this.focusCtrl != null) {
            int dx = this.getCenterX() - this.focusCtrl.getCenterX();
            int dy = this.getCenterY() - this.focusCtrl.getCenterY();
            if (dx != 0 || dy != 0) {
                // Each axis moves at most 8 pixels per tick, so a distance of 20 takes steps of 8,
                // 8 and 4. Returning early means tips wait until the control is centred.
                this.shiftMap(Math.max(-8, Math.min(8, dx)), Math.max(-8, Math.min(8, dy)));
                return;
            }

            // Tips are not set while a toast is showing.
            if (!this.hasToast()) {
                NoticeItem item = (NoticeItem)this.regionTable.get(this.focusCtrl.groupId);
                if (item != null) {
                    // The region label is split on "_" into separate tip lines.
                    this.setTips(CommonUtil.split(item.label, "_"));
                }
            }
        }

    }

    // 退出时 - 重新显示父界面
    @Override
    protected final void onBack() {
        // The parent is made visible again before the default back handling runs.
        if (this.parentContainer != null) {
            this.parentContainer.setVisible(true);
        }

        super.onBack();
    }

    // 初始滚动
    @Override
    public final void initScroll() {
    }
}
