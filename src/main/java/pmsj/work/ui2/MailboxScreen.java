/*
 * Shows the player's expired consignment items and lets them inspect, take or discard items one at
 * a time or all at once. Records arrive in server packets and are kept in items in the same order
 * as the rows of itemList, so a list selection index is also an index into items; every removal
 * rebuilds all rows to keep that pairing. Field 0 of a record is its id, used for duplicate
 * checks, removal and every request; field 3 holds its name and field 4 its days text. Menu and
 * confirmation choices send packets and start loading, and the server's replies come back through
 * onPacket.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.ByteValue;
import app.net.IntValue;
import app.net.Record;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.Item;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class MailboxScreen extends CtrlContainer
{
    final int claimAllId = 104001;
    final int discardAllId = 104002;
    final int itemMenuId = 104003;
    final int detailId = 104004;
    private ItemList itemList;
    private ItemList detailPanel;
    private Vector items = new Vector();
    private final byte codeNone = 0;
    private final byte codeClaim = 1;
    private final byte codeDiscard = 2;
    private final byte codeInspect = 3;
    private final byte codeTake = 4;
    private final byte codeDrop = 5;
    private final byte codeReserved = 6;
    private final byte kindOne = 1;
    private final byte kindTwo = 2;
    private final byte kindThree = 3;
    private final byte modeOne = 1;
    private final byte modeThree = 3;

    /**
     * Tells whether a record with this id is already held, so that a repeated packet does not add
     * the same item twice; it scans all records in order.
     */
    private boolean handleKeyEvent(int id)
    {
        int hc = this.items.size();
        for (int i = 0; i < hc; i++)
        {
            Record rcd = (Record)this.items.elementAt(i);
            if (id != rcd.getInt(0))
            {
                continue;
            }
            return true;
        }
        return false;
    }

    private void appendItemText(Record record, StringBuffer sb)
    {
        if (sb == null)
        {
            sb = new StringBuffer();
        }
        // Only kind 1 records look up a slot from field 2 for the font tag; every other kind
        // passes 0.
        int slotIdx = 1 == record.getInt(1) ? Item.getSlot(record.getInt(2)) : 0;
        sb.append(TextLayout.buildFontTag(0, record.getInt(6), slotIdx, 0));// 物品信息
        sb.append(' ');// 为字体颜色控制符的分隔占位
        sb.append(record.getString(3));// 物品名字
        // Each record becomes exactly one row, with the days text appended to that same row, which
        // keeps the row count equal to the record count.
        this.itemList.addTextRow(sb.toString());
        sb.setLength(0);
        sb.append("*2").append(record.getString(4)).append("(").append("天").append(")");// 拼接时间信息
        this.itemList.appendToLast(sb.toString());
        sb.setLength(0);
    }

    private void visibleTop()
    {
        int hc = this.items.size();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < hc; i++)
        {
            Record rcd = (Record)this.items.elementAt(i);
            appendItemText(rcd, sb);
        }
    }

    @Override
    public final void onPacket(PacketHelper packet)
    {
        switch (packet.getByteAt(0))
        {
        case 1:
        {
            // Entry 0 is the subtype and entry 1 the record count; for example, 22 entries holding
            // 4 records give a record length of 5, so record 2 starts at entry 12. A count of 0 or
            // less adds nothing.
            int count = packet.getByteAt(1);
            if (count > 0)
            {
                // 记录从第2项开始，总长度除以记录数，得到每个记录的长度
                int len = (packet.entries.size() - 2) / count;
                StringBuffer sb = new StringBuffer();
                for (byte i = 0; i < count; i++)
                {
                    // 按记录长度len和编号i计算偏移
                    Record rcd = packet.getItemArray(len, i * len + 2);
                    if (handleKeyEvent(rcd.getInt(0)))
                    {
                        continue;
                    }
                    this.items.addElement(rcd);
                    this.appendItemText(rcd, sb);
                }
            }
            break;
        }
        case 2:
        case 3:
        {
            int hc = this.items.size();
            for (int i = 0; i < hc; i++)
            {
                Record rcd = (Record)this.items.elementAt(i);
                if (packet.getIntAt(1) != rcd.getInt(0))
                {
                    continue;
                }
                // Only the first record with the reply's id is removed, and the loop ends at once
                // because the removal shifts later indices; the list is then rebuilt from items
                // and the selection is pulled back into range.
                this.items.removeElementAt(i);
                this.itemList.clear();
                this.visibleTop();
                this.itemList.normalizeSelection();
                break;
            }
            break;
        }
        case 7:
        case 8:
        {
            // Subtypes 7 and 8, the same values the bulk requests in onDialogResult send, drop
            // every record and every row.
            this.items.removeAllElements();
            this.itemList.reset();
            this.visibleTop();
            break;
        }
        }
    }

    @Override
    protected final void onEvent(UiComponent ctrl)
    {
        // With no records, any control only shows a "no items" notice, and a selection past the
        // end is ignored, so nothing below acts on a missing record.
        if (this.items.size() <= 0)
        {
            UiManager.getInstance().createTextPanel("无物件");
            return;
        }
        if (this.itemList.getSelected() >= this.items.size())
        {
            return;
        }
        // The item menu's three actions are answered in onMenuSelect; the two bulk buttons ask for
        // confirmation with signals 1 and 2, which onDialogResult answers.
        if (ctrl.groupId == this.itemMenuId)
        {
            UiManager.getInstance().showTipPanelDefault(new String[] { "查看物件", "提取物件", "丢弃物件" }, this);
        }
        else if (ctrl.groupId == this.claimAllId)
        {
            StringBuffer sb = new StringBuffer().append("您确定要").append("提取").append("信箱中全部").append("物品").append("？");
            UiManager.getInstance().createWindow(sb.toString(), 1, this);// 提示将要提取全部信件中的物件，确认？
        }
        else if (ctrl.groupId == this.discardAllId)
        {
            StringBuffer sb = new StringBuffer().append("*2").append("您确定要").append("丢弃").append("信箱中全部").append("物品").append("？");
            UiManager.getInstance().createWindow(sb.toString(), 2, this);// 提示将要丢弃全部信中的物件，确认？
        }
    }

    @Override
    public final boolean onMenuSelect(String text)
    {
        if (this.itemList.getSelected() < this.items.size())
        {
            Record rcd = (Record)this.items.elementAt(this.itemList.getSelected());
            if (text.equals("查看物件")) // 选中操作：查看物件
            {
                // Field 1 picks how an item is inspected: kind 1 requests item details, and kind 3
                // opens an info panel and also requests data, both keyed by field 5. Any other
                // kind sends nothing, although loading still starts.
                switch ((byte)rcd.getInt(1))
                {
                case 1: {
                    PacketHelper.sendPacket(1032, (byte)6, rcd.getInt(5));// 请求[道具信息]
                }
                break;
                case 3: {
                    UiManager.getInstance().openInfoPanel(rcd.getInt(5));
                    PacketHelper.sendPacket(1127, (byte)7, rcd.getInt(5));
                }
                break;
                }
                GameScreen.beginLoading(true, false);
            }
            else if (text.equals("提取物件")) // 选中操作：提取物件
            {
                // Taking an item is sent at once without confirmation, unlike discarding, which
                // first asks with signal 3.
                PacketHelper.sendPacket(1500, (byte)3, rcd.getInt(0));// 提取物件
                GameScreen.beginLoading(true, false);// 开始loading
            }
            else if (text.equals("丢弃物件")) // 选中操作：丢弃物件
            {
                StringBuffer sb = new StringBuffer().append("*2").append("您确定丢弃").append("物品").append(' ').append(rcd.getString(3)).append("？");// 物品信息
                UiManager.getInstance().createWindow(sb.toString(), 3, this);
            }
        }
        return true;
    }

    @Override
    protected final void onInit()
    {
        this.setTitle("寄售中的过期物件");
        this.itemList = (ItemList)this.findCtrl(this.itemMenuId);
        this.itemList.addStyle(2);
        this.detailPanel = (ItemList)this.findCtrl(this.detailId);
        this.detailPanel.addTextRow("物件");
        this.detailPanel.appendToLast("*2剩余天数");
    }

    @Override
    public final void onDialogResult(int signal)
    {
        int hc = this.items.size();
        // With no records, nothing is sent and no loading starts.
        if (hc <= 0)
        {
            return;
        }
        switch (signal)
        {
        case 1:
        {
            // Both bulk actions send every held id after the count, so for three records the
            // payload is the subtype, 3 and the three ids.
            int[] ids = new int[hc];
            for (int i = 0; i < hc; i++)
            {
                Record rcd = (Record)this.items.elementAt(i);
                ids[i] = rcd.getInt(0);
            }
            PacketHelper.beginRequest();
            PacketHelper.sendPacket(new ByteValue((byte)7), new IntValue(hc), ids);
            break;
        }
        case 2:
        {
            int[] ids = new int[hc];
            for (int i = 0; i < hc; i++)
            {
                Record rcd = (Record)this.items.elementAt(i);
                ids[i] = rcd.getInt(0);
            }
            PacketHelper.beginRequest();
            PacketHelper.sendPacket(new ByteValue((byte)8), new IntValue(hc), ids);
            break;
        }
        case 3: // 丢弃某一物件，确认，回调函数
        {
            // Discards the record at the current selection, which onMenuSelect found in range when
            // it opened this dialog.
            PacketHelper.sendPacket(1500, (byte)2, ((Record)this.items.elementAt(this.itemList.getSelected())).getInt(0));
            break;
        }
        }
        // Loading starts after any signal, including signals that no case handles.
        GameScreen.beginLoading(true, false);
    }
}
