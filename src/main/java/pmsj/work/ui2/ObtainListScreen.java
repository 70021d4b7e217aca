/*
 * Lists obtainable items received in command 34 packets, one row per distinct item id, and lets
 * the player ask the server about the selected one. items keeps each entry's raw values in the
 * same order as the rows of itemList, so a selected row index reads its entry directly.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.CommonUtil;
import app.net.Value;
import game.work.main.PacketHelper;
import game.work.skill.Equipment;
import game.work.skill.Item;
import pmsj.work.tables.TextLayout;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class ObtainListScreen extends CtrlContainer
{
    private ItemList itemList;

    private final int titleId = 301003;
    private final int listId = 301002;
    private Vector items = new Vector();

    private final byte codeZero = 0;
    private final byte codeOne = 1;
    private final byte codeTwo = 2;
    private final byte codeThree = 3;

    public ObtainListScreen()
    {
    }

    @Override
    public final void onPacket(PacketHelper packet)
    {
        byte command = packet.getByteAt(0);

        switch(command)
        {
        case 34:
            byte count = packet.getByteAt(1);
            int size = 0;
            // The entries after the first two are split evenly into count records. For example, 10
            // entries with count 2 give size 4, and record 1 starts at 6; a count of 0 or less
            // adds nothing.
            if(count > 0)
                size = (packet.entries.size() - 2) / count;
            for(int j = 0; j < count; j++)
            {
                Value[] value = CommonUtil.getItemRange(size, j * size + 2, packet);
                int id = value[0].intValue();
                boolean exists = false;
                for(int i = 0; i < items.size(); i++)
                {
                    if(id != ((Value[])items.elementAt(i))[0].intValue())
                        continue;
                    exists = true;
                    break;
                }

                // each item is listed only once
                if(exists)
                    continue;
                items.addElement(value);
                // Value 0 is the id, value 1 is the name passed to prefixName, value 2 goes into
                // the font tag, and value 3 is appended to the row.
                StringBuffer desc = (new StringBuffer(TextLayout.buildFontTag(codeZero, value[2].intValue(), Item.getSlot(value[0].intValue()), 0))).append(' ').append(Equipment.prefixName(value[0].intValue(), value[1].toString()));
                itemList.addTextRow(desc.toString());
                itemList.appendToLast(value[3].toString());
            }
            break;
        }
    }

    @Override
    protected final void onEvent(UiComponent group)
    {
        // Selections at or past items.size() are ignored, so the menu opens only for a listed
        // item.
        if(301002 == group.groupId && itemList.getSelected() < items.size())
            UiManager.getInstance().showTipPanelDefault(new String[] {
                "\u67e5\u770b"
            }, this);
    }

    @Override
    public final boolean onMenuSelect(String command)
    {
        int sel = itemList.getSelected();
        if(sel >= items.size())
            return true;
        if(command.equals("\u67e5\u770b"))
        {
            Value[] value = (Value[])items.elementAt(sel);
            // Sends packet 1032, sub-command 2, with the item id, the same request
            // CompositionScreen makes for its result.
            PacketHelper.sendPacket(1032, (byte)2, value[0].intValue());
        }
        return true;
    }

    @Override
    protected final void onInit()
    {
        // The title list gets a single header row.
        ItemList label = (ItemList)findCtrl(titleId);
        itemList = (ItemList)findCtrl(listId);
        itemList.addStyle(3);
        setTitle("\u53ef\u83b7\u5f97\u7684\u7269\u54c1");
        label.addTextRow("\u7269\u54c1\u5217\u8868");
        label.appendToLast("\u5269\u4f59");
    }
}
