/*
 * Shows one opened mail and lets the player take its attachment. onInit binds each control field
 * by a fixed id, so it must run before any packet is handled. Packet subtype 14 fills the screen
 * and shifts the layout when there is no attachment kind. It also has the mailbox screen (code
 * 605) move the mail into its received list and redraw. Subtype 15 clears the attachment state
 * after extraction. The extract button sends the take request, and the attachment control either
 * requests item info or selects a unit, depending on itemType.
 */
package pmsj.work.ui2;

import app.net.CommonUtil;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import pmsj.work.tables.Sprite;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

/**
 * 邮件附件界面
 */
public final class MailAttachScreen extends CtrlContainer {
    private UiLabel extractButton; // 提取按钮 (407014)
    private ItemList senderLabel; // 发件人标签 (407003)
    private ItemList contentLabel; // 内容标签 (407010)
    private ItemList attachmentList; // 附件列表 (407015)
    private ItemList goldField; // 货币字段 (407001)
    private UiLabel okButton; // 确定按钮 (407011)
    private ItemList infoBox; // 信息框 (407009)
    /**
     * Read from packet field 2. Zero means no attachment kind: the attachment control is hidden
     * and clicks on it are ignored in onEvent.
     */
    private int attachKind; // 附件种类
    private int mailId; // 邮件ID
    /**
     * In onEvent the values 1 and 2 allow extraction, and 2 also sends attachment clicks to the
     * item info request.
     */
    private byte itemType; // 物品类型
    private final int ingotItemId; // 附件列表控件ID (407015)
    private final int coinItemId; // 发件人标签控件ID (407003)
    private final int attachListId; // 确定按钮控件ID (407011)
    private final int goldListId; // 信息框控件ID (407009)
    private final int extractButtonId; // 提取按钮ID (407014)
    private final int goldFieldId; // 货币字段ID (407001)
    private final int okButtonId; // 内容标签控件ID (407010)
    private final byte codeOne = 1; // 常量1
    private final byte codeTwo = 2; // 常量2
    private final byte codeThree = 3; // 常量3
    private final byte codeFour = 4; // 常量4
    private final byte codeFive = 5; // 常量5
    private final byte codeSix = 6; // 常量6
    private final byte codeSeven = 7; // 常量7
    private final byte codeEight = 8; // 常量8
    private final byte codeNine = 9; // 常量9
    private final byte codeTen = 10; // 常量10
    /**
     * Set from packet field 10 and reset to 0 by subtype 15. Only the value 1 allows extraction by
     * itself.
     */
    private byte hasAttachment = 0; // 是否有附件
    private final byte flagZero = 0; // 附件标志0
    private final byte flagOne = 1; // 附件标志1
    private final byte flagTwo = 2; // 附件标志2

    public MailAttachScreen() {
        this.ingotItemId = 407015;
        this.coinItemId = 407003;
        this.attachListId = 407011;
        this.goldListId = 407009;
        this.extractButtonId = 407014;
        this.goldFieldId = 407001;
        this.okButtonId = 407010;
    }

    /**
     * Splits the text on underscores and writes the first two parts as separate info rows, each
     * followed by a space and a colour tag; e.g. "a_b" gives row "a" plus tag and row "b" plus
     * tag. The split must yield at least two parts, and any further parts are dropped.
     */
    private void showTimes(String text) {
        // Clears earlier rows so a repeated packet does not stack a second set of times.
        this.infoBox.reset();
        String parts[] = CommonUtil.split(text, "_");
        StringBuffer buffer = new StringBuffer();
        buffer.append(parts[0]);
        buffer.append(' ');
        buffer.append(TextLayout.buildColorTag(3600000, 0));
        this.infoBox.addTextRow(buffer.toString());
        // Empties the buffer so the second row does not repeat the first.
        buffer.setLength(0);
        StringBuffer secondLine = buffer.append(parts[1]).append(' ').append(TextLayout.buildColorTag(3590000, 0));
        this.infoBox.addTextRow(secondLine.toString());
    }

