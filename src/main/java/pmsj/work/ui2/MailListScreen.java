/*
 * Keeps the mailbox. Records are split into an inbox vector and a received vector by bit 1 of flag
 * field 5. currentList points at the vector of whichever tab (605001 or 605002) last took focus.
 * Packet subtype 11 merges a page of records without duplicating ids, subtype 16 removes a deleted
 * one, and when isListEmpty reports true another page is requested. visibleBottom rebuilds the
 * rows and is also called by the mail detail screen after it changes records through
 * handleKeyEvent and scrollDownBy.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.map.TileCache;
import app.map.TiledSprite;
import app.net.IntValue;
import app.net.Record;
import app.net.Value;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import pmsj.work.tables.Sprite;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

/**
 * 邮箱主界面
 */
public final class MailListScreen extends CtrlContainer {
    private UiLabel viewButton; // 查看按钮 (605001)
    private UiLabel deleteButton; // 删除按钮 (605005)
    private ItemList mailList; // 邮件列表 (605004)
    private ItemList listField; // 列表字段 (605008)
    private UiLabel senderButton; // 发件人按钮 (605006)
    private UiLabel expiryButton; // 有效期按钮 (605007)
    /**
     * Taken from the list field in onInit. It supplies the page values for list requests and holds
     * the total count from packets.
     */
    private ScrollModel scrollModel; // 滚动模型
    /**
     * Field 3 of the mail last chosen for viewing, read back by visibleTop.
     */
    private String viewedSender; // 当前查看的发件人
    private final int tabBaseId = 605001; // 标签基础ID
    private final int deleteButtonId = 605005; // 删除按钮ID (605005)
    private final int mailListId = 605004; // 邮件列表ID (605004)
    private final int senderButtonId = 605006; // 发件人按钮ID (605006)
    private final int expiryButtonId = 605007; // 有效期按钮ID (605007)
    private final int listFieldId = 605008; // 列表字段ID (605008)
    private Vector inboxMails = new Vector(); // 收件箱邮件向量
    private Vector receivedMails = new Vector(); // 已接收邮件向量
    private Sprite tabSpriteOn = new Sprite(1111535, 0); // 标签Sprite (1111535)
    private Sprite tabSpriteOff = new Sprite(1111035, 0); // 标签Sprite (1111035)
    private Sprite deleteSpriteOn = new Sprite(2061229, 0); // 删除按钮Sprite (2061229)
    private Sprite deleteSpriteOff = new Sprite(2061029, 0); // 删除按钮Sprite (2061029)
    private TiledSprite listFrameTile = TileCache.getTile(6250000); // 列表框纹理 (6250000)
    private TiledSprite listFrameFocusTile = TileCache.getTile(6260000); // 列表框聚焦纹理 (6260000)
    private String[] tabNames = {"收件箱", "已收取"}; // 标签名称
    /**
     * Assigned only in onCtrlFocus within this file, to one of the two vectors themselves, so
     * removals through it change that tab's vector. It is null until a tab takes focus.
     */
    public Vector currentList = null; // 当前列表
    private final byte codeZero = 0; // 常量0
    private final byte codeOne = 1; // 常量1
    private final byte codeTwo = 2; // 常量2
    private final byte codeThree = 3; // 常量3
    private final byte codeFour = 4; // 常量4
    private final byte codeFive = 5; // 常量5
    private final byte codeSix = 6; // 常量6

    // 辅助方法：查找记录在向量中的位置
    private static int indexOfId(int recordId, Vector list) {
        for (int i = 0; i < list.size(); i++) {
            if (recordId == ((Record)list.elementAt(i)).getInt(0)) {
                return i;
            }
        }
        return -1;
    }

    // 辅助方法：检查列表是否为空
    private boolean isListEmpty(Vector list) {
        // True for a null or empty list. Otherwise the answer comes from scrollModel.isVisible
        // with the list size.
        return list == null || list.size() == 0 ? true : this.scrollModel.isVisible(list.size());
    }

    // 辅助方法：发送邮件列表请求
    private void sendListRequest() {
        // Subtype 12 on channel 1500 carries the page count and step, each narrowed to byte, so
        // values above 127 wrap. The loading indicator is then started.
        PacketHelper.sendPacket(1500, (byte)12, (byte)scrollModel.getPageCount(), (byte)scrollModel.getStep());
        GameScreen.beginLoading(true, false);
    }

