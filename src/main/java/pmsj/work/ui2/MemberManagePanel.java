/*
 * Keeps guild member records in the members vector and mirrors them row by row in memberList, so a
 * row index is also a vector index. onInit builds the column header and sends the first page
 * request. Replies of type 1 or 4 append records whose id is not yet listed. A type-3 reply
 * removes one member and rebuilds every row. After a removal, or when onCtrlRemoved reports
 * memberList, another page is requested if isPagerVisible is true. Selecting a row opens an action
 * menu; its dismiss and abdicate actions are confirmed through onDialogResult.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.ByteValue;
import app.net.CommonUtil;
import app.net.IntValue;
import app.net.Record;
import app.net.ShortParam;
import game.work.main.GameCore;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.Hero;
import game.work.skill.PetRegistry;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class MemberManagePanel extends CtrlContainer {

    private ItemList memberList;
    private ScrollModel pager;
    private ItemList headerList;
    private final int headerId = 301003;
    private final int memberListId = 301002;
    /**
     * Each element is a Record from a member packet: int 0 id, string 1 name, int 2 post code,
     * string 3 level column, int 4 online flag, where 0 switches the row prefix to *1.
     */
    private Vector members;
    private final byte byteZero;
    private final byte byteOne;
    private final byte byteTwo;
    private final byte byteThree;
    private final byte byteFour;
    final byte byteNone = 0;
    final byte byteOneValue = 1;
    final byte byteZeroValue = 0;

    /**
     * Returns the index in members of the first record whose int 0 equals id, or -1 when none
     * matches; the scan is linear in the list size.
     */
    private short handleKeyEvent(int id) {
        int size = this.members.size();
        for (short index = 0; index < size; index++) {
            if(id == ((Record)this.members.elementAt(index)).getInt(this.byteZero)) {
                return index;
            }
        }
        return -1;
    }

    private void removeMember(PacketHelper packet) {
        // 1. 读取被踢出的成员ID
        short id = this.handleKeyEvent(packet.getIntAt(2));

        if(-1 == id) {
            // 2. 成员不存在，忽略
            return;
        }
        // 3. 从列表中移除成员数据
        this.members.removeElementAt(id);
        // The list is cleared and refilled from members, so row positions stay equal to vector
        // indexes, which onEvent, onMenuSelect and onDialogResult rely on through getSelected.
        this.memberList.clear();
        // 4. 列表非空时重新填充列表
        if (this.members.size() != 0) {
            int size = this.members.size();
            int i = 0;
            while(i < size) {
                Record member = (Record)this.members.elementAt(i);
                // 4a. 构造成员行数据，格式：在线状态颜色 + 姓名 + 职务 + 等级
                String prefix = "*0";
                if(member.getInt(4) == 0) {
                    prefix = "*1";
                }

                this.memberList.addTextRow(prefix + member.getString(1));
                // The post label starts at half the header width: width * 3 / 6 equals width / 2
                // under integer division, so a width of 240 gives 120.
                this.memberList.appendLabel(Hero.factionName(member.getInt(2)), this.headerList.width * 3 / 6);
                this.memberList.appendToLast(member.getString(3));
                ++i;
            }
        }

        // 5. 标准化选中项
        this.memberList.normalizeSelection();
        // 6. 更新分页器信息
        this.pager.setUpper(packet.getShortAt(1));
        // 7. 如果仍可见更多条目，发送分页请求
        if(this.isPagerVisible()) {
            this.sendPagerRequest();
        }
    }

    public MemberManagePanel() {
        this.members = new Vector(5);
        this.byteZero = 0;
        this.byteOne = 1;
        this.byteTwo = 2;
        this.byteThree = 3;
        this.byteFour = 4;
    }

    @Override
    public final void onPacket(PacketHelper packet) {
        switch(packet.getByteAt(0)) {
            case 1:
            case 4: {
                // Entry 1 is the total member count and entry 2 the number of records; count
                // records of equal length follow from entry 3. With 23 entries and a count of 4,
                // recordSize is (23 - 3) / 4 = 5, and record i starts at 3 + 5 * i.
                short size = packet.getShortAt(1);
                byte count = packet.getByteAt(2);
                // A count of zero or less skips the division and adds nothing.
                int recordSize = (count > 0 ? (packet.entries.size() - 3) / count : 0);
                int i = 0;
                while(i < count) {
                    Record member = packet.getItemArray(recordSize, recordSize * i + 3);
                    // Records whose id is already listed are skipped, so a page received twice
                    // adds no duplicate rows.
                    if(-1 == this.handleKeyEvent(member.getInt(0))) {
                        this.members.addElement(member);
                        String prefix = "*0";
                        if(member.getInt(4) == 0) {
                            prefix = "*1";
                        }

                        this.memberList.addTextRow(prefix + member.getString(1));
                        this.memberList.appendLabel(prefix + Hero.factionName(member.getInt(2)), this.headerList.width * 3 / 6);
                        this.memberList.appendToLast(prefix + member.getString(3));
                    }

                    ++i;
                }

                this.pager.setUpper(size);
                // Called with false once the reply is processed; sendPagerRequest calls it with
                // true when asking for a page.
                GameScreen.beginLoading(false, false);
                break;
            }
            case 3:
                this.removeMember(packet);
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onEvent(UiComponent componentId) {
        // Acts only on events from the member list and only when at least one member is loaded,
        // since the selected index is used to read members.
        if(componentId.groupId == this.memberListId && this.members.size() > 0) {
            Record member = (Record)this.members.elementAt(this.memberList.getSelected());
            Vector options = new Vector(1);
            options.addElement("查看");
            // When the member id equals PetRegistry.ItemText.getTypeId(), only 查看 is offered.
            // Otherwise 加友 is added when isFriend is false, 私聊 is always added, and 开除 and 禅位 are
            // added only when getGroupType() is 1000.
            if(member.getInt(0) != PetRegistry.ItemText.getTypeId()) {
                if(!PetRegistry.isFriend(member.getInt(0))) {
                    options.addElement("加友");
                }

                options.addElement("私聊");
                if(PetRegistry.ItemText.getGroupType() == 1000) {
                    options.addElement("开除");
                    options.addElement("禅位");
                }
            }

            UiManager.getInstance().openTextPanel(options, this);
        }
    }

    @Override
    public final boolean onMenuSelect(String action) {
        Record member = (Record) members.elementAt(memberList.getSelected());
        if (action.equals("查看")) {
            UiManager.getInstance().getPanel(317);
            // Uses request code 1137 like sendPagerRequest, but with sub-byte 2 and the member id
            // instead of sub-byte 1 and the paging values.
            PacketHelper.sendPacket(1137, (byte) 2, member.getInt(0));
        } else if (action.equals("加友")) {
            GameCore.addFriend(member.getInt(0), "");
        } else if (action.equals("私聊")) {
            ((ChatWindow) UiManager.getInstance().getPanel(21)).openPrivateChat(member.getString(1));
        } else if (action.equals("开除")) {
            // Dismiss and abdicate only open a confirmation window here, passing 0 and 1
            // respectively; the requests themselves are sent from onDialogResult.
            StringBuffer buffer = CommonUtil.appendString((StringBuffer) null, "您确定要");
            CommonUtil.appendString(buffer, "开除");
            CommonUtil.appendString(buffer, member.getString(1));
            CommonUtil.appendString(buffer, "?");
            UiManager.getInstance().createWindow(buffer.toString(), 0, this);
        } else if (action.equals("禅位")) {
            UiManager.getInstance().createWindow("您确定要将帮主之位禅让于*3    " + member.getString(1) + "*0吗？", 1, this);
        }
        return true;
    }

    @Override
    protected final void onInit() {
        setTitle("成员管理");
        headerList = (ItemList) findCtrl(headerId);
        headerList.addTextRow("名称");
        headerList.setCentered("职务");
        headerList.appendToLast("等级");
        memberList = (ItemList) findCtrl(memberListId);
        memberList.addStyle(3);
        pager = memberList.getScroller();
        // memberList and pager must be assigned before the first page request, because onPacket
        // uses both when handling replies.
        sendPagerRequest();
    }

    @Override
    public final void onDialogResult(int choiceId) {
        Record member = (Record)this.members.elementAt(this.memberList.getSelected());
        // The 0 and 1 here are the same values passed to createWindow for the dismiss and abdicate
        // prompts. Choice 0 sends request 1107 with sub-code 4, the pager's page count and step as
        // bytes, and the member id. Choice 1 sends sub-code 16 with the id, then closes this panel
        // and panel 318.
        if(choiceId == this.byteNone) {
            PacketHelper.sendPacket(1107, new ShortParam(((short)4)), new ByteValue(((byte)this.pager.getPageCount())), new ByteValue(((byte)this.pager.getStep())), new IntValue(member.getInt(this.byteNone)));
        }
        else if(choiceId == this.byteOneValue) {
            PacketHelper.sendPacket(1107, ((short)16), member.getInt(this.byteNone));
            this.closeCurrent();
            UiManager.getInstance().closePanel(318);
        }
    }

    @Override
    protected final void onCtrlRemoved(UiComponent componentId) {
        // Only a removal reported for memberList itself can trigger a further page request.
        if(this.memberList == componentId && this.isPagerVisible()) {
            this.sendPagerRequest();
        }
    }

    private boolean isPagerVisible() {
        // Asks the pager using the number of loaded members; callers fetch another page only when
        // this returns true.
        return this.pager.isVisible(this.members.size());
    }

    private void sendPagerRequest() {
        // Page count and step are narrowed to bytes for the request, after sub-byte 1.
        PacketHelper.sendPacket(1137, ((byte)1), ((byte)this.pager.getPageCount()), ((byte)this.pager.getStep()));
        GameScreen.beginLoading(true, false);
    }
}
