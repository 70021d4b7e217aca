/*
 * Shows a paged list of trainable records for one target and lets the player view or learn them
 * through opcode 1143 requests. onPacket sub-type 0 stores the target and asks for the first page,
 * and sub-type 1 appends records whose int key is new. Sub-type 3 replaces or drops one record,
 * and sub-type 2 shows split text as a tip. skills and skillList rows are kept in the same order,
 * so the list's selected index also indexes skills. refreshTimer is restarted on data changes and
 * list focus, and when it expires onTick builds four tip lines for the selected record.
 */
package pmsj.work.ui2;

import app.net.CommonUtil;
import app.net.Record;
import app.net.Timeout;
import app.net.Value;
import java.util.Vector;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.PlayerActor;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class SkillTrainPanel extends CtrlContainer {

    /**
     * Set by packet sub-type 0 and sent with every page request.
     */
    private int targetId;       // 培训目标ID
    private String skillName;    // 技能/职业名称
    private String rankName;     // 培训层级名称
    private ItemList skillList;
    private ItemList detailPanel;
    /**
     * This is skillList's scroller, taken in onInit. Its upper bound is the server's total record
     * count, and its page count and step go into each page request.
     */
    private ScrollModel scrollBar2;
    private final int listComponentId = 0x497CA;
    private final int detailComponentId = 0x497CB;

    /**
     * Each Record uses slot 0 as the unique int key, slots 2, 3 and 4 as int requirements, and
     * slots 5 and 6 as the strings shown in the list row.
     */
    private Vector skills;         // 技能数据列表
    private Timeout refreshTimer;   // 刷新/重置定时器
    private final int refreshDelay = 200;

    private final byte readyState = 1;
    private final byte idleState = 0;
    private final byte activeState = 1;
    private final byte learnedState = 2;
    private final byte upgradingState = 3;
    private final byte fullState = 4;
    private final byte maxedState = 5;
    private final byte lockedState = 6;
    /**
     * In a sub-type 3 update, a replacement record copies packet entries 3 through 9 (slotOffset
     * to slotOffset + slotCount - 1).
     */
    private byte slotCount = 7;     // 每条记录占位数
    private byte slotOffset = 3;    // 记录数据起始偏移

    public SkillTrainPanel() {
        this.skills = new Vector();
        this.refreshTimer = new Timeout();
    }

    // 按记录ID查找列表下标，找不到返回 -1
    private byte handleKeyEvent(int id) {
        for (byte i = 0; i < this.skills.size(); ++i) {
            final Record record = (Record) this.skills.elementAt(i);
            if (id == record.getInt(0)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Packet layout: byte 1 is the total count, int 2 is the record key, and a nonzero int 3 means
     * replace. For example, a key found at index 4 with nonzero int 3 is rebuilt from entries 3 to
     * 9 and reinserted at index 4. With int 3 equal to 0, the record is dropped, the selection
     * normalized, and another page is requested if hasMorePages allows. An unknown key changes
     * nothing.
     */
    private void applyServerUpdate(final PacketHelper packet) {
        final int id = packet.getIntAt(2);
        final byte index = this.handleKeyEvent(id);
        if (-1 != index) {
            this.skills.removeElementAt(index);
            if (packet.getIntAt(3) != 0) {
                final Record record = new Record(this.slotCount);
                final Value[] values = record.values;
                for (int i = 0; i < this.slotCount; ++i) {
                    values[i] = (Value) packet.entries.elementAt(this.slotOffset + i);
                }
                this.skills.insertElementAt(record, index);
                this.rebuildList();
                this.scrollBar2.setUpper(packet.getByteAt(1));
            }
            else {
                this.rebuildList();
                this.skillList.normalizeSelection();
                this.scrollBar2.setUpper(packet.getByteAt(1));
                if (this.hasMorePages()) {
                    this.requestPage();
                }
            }
        }
    }


    /**
     * Sends sub-type 1 with the target id, the scroller's page count and its step, each narrowed
     * to a byte. The loading indicator shown here is cleared by the beginLoading(false, false) at
     * the end of onPacket.
     */
    private void requestPage() {
        PacketHelper.sendPacket(1143, (byte)1, this.targetId, (byte)this.scrollBar2.getPageCount(), (byte)this.scrollBar2.getStep());
        GameScreen.beginLoading(true, false);
    }

    /**
     * The scroller is given the current record count, and a true result is what triggers a further
     * page request.
     */
    private boolean hasMorePages() {
        return this.scrollBar2.isVisible(this.skills.size());
    }

    /**
     * Rows are rebuilt in skills order, with slot 5 as the row text and slot 6 appended to it, so
     * list indexes keep matching skills indexes.
     */
    private void rebuildList() {
        this.skillList.clear();
        if (this.skills.size() != 0) {
            for (byte i = 0; i < this.skills.size(); ++i) {
                final Record record = (Record) this.skills.elementAt(i);
                this.skillList.addTextRow(record.getString(5));
                this.skillList.appendToLast(record.getString(6));
            }
        }
    }

    /**
     * 处理服务器返回的培训数据包。
     *
     * @param data 服务器返回的数据包
     */
    @Override
    public final void onPacket(final PacketHelper data) {
        // The byte at position 0 is the sub-type. Every path, including an unknown sub-type, ends
        // by clearing the loading indicator below.
        switch (data.getByteAt(0)) {
            case 0: {   // 初始化培训信息
                // Layout: int 1 is the target, string 2 the rank name, byte 3 the number shown in
                // the title, string 4 the skill name, and string 5 the detail text. For example,
                // "Name" and 3 give a title of "Name 3" followed by the level suffix.
                this.targetId = data.getIntAt(1);
                this.requestPage();
                this.setTitle(new StringBuffer().append(data.getStringAt(2)).append(' ').append(data.getByteAt(3)).append("级").toString());
                this.rankName = data.getStringAt(2);
                this.skillName = data.getStringAt(4);
                this.detailPanel.addTextRow(this.skillName);
                this.detailPanel.appendToLast(data.getStringAt(5));
                break;
            }
            case 1: {   // 更新技能列表
                final byte totalRecords = data.getByteAt(1);
                final byte recordCount = data.getByteAt(2);
                int recordLength = 0;
                if (recordCount > 0) {
                    // Entries after the 3 header values are split evenly. For example, 17 entries
                    // and 2 records give (17 - 3) / 2 = 7, so records start at entries 3 and 10.
                    // Integer division drops any remainder, and a count of 0 skips the loop.
                    recordLength = (data.entries.size() - 3) / (int)recordCount;
                }
                for (int i = 0; i < recordCount; ++i) {
                    final Record record = data.getItemArray(recordLength, i * recordLength + 3);
                    final byte index = this.handleKeyEvent(record.getInt(0));
                    // Records whose key is already present are skipped, so a repeated page
                    // response does not duplicate rows.
                    if (-1 == index) {
                        this.skills.addElement(record);
                        this.skillList.addTextRow(record.getString(5));
                        this.skillList.appendToLast(record.getString(6));
                    }
                }
                this.scrollBar2.setUpper(totalRecords);
                this.refreshTimer.start(this.refreshDelay);
                break;
            }
            case 2: {   // 显示说明文本
                // String 1 is split on "_" into tip lines shown at three quarters of the screen
                // width; for example, a width of 240 gives 180.
                this.showTipAt(CommonUtil.split(data.getStringAt(1), "_"), GameScreen.screenWidth * 3 / 4);
                break;
            }
            case 3: {   // 培训操作响应
                this.applyServerUpdate(data);
                // Tips are cleared so that the timer restarted below can rebuild them for the
                // record now selected.
                this.setTips((String[]) null);
                this.refreshTimer.start(this.refreshDelay);
                break;
            }
        }
        GameScreen.beginLoading(false, false);
    }

    @Override
    protected final void onEvent(final UiComponent component) {
        switch (component.groupId) {
            // 301002 is skillList. When the player's slot-11 width is below the record's int 2,
            // only the single-option menu is offered; otherwise the two-option menu adds the learn
            // option that onMenuSelect compares against.
            case 301002: {
                if (this.skillList.getSelected() < this.skills.size()) {
                    final Record item = (Record) this.skills.elementAt(this.skillList.getSelected());
                    final String[] file = (PlayerActor.getInstance().getSlotWidth((byte)11) < item.getInt(2)) ? new String[] { "\u67e5\u770b" } : new String[] { "\u5b66\u4e60", "\u67e5\u770b" };
                    UiManager.getInstance().showTipPanelDefault(file, this);
                    break;
                }
                break;
            }
        }
    }

    @Override
    public final boolean onMenuSelect(final String s) {
        // The selection is read before the option text is checked, so it is used both for the view
        // request and for the learn checks.
        final Record selectedItem = (Record) this.skills.elementAt(this.skillList.getSelected());
        // Any option other than the learn label ends here; only the view label sends sub-type 2
        // with the record key.
        if (!s.equals("\u5b66\u4e60")) {
            if (s.equals("\u67e5\u770b") && selectedItem != null) {
                PacketHelper.sendPacket(1143, (byte)2, selectedItem.getInt(0));
            }
            return true;
        }
        final StringBuffer sb = new StringBuffer();
        sb.append("\u9700\u8981");
        boolean canLearn = true;
        // The three requirements are checked in order against the player's getClassId, getExp and
        // slot-11 width. They are compared with the record's ints 3, 4 and 2, and only the first
        // failing check shows its message.
        if (PlayerActor.getInstance().getClassId() < selectedItem.getInt(3)) {
            sb.append("\u94f6\u4e24\u4e0d\u8db3");
            UiManager.getInstance().createTextPanel(sb.toString());
            canLearn = false;
        }
        else if (PlayerActor.getInstance().getExp() < selectedItem.getInt(4)) {
            sb.append("\u7ecf\u9a8c").append("\u4e0d\u8db3");
            UiManager.getInstance().createTextPanel(sb.toString());
            canLearn = false;
        }
        else if (PlayerActor.getInstance().getSlotWidth((byte)11) < selectedItem.getInt(2)) {
            sb.append("\u7b49\u7ea7").append("\u4e0d\u8db3");
            UiManager.getInstance().createTextPanel(sb.toString());
            canLearn = false;
        }
        if (canLearn) {
            sb.setLength(0);
            // The confirmation text embeds int 3, int 4, skillName and string 5, with the "*3" and
            // "*0" markers inline. Passing this makes onDialogResult receive the answer.
            sb.append("\u60a8\u786e\u5b9a\u8981").append("\u82b1\u8d39").append("*3").append(selectedItem.getInt(3)).append("\u94f6\u4e24").append(",").append(selectedItem.getInt(4)).append("\u7ecf\u9a8c").append(" *0").append("\u5b66\u4e60").append(this.skillName).append(" *3").append(selectedItem.getString(5)).append("*0").append("\uff1f");
            UiManager.getInstance().createWindow(sb.toString(), 1, this);
        }
        return true;
    }

    @Override
    protected final void onInit() {
        // skillList gets style 3 added, and its scroller is kept so paging can use it. 301003 is
        // the panel that receives the detail rows from sub-type 0.
        this.skillList = (ItemList)this.findCtrl(301002);
        this.skillList.addStyle(3);
        this.scrollBar2 = this.skillList.getScroller();
        this.detailPanel = (ItemList)this.findCtrl(301003);
    }

    @Override
    public final void onDialogResult(final int n) {
        // Only result 1 with an in-range selection sends sub-type 3 with the record key; the
        // server's sub-type 3 reply then goes through applyServerUpdate.
        if (n == 1 && this.skillList.getSelected() < this.skills.size()) {
            final Record item = (Record) this.skills.elementAt(this.skillList.getSelected());
            if (item != null) {
                PacketHelper.sendPacket(1143, (byte)3, item.getInt(0));
                GameScreen.beginLoading(true, false);
            }
        }
    }

    @Override
    protected final void onCtrlFocus(final UiComponent component) {
        if (component.groupId == 301002) {
            // Moving focus onto the list restarts the timer, so the tips follow the new selection
            // after refreshDelay.
            this.refreshTimer.start(this.refreshDelay);
        }
    }

    @Override
    protected final void onTick() {
        // Stopping the timer first makes the tips build once per start instead of on every tick.
        if (this.refreshTimer.isExpired()) {
            this.refreshTimer.stop();
            if (this.skills.size() > 0) {
                // Four tip lines are built, each prefixed "*3": a header, int 2 with rankName, int
                // 3, and int 4. For example, an int 2 of 10 gives a line ending in rankName, a
                // space, 10 and the level suffix.
                final Record item = (Record) this.skills.elementAt(this.skillList.getSelected());
                if (item != null) {
                    final StringBuffer sb = new StringBuffer();
                    final String[] tips = new String[4];
                    sb.setLength(0);
                    sb.append("*3");
                    sb.append("\u5347\u7ea7");
                    sb.append("\u6761\u4ef6\uff1a");
                    tips[0] = sb.toString();
                    sb.setLength(0);
                    sb.append("*3");
                    sb.append("\u9700\u8981");
                    sb.append("\u7b49\u7ea7");
                    sb.append(' ');
                    sb.append(this.rankName);
                    sb.append(' ');
                    sb.append(item.getInt(2));
                    sb.append("\u7ea7");
                    tips[1] = sb.toString();
                    sb.setLength(0);
                    sb.append("*3");
                    sb.append("\u9700\u8981");
                    sb.append("\u94f6\u4e24");
                    sb.append(' ');
                    sb.append(item.getInt(3));
                    tips[2] = sb.toString();
                    sb.setLength(0);
                    sb.append("*3");
                    sb.append("\u9700\u8981");
                    sb.append("\u7ecf\u9a8c");
                    sb.append(' ');
                    sb.append(item.getInt(4));
                    tips[3] = sb.toString();
                    sb.setLength(0);
                    this.setTips(tips);
                }
            }
        }
    }

    @Override
    protected final void onCtrlRemoved(final UiComponent component) {
        // When this callback receives skillList and hasMorePages is true, the next page is
        // requested.
        if (this.skillList == component) {
            if (this.hasMorePages()) {
                this.requestPage();
            }
        }
    }
}