    /**
     * Sets bit 1 of flag field 5 on the inbox record with this id and moves it to receivedMails;
     * e.g. flags 2 become 3. Packet 11 keeps ids unique across both vectors, so at most one record
     * matches, and removing it inside the loop cannot skip another match.
     */
    public final void handleKeyEvent(int mailId) {
        // 将邮件标记为已收取
        for (int i = 0; i < inboxMails.size(); i++) {
            Record mail = (Record)inboxMails.elementAt(i);
            if (mailId == mail.getInt(0)) {
                Value[] v = mail.values;
                // 修改邮件状态为已读
                int flags = v[5].intValue();
                flags |= 1; // 设置已读标志
                // The value is replaced with a new IntValue rather than changed in place.
                v[5] = new IntValue(flags);
                // 移动到已接收列表
                inboxMails.removeElement(mail);
                receivedMails.addElement(mail);
            }
        }
    }

    /**
     * Clears bit 2 of flag field 5 on the received record with this id; e.g. flags 3 become 1. It
     * does not redraw, so callers follow it with visibleBottom.
     */
    public final void scrollDownBy(int mailId) {
        // 清除已接收邮件的附件标志
        for (int i = 0; i < receivedMails.size(); i++) {
            Record mail = (Record)receivedMails.elementAt(i);
            if (mailId == mail.getInt(0)) {
                Value[] v = mail.values;
                int flags = v[5].intValue();
                flags &= ~2; // 清除附件标志
                v[5] = new IntValue(flags);
            }
        }
    }

