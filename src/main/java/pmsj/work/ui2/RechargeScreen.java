/*
 * Shows a recharge screen with a list of payment methods, a tip list filled by the server, and
 * buttons for query, feedback and total. The rows in the method list depend on
 * GameConstants.channelId. onInit builds the lists, sets labels and title, then sends action 283,
 * whose reply arrives in onPacket under the same code and fills the tip list. Picking a method
 * opens a one-option menu; onMenuSelect then either sets a card type on panel 400 or asks for
 * confirmation, and onDialogResult opens the payment page and leaves the game. Feedback text typed
 * into an input window is sent as a chat request.
 */
package pmsj.work.ui2;

import game.work.main.MyMidlet;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.main.SavedSettings;
import game.work.main.WorldScreen;
import game.work.skill.PetRegistry;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class RechargeScreen extends CtrlContainer {
    /**
     * Holds the server-supplied tip text; reset and refilled on each 283 reply.
     */
    private ItemList tipList;
    /**
     * Payment method rows; the row text is matched exactly in onMenuSelect.
     */
    private ItemList cardList;
    /**
     * Control ids of the layout; the methods repeat these numbers as literals, so both places must
     * change together.
     */
    private final int cardListId = 420015;
    private final int queryButtonId = 420007;
    private final int feedbackButtonId = 420017;
    private final int totalButtonId = 420018;
    private final int tipListId = 420019;
    private final byte listMode = 2;
    private final int defaultMode = 1;

    public RechargeScreen() {
    }

    @Override // pmsj.work.ui.CtrlContainer
    public final void onInputPopupShown() {
        // Replaces the status text with a fixed hint each time the input popup shows, written in
        // the same *-prefixed markup that the panel texts in this class use.
        UiManager.getInstance().setStatusText("*9温馨提示：_*91、充值*31元*9立获*330仙晶*9，参与充值优惠活动，更可获仙晶返利。_*92、目前电信仅支持*3全国卡（卡号第四位为1），Q币卡须8位*9或*39位全数字账号*9，否则有可能造成充值不成功。_*93、充值如有疑问，请及时联系游戏客服帮助解决。");
    }

    @Override // pmsj.work.ui.CtrlContainer
    public final void onDialogResult(int confirmId) {
        // Only confirmId 1, the confirmation window raised from onMenuSelect, acts; the page
        // address is built from channel id, account key and slot count, opened first, and the game
        // reconnects and exits afterwards.
        switch (confirmId) {
            case 1:
                MyMidlet.instance.openUrl("http://wap.pay.example/pay/wappay.php?channel=" + ((int) GameConstants.channelId) + "&clientType=53&userName=" + SavedSettings.accountKey + "&serverID=" + SavedSettings.slotCount);
                WorldScreen.getInstance();
                WorldScreen.reconnect();
                MyMidlet.instance.exitGame();
                return;
            default:
                return;
        }
    }

    @Override // pmsj.work.ui.CtrlContainer
    public final void onPacket(PacketHelper packet) {
        // The reply code is the short at index 0; 283 matches the request sent in onInit, and the
        // string at index 1 replaces the tip list contents. Other codes are ignored.
        switch (packet.getShortAt(0)) {
            case 283:
                this.tipList.reset();
                this.tipList.addIfFits(packet.getStringAt(1));
                return;
            default:
                return;
        }
    }

    @Override // pmsj.work.ui.CtrlContainer
    public final boolean onDialogInput(int dialogId, String text) {
        // Only dialog 2, the feedback window from onEvent, with non-empty text is sent, as chat
        // request 2011; the method returns true whatever the input.
        if (dialogId == 2 && text.length() > 0) {
            ServerPacketHandler.sendChatRequest((short) 2011, new StringBuffer(text), "", PetRegistry.ItemText.getText());
            UiManager.getInstance().createTextPanel("*2您的建议已经提交到GM,如果您的建议被采纳您将会得到丰厚的奖励。");
        }
        return true;
    }

    @Override // pmsj.work.ui.CtrlContainer
    protected final void onEvent(UiComponent comp) {
        switch (comp.groupId) {
            case 420007:
                // Query and total buttons each send an action request (103 and 104) with no local
                // change.
                ServerPacketHandler.sendActionRequest((short) 103, 0);
                return;
            case 420015:
                // The method menu opens only when a row is selected; getSelected() returns -1 when
                // none is.
                if (this.cardList.getSelected() != -1) {
                    UiManager.getInstance().showTipPanelDefault(new String[]{"账号充值"}, this);
                    return;
                }
                return;
            case 420017:
                UiManager.getInstance().addWindow("*3欢迎您给我们提充值建议！", 2, this, 255, "请输入数据", 0, "");
                return;
            case 420018:
                ServerPacketHandler.sendActionRequest((short) 104, 0);
                return;
            default:
                return;
        }
    }

    @Override // pmsj.work.ui.CtrlContainer
    public final boolean onMenuSelect(String text) {
        // A null row or null text returns false. Otherwise the text must equal one of the rows
        // added in onInit exactly, trailing spaces included, to map to a card type on panel 400;
        // text with no match does nothing.
        if (text.equals("账号充值")) {
            TextLayout txtItem = this.cardList.getSelectedRow();
            if (txtItem == null) {
                return false;
            }
            String method = txtItem.getSelectedText();
            if (method == null) {
                return false;
            }
            if (method.equals("神州行充值卡（推荐）")) {
                ((RechargeDialog) UiManager.getInstance().getPanel(400)).setCardType((byte) 0);
            } else if (method.equals("电信充值卡（推荐）")) {
                ((RechargeDialog) UiManager.getInstance().getPanel(400)).setCardType((byte) 1);
            } else if (method.equals("联通充值卡（推荐）")) {
                ((RechargeDialog) UiManager.getInstance().getPanel(400)).setCardType((byte) 2);
            } else if (method.equals("银行卡充值") || method.equals("支付宝支付（手机）")) {
                // These two methods switch out of the game, so they go through a confirmation
                // window with id 1, handled in onDialogResult.
                UiManager.getInstance().createWindow("打开充值网站将会切换出游戏, 是否打开充值网站？", 1, this);
            } else if (method.equals("盛大卡")) {
                ((RechargeDialog) UiManager.getInstance().getPanel(400)).setCardType((byte) 3);
            } else if (method.equals("征途卡")) {
                ((RechargeDialog) UiManager.getInstance().getPanel(400)).setCardType((byte) 4);
            } else if (method.equals("Q币卡")) {
                ((RechargeDialog) UiManager.getInstance().getPanel(400)).setCardType((byte) 5);
            } else if (method.equals("久游卡")) {
                ((RechargeDialog) UiManager.getInstance().getPanel(400)).setCardType((byte) 6);
            } else if (method.equals("网易卡")) {
                ((RechargeDialog) UiManager.getInstance().getPanel(400)).setCardType((byte) 7);
            } else if (method.equals("完美卡")) {
                ((RechargeDialog) UiManager.getInstance().getPanel(400)).setCardType((byte) 8);
            } else if (method.equals("搜狐卡")) {
                ((RechargeDialog) UiManager.getInstance().getPanel(400)).setCardType((byte) 9);
            } else if (method.equals("骏网一卡通  ")) {
                ((RechargeDialog) UiManager.getInstance().getPanel(400)).setCardType((byte) 13);
            } else if (method.equals("神州付（推荐）")) {
                ((RechargeDialog) UiManager.getInstance().getPanel(400)).setCardType((byte) 15);
            }
        }
        return true;
    }

    @Override // pmsj.work.ui.CtrlContainer
    protected final void onInit() {
        this.cardList = (ItemList) findCtrl(420015);
        this.cardList.addStyle(3);
        this.tipList = (ItemList) findCtrl(420019);
        this.tipList.addStyle(2);
        this.tipList.initTimers();
        // Channel 0 or 61 gets six rows, channels 70 to 119 inclusive get ten, and every other
        // channel gets thirteen, the only list holding the two entries that open a web page.
        if (GameConstants.channelId == 0 || GameConstants.channelId == 61) {
            this.cardList.addTextRow("神州付（推荐）");
            this.cardList.addTextRow("神州行充值卡（推荐）");
            this.cardList.addTextRow("电信充值卡（推荐）");
            this.cardList.addTextRow("联通充值卡（推荐）");
            this.cardList.addTextRow("骏网一卡通  ");
            this.cardList.addTextRow("盛大卡");
        } else if (GameConstants.channelId >= 70 && GameConstants.channelId <= 119) {
            this.cardList.addTextRow("神州行充值卡（推荐）");
            this.cardList.addTextRow("电信充值卡（推荐）");
            this.cardList.addTextRow("联通充值卡（推荐）");
            this.cardList.addTextRow("骏网一卡通  ");
            this.cardList.addTextRow("盛大卡");
            this.cardList.addTextRow("征途卡");
            this.cardList.addTextRow("久游卡");
            this.cardList.addTextRow("网易卡");
            this.cardList.addTextRow("完美卡");
            this.cardList.addTextRow("搜狐卡");
        } else {
            this.cardList.addTextRow("银行卡充值");
            this.cardList.addTextRow("支付宝支付（手机）");
            this.cardList.addTextRow("神州行充值卡（推荐）");
            this.cardList.addTextRow("电信充值卡（推荐）");
            this.cardList.addTextRow("联通充值卡（推荐）");
            this.cardList.addTextRow("骏网一卡通  ");
            this.cardList.addTextRow("盛大卡");
            this.cardList.addTextRow("征途卡");
            this.cardList.addTextRow("Q币卡");
            this.cardList.addTextRow("久游卡");
            this.cardList.addTextRow("网易卡");
            this.cardList.addTextRow("完美卡");
            this.cardList.addTextRow("搜狐卡");
        }
        findCtrl(420007).setText("充值查询");
        findCtrl(420017).setText("问题反馈");
        findCtrl(420018).setText("充值总额");
        setTitle("账号充值");
        setFocusById(420015);
        // The tip request is sent after tipList is assigned, so the 283 reply in onPacket always
        // finds the list ready.
        ServerPacketHandler.sendActionRequest((short) 283, 0);
        showInputPopup();
    }
}
