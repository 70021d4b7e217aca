/*
 * Collects an account name and two matching text entries (plus an extra text entry in style 1)
 * and, on submit, sends one request with opcode 0x41F whose sub-type and field order depend on
 * getStyle(). onInit must run before onEvent or setScrollIndex, because it looks up the four text
 * fields that both of them use. setScrollIndex hides or relabels controls for indexes 0 and 2,
 * then relayouts. onEvent checks the input, then resets the primary channel and shared GameCore
 * connection state, queues the packet and restarts the channel.
 */
package pmsj.work.ui2;

import app.net.BaseConnection;
import app.net.PacketWriter;
import game.work.main.GameCore;
import game.work.main.GameScreen;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.TextField;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class AccountPanel extends CtrlContainer {

    /**
     * These stay null until onInit assigns them from the layout, so any event or scroll-index call
     * before onInit would dereference null.
     */
    private TextField accountField;
    private TextField passwordField;
    private TextField phoneField;
    private TextField confirmField;

    /**
     * These are control ids in this panel's layout. passwordFieldId names a focusable companion
     * control of the extra field, while passwordInputId is the text field stored in passwordField.
     * Both are hidden in styles 0 and 2.
     */
    private final int accountLabelId = 0x1BD51;
    private final int passwordLabelId = 0x1BD52;
    private final int accountFieldId = 0x1BD57;
    private final int phoneFieldId = 0x1BD58;
    private final int submitButtonId = 0x1BD59;
    private final int confirmFieldId = 0x1BD5B;
    private final int confirmLabelId = 0x1BD5C;
    private final int passwordFieldId = 0x1BD5D;
    private final int passwordInputId = 0x1BD5E;

    public AccountPanel() {
    }

    /**
     * 构建并发送账号相关操作数据包。
     * 根据窗口样式决定操作类型：
     *   0 - 账号注册（附带设备标识）
     *   1 - 修改密码
     *   2 - 取回密码
     * @param component 触发事件的 UI 组件
     *
     */
    @Override
    protected final void onEvent(final UiComponent component) {
        // Only the control whose group id equals submitButtonId does anything. Events from every
        // other control fall through the switch untouched.
        switch (component.groupId) {
            case 0x1BD59: {

                // 输入完整性校验
                if (accountField.getText().length() == 0 || phoneField.getText().length() == 0 || confirmField.getText().length() == 0) {
                    UiManager.getInstance().createTextPanel("\u8bf7\u8f93\u5165\u5b8c\u6574\u7684\u4fe1\u606f");
                    break;
                }

                // 修改密码模式校验
                if (1 == getStyle() && passwordField.getText().length() == 0) {
                    UiManager.getInstance().createTextPanel("\u8bf7\u8f93\u5165\u5b8c\u6574\u7684\u4fe1\u606f");
                    break;
                }

                // This is an exact, case-sensitive comparison, so "abc" and "abc " fail. Style 2
                // shows one message and styles 0 and 1 show another.
                if (!phoneField.getText().equals(confirmField.getText())) {
                    if (2 == getStyle()) {
                        UiManager.getInstance().createTextPanel("\u4e24\u6b21\u8f93\u5165\u7684\u624b\u673a\u53f7\u7801\u4e0d\u4e00\u81f4");
                    }
                    else {
                        UiManager.getInstance().createTextPanel("\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4");
                    }
                    break;
                }

                // 发送请求前的准备
                GameScreen.beginLoading(false, true);
                core.primaryChannel.release();
                core.primaryChannel.clearQueue();
                GameCore.state = 0;
                GameCore.sentHandshake = false;
                core.primaryChannel.url = GameCore.buildUrl(GameCore.plain);
                BaseConnection.retryCount = 0;
                BaseConnection.maxRetries = 0;

                // 根据当前样式执行不同操作
                if (1 == getStyle()) { // 修改密码
                    // Style 1 layout: sub-type byte 3, account, the extra field, the second field,
                    // channel id as a short, then the constants byte 53 and short 2000.
                    final PacketWriter writer = new PacketWriter();
                    writer.startPacket(0x41F);
                    writer.writeByteValue(3);
                    writer.writeString(accountField.getText());
                    writer.writeString(passwordField.getText());
                    writer.writeString(phoneField.getText());
                    writer.writeShortValue(GameConstants.channelId);
                    writer.writeByteValue(53);
                    writer.writeShortValue(2000);
                    core.sendPrimary(writer.toBytes());
                }
                else if (getStyle() == 0) { // 账号注册
                    // Style 0 layout: sub-type byte 0, account, the second field, byte 0, byte 53,
                    // short 2000, GameScreen's uniqueId, and finally the channel id. This style
                    // puts the channel id last.
                    final PacketWriter writer = new PacketWriter();
                    writer.startPacket(0x41F);
                    writer.writeByteValue(0);
                    writer.writeString(accountField.getText());
                    writer.writeString(phoneField.getText());
                    writer.writeByteValue(0);
                    writer.writeByteValue(53);
                    writer.writeShortValue(2000);
                    writer.writeString(GameScreen.getInstance().uniqueId);
                    writer.writeShortValue(GameConstants.channelId);
                    core.sendPrimary(writer.toBytes());
                    // Only in style 0, the screen found under code 0x136 receives the account and
                    // the second field. Nothing is stored if that screen is not found.
                    final MainMenuScreen mainMenuScreen = (MainMenuScreen)UiManager.getInstance().findByCode(0x136);
                    if (mainMenuScreen != null) {
                        mainMenuScreen.setAccount(accountField.getText(), phoneField.getText());
                    }
                }
                else if (2 == getStyle()) { // 取回密码
                    // Style 2 layout: sub-type byte 7 with the channel id right after it, then 53
                    // and 2000, then account and the second field.
                    final PacketWriter writer = new PacketWriter();
                    writer.startPacket(0x41F);
                    writer.writeByteValue(7);
                    writer.writeShortValue(GameConstants.channelId);
                    writer.writeByteValue(53);
                    writer.writeShortValue(2000);
                    writer.writeString(accountField.getText());
                    writer.writeString(phoneField.getText());
                    core.sendPrimary(writer.toBytes());
                }

                // 启动连接
                core.primaryChannel.start();
                GameScreen.resetPointer();
                break;
            }
        }
    }

    /**
     * 初始化界面控件，设置占位文本。
     * 为每个输入字段设置默认提示信息，并将所有控件加入焦点管理。
     */
    @Override
    protected final void onInit() {
        (this.findCtrl(0x1BD51)).removeStyle(8388608);
        (this.findCtrl(0x1BD52)).removeStyle(8388608);
        (this.findCtrl(0x1BD5C)).removeStyle(8388608);
        (this.findCtrl(0x1BD5D)).removeStyle(8388608);
        // All four fields get the same placeholder here. Style 2 later replaces the account,
        // second and confirm placeholders.
        this.accountField = (TextField)this.findCtrl(accountFieldId);
        this.accountField.setFieldId("\u8bf7\u8f93\u5165\u4fe1\u606f");
        this.phoneField = (TextField)this.findCtrl(phoneFieldId);
        this.phoneField.setFieldId("\u8bf7\u8f93\u5165\u4fe1\u606f");
        this.confirmField = (TextField)this.findCtrl(confirmFieldId);
        this.confirmField.setFieldId("\u8bf7\u8f93\u5165\u4fe1\u606f");
        this.passwordField = (TextField)this.findCtrl(passwordInputId);
        this.passwordField.setFieldId("\u8bf7\u8f93\u5165\u4fe1\u606f");
        // The order of these calls sets the focus sequence: account row, extra row, second row,
        // confirm row, then the submit control.
        this.addFocusCtrl(this.findCtrl(accountLabelId));
        this.addFocusCtrl(this.accountField);
        this.addFocusCtrl(this.findCtrl(passwordFieldId));
        this.addFocusCtrl(this.passwordField);
        this.addFocusCtrl(this.findCtrl(passwordLabelId));
        this.addFocusCtrl(this.phoneField);
        this.addFocusCtrl(this.findCtrl(confirmLabelId));
        this.addFocusCtrl(this.confirmField);
        this.addFocusCtrl(this.findCtrl(submitButtonId));
    }

    /**
     * 根据滚动索引设置界面样式和提示文本。
     *
     * 不同的索引代表不同的功能模式：
     * 索引为0：账号注册
     * 索引为1：修改密码
     * 索引为2：取回密码（需要输入账号和手机）
     * @param index 滚动索引
     */
    @Override
    public final void setScrollIndex(final int index) {
        // The parent's handling runs first, then the per-index label and visibility changes. Index
        // 1 only changes the title, so the extra field stays visible, which matches the extra
        // emptiness check onEvent does for style 1.
        super.setScrollIndex(index);
        switch (index) {
            case 0: {
                // No case in this switch makes a hidden control visible again.
                this.findCtrl(passwordFieldId).setVisible(false);
                this.passwordField.setVisible(false);
                this.findCtrl(passwordLabelId).setText("\u5bc6\u7801(4-13\u4f4d\u6570\u5b57\u6216\u5b57\u6bcd)\uff1a");
                this.findCtrl(confirmLabelId).setText("\u8bf7\u518d\u6b21\u8f93\u5165\u5bc6\u7801\uff1a");
                setTitle("\u8d26\u53f7\u6ce8\u518c");
                break;
            }
            case 1: {
                setTitle("\u4fee\u6539\u5bc6\u7801");
                break;
            }
            case 2: {
                this.findCtrl(passwordFieldId).setVisible(false);
                this.passwordField.setVisible(false);
                this.findCtrl(accountLabelId).setText("\u8bf7\u8f93\u5165\u8981\u53d6\u56de\u5bc6\u7801\u7684\u8d26\u53f7");
                this.accountField.setFieldId("\u8bf7\u8f93\u5165\u8981\u53d6\u56de\u5bc6\u7801\u7684\u8d26\u53f7");
                this.findCtrl(passwordLabelId).setText("\u8bf7\u8f93\u5165\u6ce8\u518c\u7684\u624b\u673a\u53f7\u7801");
                this.phoneField.setFieldId("\u8bf7\u8f93\u5165\u6ce8\u518c\u7684\u624b\u673a\u53f7\u7801");
                // Only style 2 switches the second and confirm fields to mode 2. Styles 0 and 1
                // leave their mode as set by the layout.
                this.phoneField.setMode(2);
                this.findCtrl(confirmLabelId).setText("\u8bf7\u518d\u6b21\u8f93\u5165\u6ce8\u518c\u7684\u624b\u673a\u53f7\u7801");
                this.confirmField.setFieldId("\u8bf7\u518d\u6b21\u8f93\u5165\u6ce8\u518c\u7684\u624b\u673a\u53f7\u7801");
                this.confirmField.setMode(2);
                setTitle("\u53d6\u56de\u5bc6\u7801");
                break;
            }
        }
        // The relayout runs for every index, including values the switch does not handle, after
        // all text and visibility changes.
        this.relayoutItems();
    }
}
