/*
 * Lists the map objects in MapView.mapObjects by category and moves the player to the one picked.
 * onInit builds the category menu and one Vector bucket per menu item, then calls refreshView.
 * refreshView sorts every record into the "all" bucket and into its type bucket, and visibleTop
 * renders the bucket at the menu cursor. Picking a row in onCtrlAdded either asks the server for a
 * map change or starts local pathing, then closes panels.
 */
package pmsj.work.ui2;

import java.util.Vector;
import app.net.Record;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.MapView;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import game.work.skill.Turret;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.UiManager;
import pmsj.work.ui.UiComponent;

/**
 * NPC快速移动面板
 */
public final class AutoRouteScene extends CtrlContainer {
    /**
     * Its cursor picks the bucket in routeLists, so tab i shows records whose type field is i, and
     * tab 0 shows every record.
     */
    private ListBox menu;
    private ItemList listView;
    /**
     * Holds one bucket per menu item, sized in onInit from the item count; records whose type is
     * outside 1 to count-1 go only into bucket 0.
     */
    private Vector[] routeLists;
    private final byte KIND_ALL = 0;
    private final byte KIND_NPC = 1;
    private final byte KIND_CUT = 2;
    private final byte KIND_GATHER = 3;
    private final byte KIND_EXTRA_4 = 4;
    private final byte KIND_EXTRA_5 = 5;
    private final byte KIND_EXTRA_6 = 6;
    private final byte KIND_EXTRA_7 = 7;
    private final byte KIND_EXTRA_8 = 8;
    /**
     * Group ids of the menu and list controls, used to look them up in onInit and to route events.
     */
    private final int SCENE_MENU_ID = 313001;
    private final int SCENE_LIST_ID = 313002;

    /**
     * 按当前分类填充列表
     */
    private void visibleTop() {
        // An empty bucket adds no rows.
        Vector v = routeLists[menu.getCursor()];
        if (v == null || v.size() == 0) {
            return;
        }
        Record val;
        Turret tile;
        int stage;
        int i;
        int iLen;
        StringBuffer buf = new StringBuffer();
        for (i = 0, iLen = v.size(); i < iLen; i++) {
            buf.setLength(0);
            buf.append("*");
            val = (Record) v.elementAt(i);

            // The live tile object's stage comes first; the record's field 8, narrowed to a byte,
            // is used only when field 0 finds no tile.
            tile = TileMap.getInstance().getTileObject(val.getInt(0));
            stage = tile != null ? tile.stage : (byte) val.getInt(8);
            // Stages 1 and 2 use the low mark and stages 3 and 4 the high mark; odd stages add ?
            // and even ones add !, so stage 4 gives * plus the high mark plus !. Any other value,
            // including 0, shows only the none mark.
            switch (stage) {
                case 1:
                    buf.append(GameConstants.STAGE_LOW_MARK);
                    buf.append("?");
                    break;
                case 2:
                    buf.append(GameConstants.STAGE_LOW_MARK);
                    buf.append("!");
                    break;
                case 3:
                    buf.append(GameConstants.STAGE_HIGH_MARK);
                    buf.append("?");
                    break;
                case 4:
                    buf.append(GameConstants.STAGE_HIGH_MARK);
                    buf.append("!");
                    break;
                default:
                    buf.append(GameConstants.STAGE_NONE_MARK);
                    break;
            }

            buf.append(' ');
            buf.append(val.getString(1));

            listView.addTextRow(buf.toString());

            // The buffer is reused for the second cell, which holds fields 3 and 4, the same x and
            // y later passed to moveTo2.
            buf.setLength(0);
            buf.append(val.getInt(3));
            buf.append(", ");
            buf.append(val.getInt(4));
            listView.appendToLast(buf.toString());
        }
    }