    @Override
    public final void onPacket(PacketHelper packetHelper) {
        switch (packetHelper.getByteAt(0)) {
            case 11: // 邮件列表
                // Header layout: the total count is at index 1 and the record count at index 2,
                // and records start at entry 3.
                short totalCount = packetHelper.getShortAt(1);
                byte mailCount = packetHelper.getByteAt(2);
                // A count of zero or less leaves both vectors, the total and the focus unchanged.
                if (mailCount > 0) {
                    // All records are taken as equal length; e.g. 17 entries with 2 mails gives
                    // (17 - 3) / 2 = 7, so record 1 starts at entry 10. Integer division drops any
                    // leftover entries.
                    int recordLength = (packetHelper.entries.size() - 3) / mailCount;
                    for (int i = 0; i < mailCount; i++) {
                        // 解析邮件记录
                        Record mailRecord = packetHelper.getItemArray(recordLength, i * recordLength + 3);
                        // 检查是否已重复
                        if (-1 == indexOfId(mailRecord.getInt(0), inboxMails) &&
                            -1 == indexOfId(mailRecord.getInt(0), receivedMails)) {
                            // 根据状态放入对应列表
                            if ((mailRecord.getInt(5) & 1) == 1) {
                                receivedMails.addElement(mailRecord);
                            } else {
                                inboxMails.addElement(mailRecord);
                            }
                        }
                    }
                    this.scrollModel.setUpper(totalCount);
                    // Each non-empty page moves focus to the inbox tab.
                    this.setFocusById(605001);
                }
                break;
            case 16: // 删除邮件
                // The deleted id is at index 2 and the new total at index 1. Only currentList is
                // searched, so a record held in the other tab's vector is left in place.
                int mailId = packetHelper.getIntAt(2);
                int idx = indexOfId(mailId, this.currentList);
                if (-1 != idx) {
                    this.currentList.removeElementAt(idx);
                    this.visibleBottom();
                    this.listField.normalizeSelection();
                    this.scrollModel.setUpper(packetHelper.getShortAt(1));
                    // An emptied list triggers a new page request while focus is on either tab.
                    if (this.isListEmpty(this.currentList)) {
                        if (this.getFocusId() == 605001) {
                            // 收件箱为空，请求新数据
                            this.sendListRequest();
                        } else if (this.getFocusId() == 605002) {
                            // 已接收为空，请求新数据
                            this.sendListRequest();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected final void onEvent(UiComponent component) {
        // Only a selection inside currentList opens the view/delete menu, so rows past its end are
        // ignored.
        if (this.listField == component && this.listField.getSelected() < this.currentList.size()) {
            // 显示操作菜单
            UiManager.getInstance().showTipPanelDefault(new String[]{"查看", "删除"}, this);
        }
    }

    @Override
    public final boolean onMenuSelect(String action) {
        Record selectedMail = (Record)this.currentList.elementAt(this.listField.getSelected());
        if (action.equals("查看")) {
            // Saves field 3 for the detail screen to show, then requests subtype 13 with the mail
            // id.
            this.viewedSender = selectedMail.getString(3);
            PacketHelper.sendPacket(1500, (byte)13, selectedMail.getInt(0));
        } else if (action.equals("删除")) {
            // Deletes at once only when bit 1 is set and bit 2 is clear; e.g. flags 1 deletes
            // directly, while flags 3 or 0 open the confirmation dialog, which onDialogResult
            // handles.
            if ((selectedMail.getInt(5) & 1) != 0 && (selectedMail.getInt(5) & 2) == 0) {
                PacketHelper.sendPacket(1500, (byte)16, selectedMail.getInt(0));
            } else {
                UiManager.getInstance().createWindow("*2此信件可能含有附带物品，您确定要删除么？", 0, this);
            }
        }
        return true;
    }

    @Override
    protected final void onInit() {
        setTitle("邮箱");

        // 邮件列表
        this.listField = (ItemList)this.findCtrl(this.listFieldId);
        this.listField.setGradient(this.listFrameTile, this.listFrameFocusTile);
        this.listField.addStyle(16384);
        // scrollModel must be set before sendListRequest reads it on the next line.
        this.scrollModel = this.listField.getScroller();

        this.sendListRequest();

        // 初始化标签按钮
        for (int i = 0; i < 2; i++) {
            this.viewButton = (UiLabel)this.findCtrl(605001 + i);
            this.viewButton.setSprites(this.tabSpriteOn, this.tabSpriteOff);
            this.viewButton.setLabel(this.tabNames[i], 1, 2);
        }

        // 删除按钮
        this.deleteButton = (UiLabel)this.findCtrl(this.deleteButtonId);
        this.deleteButton.setSprites(this.deleteSpriteOn, this.deleteSpriteOff);
        this.deleteButton.addStyle(4096);

        // 发件人按钮
        this.senderButton = (UiLabel)this.findCtrl(this.senderButtonId);
        this.senderButton.setText("发件人");

        // 有效期按钮
        this.expiryButton = (UiLabel)this.findCtrl(this.expiryButtonId);
        this.expiryButton.setText("有效期");

        // 邮件列表
        this.mailList = (ItemList)this.findCtrl(this.mailListId);
        this.mailList.addStyle(2);
    }

    @Override
    public final void onDialogResult(int actionIndex) {
        // Index 0 confirms. The delete uses whichever row is selected when the dialog result
        // arrives.
        if (actionIndex == 0) {
            PacketHelper.sendPacket(1500, (byte)16, ((Record)this.currentList.elementAt(this.listField.getSelected())).getInt(0));
        }
    }

    @Override
    protected final void onCtrlFocus(UiComponent component) {
        int groupId = component.groupId;
        // Only the two tab ids switch lists; focus on any other control keeps currentList as it
        // is.
        if (groupId != -1 && groupId >= 605001 && groupId <= 605002) {
            switch (groupId) {
                case 605001: // 收件箱
                    this.currentList = this.inboxMails;
                    this.visibleBottom();
                    break;
                case 605002: // 已接收
                    this.currentList = this.receivedMails;
                    this.visibleBottom();
                    break;
            }
        }
    }

    @Override
    protected final void onCtrlRemoved(UiComponent component) {
        // Runs the same refetch as packet 16 when the list field is removed while isListEmpty is
        // true.
        if (this.listField == component && this.isListEmpty(this.currentList)) {
            if (this.getFocusId() == 605001) {
                // 收件箱为空，请求新数据
                this.sendListRequest();
            } else if (this.getFocusId() == 605002) {
                // 已接收为空，请求新数据
                this.sendListRequest();
            }
        }
    }

    /**
     * Returns the sender saved by the last view choice, or null before any.
     */
    public final String visibleTop() {
        return this.viewedSender;
    }

    /**
     * Rebuilds every row from currentList, so currentList must not be null. onShow runs between
     * clearing the field and refilling it.
     */
    public final void visibleBottom() {
        this.listField.clear();
        Vector mailList = this.currentList;
        onShow();
        for (int i = 0; i < mailList.size(); i++) {
            Record mail = (Record)mailList.elementAt(i);
            int flags = mail.getInt(5);
            StringBuffer buffer = new StringBuffer();
            int iconId = 0;
            String iconTag = null;
            // 检查邮件状态标志
            if ((flags & 2) != 0) {
                iconTag = TextLayout.buildColorTag(3720000, 0);
                iconId = 9;
            } else if ((flags & 1) != 0) {
                iconTag = null;
                iconId = 1;
            } else {
                iconTag = null;
                iconId = 0;
            }
            // 构建显示文本
            if (iconTag != null) {
                buffer.append(' ');
                buffer.append(iconTag);
                buffer.append("*");
                buffer.append(iconId);
                buffer.append(mail.getString(4));
                this.listField.addTextRow(buffer.toString());
                this.listField.appendToLast(mail.getString(6));
                buffer.setLength(0);
            } else {
                buffer.append("*");
                buffer.append(iconId);
                buffer.append(mail.getString(4));
                this.listField.addTextRow(buffer.toString());
                this.listField.appendToLast(mail.getString(6));
                buffer.setLength(0);
            }
        }
    }
}
