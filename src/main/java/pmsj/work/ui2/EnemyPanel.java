/*
 * Shows the enemy list held in PetRegistry.friends and lets the player act on one entry. Each
 * element is a Value array holding an id, a name, an online flag and a level. visibleTop rebuilds
 * the rows. Tapping a row opens a text menu whose command returns through onMenuSelect, and the
 * break-off command opens a confirmation whose answer returns through onDialogResult. Every
 * handler reads the element at listView's selected index, so rows must stay in the same order as
 * PetRegistry.friends.
 */
package pmsj.work.ui2;

import app.map.TileCache;
import app.map.TiledSprite;
import app.net.ByteValue;
import app.net.IntValue;
import app.net.StringParam;
import app.net.Value;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.TeamManager;
import java.util.Vector;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

/**
 * 仇人面板
 * 该界面显示自己的仇人信息
 */
public final class EnemyPanel extends CtrlContainer {

    /**
     * Ids looked up through findCtrl in onInit. friendListId is also the group id that onEvent
     * matches.
     */
    private final int headerId = 615001;
    private final int actionId = 615002;
    private final int friendListId = 615003;
    private final byte typeNone = 2;
    /**
     * Value of status column 2 that marks an enemy as online. Any other value is drawn in the
     * offline color and shows no level.
     */
    private final byte typeOne = 1;
    /**
     * Set in onInit. Its selection index is used directly as an index into PetRegistry.friends by
     * every handler.
     */
    private ItemList listView;


    @Override
    public final void onInputPopupShown() {
        UiManager.getInstance().setStatusText("*5仇人说明_*91.该界面显示自己仇人信息_*92.相互PK的玩家会成为仇人");
    }

    @Override
    protected final void onEvent(UiComponent ctrl) {
        switch (ctrl.groupId) {
            case friendListId:
                // The bound check keeps the menu closed when the selection points past the data,
                // for example after the list shrank.
                if (PetRegistry.friends != null && listView.getSelected() < PetRegistry.friends.size()) {
                    Vector item = new Vector();
                    item.addElement("查看");
                    item.addElement("私聊");
                    // With canInvite true the menu offers 查看, 私聊, 断交 and 邀请. Otherwise it offers
                    // 查看, 私聊 and 删除.
                    if (PlayerActor.getInstance().canInvite()) {
                        item.addElement("断交");
                        item.addElement("邀请");
                    } else {
                        item.addElement("删除");
                    }

                    UiManager.getInstance().openTextPanel(item, this);
                }

                break;
        }
    }

    @Override
    public final boolean onMenuSelect(String command) {
        // Element 0 is the player id sent in packets, and element 1 is the display name.
        Value[] friends = (Value[]) PetRegistry.friends.elementAt(listView.getSelected());

        if (friends != null) {
            String friendName = friends[1].toString();
            if (command.equals("查看")) {
                ServerPacketHandler.sendOnlineStatus(friends[0].intValue());
            } else if (command.equals("私聊")) {
                ((ChatWindow) UiManager.getInstance().getPanel(21)).openPrivateChat(friendName);
            } else if (command.equals("邀请")) {
                TeamManager.requestJoin(friends[0].intValue());
            } else if (command.equals("断交")) {
                // Result code 2 comes back through onDialogResult, which sends the removal.
                UiManager.getInstance().createWindow("您确定要删除" + friendName + "这位好友？", 2, this);
            } else if (command.equals("删除")) {
                // 发送信息给服务器，我要从仇人列表中删除此人
                PacketHelper.sendPacket(1019, new ByteValue((byte) 18), new IntValue(friends[0].intValue()), new StringParam(friendName));
            }
        }
        // Returns true for every command, whether or not one of the branches matched.
        return true;
    }

    @Override
    protected final void onInit() {
        this.addStyle2(16);
        this.addStyle2(8200);
        ItemList headerList = (ItemList) this.findCtrl(headerId);
        headerList.addStyle(2);
        // Places the panel 3 pixels above the header and makes it 6 pixels taller, leaving a
        // 3-pixel margin on each side.
        this.posY = (short) (headerList.posY - 3);
        this.setHeight(headerList.height + 6);
        ItemList actionList = (ItemList) this.findCtrl(actionId);
        actionList.setCaps(new Sprite(2061229), new Sprite(2061029));
        actionList.setSpacing(1);
        actionList.setCaption("");
        // Column titles for the two parts that visibleTop writes into each row.
        actionList.drawSplitLabels(0.02, "名称", "等级");
        this.listView = (ItemList) this.findCtrl(friendListId);
        this.listView.addStyle(8194);
        TiledSprite tile1 = TileCache.getTile(6250000);
        TiledSprite tile2 = TileCache.getTile(6260000);
        this.listView.addStyle(17408);
        this.listView.setGradient(tile1, tile2);
    }

    @Override
    public final void onDialogResult(int buttonId) {
        // The row is read before the switch, so both result codes act on the currently selected
        // enemy.
        Value[] friend = (Value[]) PetRegistry.friends.elementAt(listView.getSelected());
        String name = friend[1].toString();

        switch (buttonId) {
            case 1:
                // The boolean result of addToBlacklist picks the success or failure text.
                if (PetRegistry.addToBlacklist(friend[1].toString())) {
                    UiManager.getInstance().createTextPanel("已将对方拉入黑名单");
                } else {
                    UiManager.getInstance().createTextPanel("添加失败！对方已在黑名单中，黑名单数量不超过二十个");
                }
                break;
            case 2:
                // Code 2 is the confirmation opened by 断交. Sub-type 14 of packet 1019 carries the
                // id and name, while 删除 sends sub-type 18 without asking.
                PacketHelper.sendPacket(1019, new ByteValue((byte) 14), new IntValue(((IntValue) friend[0]).value), new StringParam(name));
                break;
        }
    }

    /**
     * Each row is "*" plus a status color and the name. For online entries the level in the online
     * color is appended to the same row. For example, {7, "A", 1, 30} gives "*"+colorOnline+"A"
     * and then "*"+colorOnline+"30".
     */
    public final void visibleTop() {
        this.listView.clear();
        if (PetRegistry.friends != null) {
            StringBuffer rowBuffer = new StringBuffer();

            for (byte i = 0; i < PetRegistry.friends.size(); i++) {
                Value[] attr = (Value[]) PetRegistry.friends.elementAt(i);

                rowBuffer.append("*");

                // 确定在线状态
                if (attr[2].intValue() == typeOne) {
                    rowBuffer.append(GameConstants.colorOnline);
                } else {
                    rowBuffer.append(GameConstants.colorOffline);
                }

                //  添加名字
                rowBuffer.append(attr[1].toString());

                this.listView.addTextRow(rowBuffer.toString());
                // Clears the buffer so the level part starts empty and does not repeat the name.
                rowBuffer.setLength(0);

                // 在線狀況才會註明等級
                if (attr[2].intValue() == typeOne) {
                    rowBuffer.append("*");
                    rowBuffer.append(GameConstants.colorOnline);
                    rowBuffer.append(attr[3].intValue());
                }
                // Also runs for offline rows, appending an empty string so every row gets the same
                // two-part shape.
                this.listView.appendToLast(rowBuffer.toString());

                rowBuffer.setLength(0);
            }
        }
    }
}