    @Override
    public final void refreshView() {
        Record val;
        int i;
        int tmpType;
        for (i = 0; i < routeLists.length; i++) {
            routeLists[i].removeAllElements();
        }
        for (i = 0; i < MapView.mapObjects.size(); i++) {
            val = (Record) MapView.mapObjects.elementAt(i);
            // Buckets are emptied at the start of refresh, so each map object is listed once.
            routeLists[0].addElement(val);
            tmpType = val.getInt(2);
            // Type 0 and negative or too-large types are skipped here, so those records appear
            // only under the first tab.
            if (tmpType > 0 && tmpType < routeLists.length) {
                routeLists[tmpType].addElement(val);
            }
        }
        listView.clear();
        visibleTop();
    }

    @Override
    protected final void onEvent(UiComponent ctrl) {
        switch (ctrl.groupId) {
            case SCENE_MENU_ID:
                listView.reset();
                visibleTop();
                break;
        }
    }

    @Override
    protected final void onInit() {
        setTitle("自动寻路");

        menu = (ListBox) findCtrl(SCENE_MENU_ID);
        menu.addStyle(0x880010);
        String[] strs = {"全部", "NPC", "切屏", "采集"};
        menu.setItems(strs);
        // The menu width is split evenly among the items; a width of 200 with four items gives
        // cells 50 wide.
        menu.setCellSize(menu.width / strs.length, menu.height);
        menu.createIcons();
        int count = menu.getItemCount();
        routeLists = new Vector[count];
        for (int i = 0; i < count; i++) {
            // Binds keys 10 to 13 to the menu group, one key per item.
            bindKey(i + 10, SCENE_MENU_ID);
        }

        listView = (ItemList) findCtrl(SCENE_LIST_ID);
        listView.addStyle(0x03);
        listView.addList(menu);

        // The buckets must exist before refreshView runs, because it clears each one first.
        for (int i = 0; i < routeLists.length; i++) {
            routeLists[i] = new Vector();
        }
        refreshView();
    }

    @Override
    protected final void onCtrlAdded(UiComponent ctrl) {
        switch (ctrl.groupId) {
            case SCENE_LIST_ID:
                // Acts only while the list has focus. The selected row index is also the record
                // index in the current bucket, because visibleTop adds one row per record in
                // order.
                if (getFocusId() != SCENE_LIST_ID) {
                    return;
                }
                Vector v = routeLists[menu.getCursor()];
                int focus = listView.getSelected();
                if (v.size() == 0 || focus >= v.size()) {
                    return;
                }
                if (!PlayerActor.getInstance().canMove2()) {
                    UiManager.getInstance().createTextPanel("当前状态下不可移动。");
                    return;
                }
                for (byte i = 0; i < 2; i++) {
                    // Closes panels 380 and 381 before moving.
                    UiManager.getInstance().closePanel(i + 380);
                }
                Record val = (Record) v.elementAt(focus);
                int mapId = val.getInt(7);

                // A nonzero field 7 that differs from getStartX means another map, so the server
                // is asked to move there and loading starts. The coordinates are sent narrowed to
                // bytes, which keeps only their low 8 bits.
                if (mapId != 0
                        && TileMap.getInstance().getStartX() != mapId) {
                    PacketHelper.sendPacket(1145, (byte) 0, mapId, (byte) val.getInt(3), (byte) val.getInt(4));
                    closeCurrent();
                    GameScreen.beginLoading(true, false);
                } else {
                    // When field 5 is 0, field 0 is stored as pathStep before the move.
                    if (val.getInt(5) == 0) {
                        PlayerActor.getInstance().pathStep = val.getInt(0);
                    }
                    PlayerActor.getInstance().moveTo2(val.getInt(3), val.getInt(4), true);
                    // The panel stays open when moveTo2 does not leave the player moving.
                    if (PlayerActor.getInstance().isMoving()) {
                        closeCurrent();
                    }
                }
                // Panel 0x2e is closed on both branches.
                UiManager.getInstance().closePanel(0x2e);
                break;
        }
    }
}