    @Override
    public final void onPacket(PacketHelper packetHelper) {
        switch (packetHelper.getByteAt(0)) {
            case 14: // 邮件附件信息
                this.mailId = packetHelper.getIntAt(1);
                this.attachKind = packetHelper.getIntAt(2);
                this.itemType = packetHelper.getByteAt(3);
                // In this branch the info box moves up 20, and the list and gold field move up 18
                // and grow by 20. These offsets are applied to the current positions each time the
                // branch runs.
                if (this.attachKind == 0) {
                    // 无附件
                    this.setFocusById(-1);
                    okButton.setVisible(false);
                    this.findCtrl(407004).setVisible(false);
                    this.infoBox.posY = (short)(this.infoBox.posY - 20);
                    this.attachmentList.posY = (short)(this.attachmentList.posY - 18);
                    this.attachmentList.setHeight(this.attachmentList.height + 20);
                    if (this.goldField != null) {
                        this.goldField.posY = (short)(this.goldField.posY - 18);
                        this.goldField.setHeight(this.goldField.height + 20);
                    }
                } else {
                    // 有附件
                    okButton.setVisible(true);
                    // The state code becomes the button's value, and the short at field 5 is
                    // decoded into the button's icon.
                    int stateCode = packetHelper.getIntAt(4);
                    packetHelper.getShortAt(5);
                    okButton.setIcon(CommonUtil.decodeSprite(packetHelper.getShortAt(5)));
                    okButton.setValue(stateCode);
                    // attachListId is the id bound to okButton in onInit, so focus lands on the
                    // attachment control.
                    this.setFocusById(this.attachListId);
                }
                // 显示发件人
                this.senderLabel.addTextRow(packetHelper.getStringAt(7));
                // 显示货币
                this.goldField.addRow(packetHelper.getStringAt(8), 4, 6);
                // 显示时间（有效期）
                this.showTimes(packetHelper.getStringAt(9));
                // 是否有附件
                this.hasAttachment = packetHelper.getByteAt(10);
                // The extract button is shown when either the attachment flag or the attachment
                // kind is nonzero. It is placed 50 above the attachment list's current top and
                // takes focus, replacing the focus set above.
                if (this.hasAttachment != 0 || this.attachKind != 0) {
                    this.extractButton.setVisible(true);
                    this.extractButton.posY = (short)(this.attachmentList.posY - 50);
                    this.setFocusById(this.extractButtonId);
                }
                // When the mailbox screen is open, the mail is moved into its received list and
                // the list is redrawn. The content label then shows the sender that the list saved
                // when view was chosen.
                MailListScreen mailList = (MailListScreen)UiManager.getInstance().findByCode(605);
                if (mailList != null) {
                    // 将邮件标记为已收取
                    mailList.handleKeyEvent(this.mailId);
                    mailList.visibleBottom();
                    // 设置发件人（从邮件列表中）
                    this.contentLabel.setText(mailList.visibleTop());
                }
                break;
            // After extraction the attachment kind and flag are zeroed, so later clicks on the
            // attachment control are ignored. The times text is re-read from field 2, and the list
            // clears bit 2 of the mail's flags before redrawing.
            case 15: // 邮件附件提取成功
                this.setLeftSoftKeyLabel("操作");
                this.attachKind = 0;
                this.okButton.clearIcons();
                this.okButton.setVisible(false);
                this.setFocusById(-1);
                this.hasAttachment = 0;
                this.showTimes(packetHelper.getStringAt(2));
                mailList = (MailListScreen)UiManager.getInstance().findByCode(605);
                if (mailList != null) {
                    // 清除邮件的附件标志
                    mailList.scrollDownBy(this.mailId);
                    mailList.visibleBottom();
                }
                break;
        }
    }

    @Override
    protected final void onEvent(UiComponent component) {
        final int groupId = component.groupId;
        if (groupId == this.extractButtonId) {
            // 点击提取按钮
            if (this.itemType == this.codeOne || this.itemType == this.codeTwo || this.hasAttachment == this.codeOne) {
                // 发送提取命令
                PacketHelper.sendPacket(1500, (byte)15, this.mailId);
                MailListScreen mailList = (MailListScreen)UiManager.getInstance().findByCode(605);
                mailList.visibleBottom();
            } else {
                UiManager.getInstance().createTextPanelWithLimit("无附件或银两可以提取！", 2000);
            }
        }
        // Clicks on the attachment control do nothing while attachKind is 0.
        if (groupId == this.attachListId && this.attachKind != 0) {
            // 点击附件列表
            if (this.itemType == 2) {
                // For itemType 2, attachKind is used as the id both in request 1127 subtype 17 and
                // for the info panel. Other types pass it to sendSelectUnit instead.
                PacketHelper.sendPacket(1127, (byte)17, this.attachKind);
                UiManager.openInfoPanel(this.attachKind);
            } else {
                // 查看其他对象信息
                ServerPacketHandler.sendSelectUnit(this.attachKind);
            }
        }
    }

    @Override
    protected final void onCtrlFocus(UiComponent component) {
    }

    /**
     * Each field is bound to the id in its own findCtrl call, whatever the constant's name; e.g.
     * okButton comes from attachListId, which holds 407011 and is also the focus target for the
     * attachment.
     */
    @Override
    protected final void onInit() {
        // 提取按钮
        this.extractButton = (UiLabel)this.findCtrl(this.extractButtonId);
        this.extractButton.setSprites(new Sprite(1341328, 0), new Sprite(1341028, 0));
        this.extractButton.setLabel("提取", 1, 3);

        // 附件列表
        this.attachmentList = (ItemList)this.findCtrl(this.ingotItemId);

        // 货币字段
        this.goldField = (ItemList)this.findCtrl(this.goldFieldId);
        // goldField gets its style, alignment, single mode and timers here, before onPacket adds
        // any rows.
        this.goldField.addStyle(2);
        this.goldField.setAlignment(CommonUtil.altSalt);
        this.goldField.setModeSingle();
        this.goldField.initTimers();

        // 发件人标签
        this.senderLabel = (ItemList)this.findCtrl(this.coinItemId);

        // 内容标签
        this.contentLabel = (ItemList)this.findCtrl(this.okButtonId);

        // 确定按钮
        this.okButton = (UiLabel)this.findCtrl(this.attachListId);

        // 信息框
        this.infoBox = (ItemList)this.findCtrl(this.goldListId);

        setTitle("收件箱");
    }
}
