/*
 * Shows a paged login-reward list and lets the player claim rewards, using packets of type 1069.
 * onInit lays out the controls, takes the pager from rewardList and requests the first page. The
 * case 0 reply appends rewards not seen before, case 2 stores a reward's detail text, and case 3
 * updates a reward's state and rebuilds the rows. Focus changes start refreshTimer, and onTick
 * then shows the selected reward's detail or requests it. Selecting a claimable reward offers a
 * claim menu whose confirmation sends subtype 1.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.Record;
import app.net.StringParam;
import app.net.Timeout;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class RewardScreen extends CtrlContainer {
    private ItemList infoPanel;
    private ScrollModel pager;
    private ItemList giftList;
    private ItemList rewardList;
    private final int backButtonId = 322001;
    private final int giftListId = 322002;
    private final int rewardListId = 322003;
    private final int infoPanelId = 322004;
    /**
     * Records whose field 0 is the id, 1 the name, 2 the state and 3 a StringParam for detail
     * text; rows in rewardList are added in the same order, so a list index is also a Vector
     * index.
     */
    private Vector items = new Vector();
    private Timeout refreshTimer = new Timeout();
    private final short refreshDelay = 200;
    private final byte stateNone = 0;
    private final byte stateAvailable = 1;
    private final byte stateClaimed = 2;
    private final byte stateLocked = 3;
    private final byte typeNone = 0;
    private final byte typeItem = 1;
    private final byte typeGift = 2;
    private final byte typeDefault = 0;

    /**
     * State 1 gets *3 and the available text, 2 gets *1 and the claimed text, 0 gets the
     * unavailable text, and any other value gets an empty status.
     */
    private void showItemStatus(Record item) {
        rewardList.addTextRow(item.getString(1));
        StringBuffer statusBuf = new StringBuffer();
        if (item.getInt(2) == 1) { // 可领取状态
            statusBuf.append("*3");
            statusBuf.append("可领取");
        } else {
            if (item.getInt(2) == 2) { // 已领取状态
                statusBuf.append("*1");
                statusBuf.append("已领取");
            } else {
                if (item.getInt(2) == 0) { // 不可领取状态
                    statusBuf.append("不可领取");
                }
            }
        }
        rewardList.appendToLast(statusBuf.toString());
    }

    private void requestPage() {
        // The page count and step from the pager are cast to bytes.
        PacketHelper.sendPacket(1069, (byte) 0, (byte) pager.getPageCount(), (byte) pager.getStep());
        GameScreen.beginLoading(true, false);
    }

    @Override
    public final void onPacket(PacketHelper packet) {
        byte packetType = packet.getByteAt(0);

        switch (packetType) {
            case 0: {
                giftList.reset();
                String giftName = packet.getStringAt(1);
                giftList.addTextRow(giftName);
                byte totalPages = packet.getByteAt(2);
                byte itemCount = packet.getByteAt(3);
                int itemSize = 0;
                if (itemCount > 0) {
                    // The entries after the first four are split evenly; e.g. 13 entries and 3
                    // rewards give (13-4)/3 = 3, so records start at 4, 7 and 10.
                    itemSize = (packet.entries.size() - 4) / itemCount;
                }
                for (int i = 0; i < itemCount; i++) {
                    int offset = i * itemSize + 4;
                    Record item = packet.getItemArray(itemSize, offset);
                    int itemId = item.getInt(0);
                    int existingItemCount = items.size();
                    boolean found = false;
                    // A linear search by id skips rewards already stored, so receiving an
                    // overlapping page does not add duplicate rows.
                    for (int j = 0; j < existingItemCount; j++) {
                        Record existingItem = (Record) items.elementAt(j);
                        if (existingItem.getInt(0) == itemId) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        showItemStatus(item); // 调用方法显示状态
                        items.addElement(item);
                    }
                }

                // The page total from byte 2 becomes the pager's upper bound.
                pager.setUpper(totalPages);
                refreshTimer.start(200); // 设置刷新定时器
                break;
            }
            case 2: {
                for (int i = 0; i < items.size(); i++) {
                    Record item = (Record) items.elementAt(i);
                    if (item.getInt(0) == packet.getIntAt(1)) {
                        StringParam param = (StringParam) item.values[3];
                        param.setValue(packet.getStringAt(2));
                    }
                }
                // Restarting the timer lets onTick display the detail text that was just stored.
                refreshTimer.start(200); // 设置刷新定时器
                break;
            }
            case 3: {
                for (int i = 0; i < items.size(); i++) {
                    Record item = (Record) items.elementAt(i);
                    if (item.getInt(0) == packet.getIntAt(1)) {
                        // Byte 2 becomes the reward's new state, e.g. 2 after a successful claim.
                        item.values[2].setInt(packet.getByteAt(2)); // 更新状态
                    }
                }
                // All rows are rebuilt because a status text changed, and the selection is then
                // normalized against the new rows.
                rewardList.reset();
                for (int i = 0; i < items.size(); i++) {
                    Record item = (Record) items.elementAt(i);
                    showItemStatus(item); // 在更新后再次显示状态
                }
                rewardList.normalizeSelection();
                break;
            }
            default: {
                break;
            }
        }
    }


    @Override
    protected final void onEvent(UiComponent uiComponent) {
        // The claim menu is offered only when the reward at the selected row is in state 1.
        if (uiComponent.groupId == 322003 && ((Record) this.items.elementAt(this.rewardList.getSelected())).getInt(2) == 1) {
            UiManager.getInstance().showTipPanelDefault(new String[] { "领取" }, this);
        }
    }

    @Override
    public final boolean onMenuSelect(String command) {
        if (command.equals("领取")) {
            // The window reports result code 0, which onDialogResult turns into the claim request.
            UiManager.getInstance().createWindow("*3确认领取该礼包？", 0, this);
        }
        return true;
    }


    @Override
    protected final void onInit() {
        this.rewardList = (ItemList) this.findCtrl(this.rewardListId);
        this.rewardList.addStyle(2);

        // 获取 giftList
        this.giftList = (ItemList) this.findCtrl(this.giftListId);

        // 获取 infoPanel
        this.infoPanel = (ItemList) this.findCtrl(this.infoPanelId);
        this.infoPanel.addStyle(0x8000A);
        this.infoPanel.initTimers();

        // 调整位置和尺寸
        this.rewardList.posY = (short) (this.giftList.posY - 5);
        this.rewardList.setHeight(this.rewardList.height);

        // The info panel grows upward by the gift list height plus 5, so its bottom stays put;
        // e.g. y 100 and a gift height of 30 give y 65 and 35 more height.
        this.infoPanel.posY = (short) (this.infoPanel.posY - this.giftList.height - 5);
        this.infoPanel.setHeight(this.infoPanel.height + this.giftList.height + 5);

        // 获取并配置返回按钮
        UiComponent returnButton = this.findCtrl(this.backButtonId);
        returnButton.setVisible(false);
        // The gift list takes the hidden back button's y position and loses a twentieth of its
        // width, e.g. 200 becomes 190.
        this.giftList.setSize(this.giftList.width - this.giftList.width / 20, 0);
        this.giftList.posY = (short) returnButton.posY;

        // The pager must be set before requestPage, which reads it.
        this.pager = this.rewardList.getScroller();
        this.requestPage();

        this.setTitle("登录奖励");
    }


    @Override
    public final void onDialogResult(int choice) {
        if (choice == 0 && this.rewardList.getSelected() < this.items.size()) {
            // Sends subtype 1 with the id of the selected reward.
            PacketHelper.sendPacket(1069, (byte) 1, ((Record)this.items.elementAt(this.rewardList.getSelected())).getInt(0));
            GameScreen.beginLoading(true, true);
        }
    }

    @Override
    protected final void onCtrlFocus(UiComponent uiComponent) {
        // Only focus on the reward list schedules a detail refresh.
        if (this.rewardList == uiComponent)
        this.refreshTimer.start(200);
    }

    @Override
    public final void onTick() {
        if (this.refreshTimer.isExpired()) {
            this.refreshTimer.stop();
            this.infoPanel.reset();
            int selected = this.rewardList.getSelected();
            if (selected < this.items.size()) {
                Record item = (Record)this.items.elementAt(selected);
                StringParam detail = (StringParam) item.values[3];
                // A missing or empty detail is requested with subtype 2, and onPacket case 2 fills
                // it; otherwise the cached text is shown.
                if (detail.getValue() == null || detail.getValue().length() <= 0) {
                    PacketHelper.sendPacket(1069, (byte) 2, item.getInt(0));
                }
                else {
                    this.infoPanel.addIfFits(detail.getValue());
                }
            }
        }
    }

    @Override
    protected final void onCtrlRemoved(UiComponent uiComponent) {
         if (this.rewardList == uiComponent) {
            int count = this.items.size();
            // Another page is requested when no rewards are loaded yet or when the pager's
            // isVisible check passes for the current count.
            if (count == 0 ? true : this.pager.isVisible(count)) {
                this.requestPage();
            }
        }
    }
    
}
