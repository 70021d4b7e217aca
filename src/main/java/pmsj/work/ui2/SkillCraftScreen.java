/*
 * Shows entries tied to a passive skill, paged in from the server, and starts actions on them.
 * setTarget fixes the index and mode that visibleTop sends when more entries are needed. Command 2
 * replies set the title and info, append new records and restart a 200 timer; when it expires,
 * onTick calls refreshView to show the selected entry's details. The entry menu, offered only for
 * skills with flag 2 or 8, either hands the record id to the CompositionScreen panel or asks for
 * confirmation and then sends a use packet.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.CommonUtil;
import app.net.PacketWriter;
import app.net.Record;
import app.net.Timeout;
import app.net.Value;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.PassiveSkill;
import game.work.skill.PetRegistry;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class SkillCraftScreen extends CtrlContainer
{
    private PassiveSkill skill;
    private ScrollModel progressBar;
    private byte mode;
    private int targetIndex;
    private ItemList itemList;
    private ItemList infoLabel;

    private final int listId = 301002;
    private final int infoId = 301003;
    /**
     * Records in the same order as the rows of itemList. A record whose first int is already
     * listed is never added again.
     */
    private Vector entries = new Vector();
    private Timeout timer = new Timeout();
    private final short refreshDelay = 200;
    private String actionName = "";

    private final byte flagOne = 1;
    private final byte flagZero = 0;
    private final byte flagUnit = 1;
    private final byte flagTwo = 2;
    private final byte flagThree = 3;

    public SkillCraftScreen()
    {
    }

    /**
     * True when an entry with this id is already listed.
     */
    private boolean hasEntry(int id)
    {
        int size = entries.size();
        for(int i = 0; i < size; i++)
            if(id == ((Record)entries.elementAt(i)).getInt(0))
                return true;

        return false;
    }

    /**
     * These values are only read by visibleTop, so set them before any paging request.
     */
    public final void setTarget(int index, byte modeValue)
    {
        mode = modeValue;
        targetIndex = index;
    }

    @Override
    public final void onPacket(PacketHelper packet)
    {
        // Called with false on every packet, in contrast to the true call made in visibleTop.
        GameScreen.beginLoading(false, false);
        byte command = packet.getByteAt(0);
        switch(command)
        {
        case 2:
            // The title and info are set only when the skill table is loaded, but the records
            // below are read either way.
            if(PetRegistry.skillTable != null)
            {
                skill = (PassiveSkill)PetRegistry.skillTable.findById(packet.getIntAt(1));
                if(skill != null)
                {
                    StringBuffer title = new StringBuffer();
                    title.append(skill.getTitle());
                    // A positive second value is appended to the title with a level suffix.
                    if(skill.getSecondValue() > 0)
                    {
                        title.append(" ");
                        title.append(skill.getSecondValue());
                        title.append("\u7ea7");
                    }
                    setTitle(title.toString());
                }

                actionName = packet.getStringAt(2);
                infoLabel.clear();
                infoLabel.addTextRow(packet.getStringAt(2));
                infoLabel.appendToLast(packet.getStringAt(3));
            }

            byte upper = packet.getByteAt(4);
            byte count = packet.getByteAt(5);
            int size = 0;
            // Records start at entry 6 and share the remaining entries evenly. For example, 18
            // entries with count 3 give size 4, with record 2 at 14.
            if(count > 0)
                size = (packet.entries.size() - 6) / count;
            for(int i = 0; i < count; i++)
            {
                Record record = packet.getItemArray(size, i * size + 6);
                if(hasEntry(record.getInt(0)))
                    continue;
                itemList.addTextRow(record.getString(2));
                itemList.appendToLast(record.getString(3));
                entries.addElement(record);
            }

            // The bound from entry 4 goes to the list's scroller, which onCtrlRemoved consults
            // before fetching more.
            progressBar.setUpper(upper);
            timer.start(200);
            break;
        }
    }

    @Override
    public final void refreshView()
    {
        if(itemList.getSelected() < entries.size())
        {
            Record record = (Record)entries.elementAt(itemList.getSelected());
            // For a known id, value 1 of its card slot entry is split on underscores into tip
            // lines, placed at three quarters of the screen width.
            if(record != null)
            {
                // -1 means the id is not in PetRegistry.cardSlots.
                byte value = PetRegistry.indexOf(record.getInt(0));
                // unknown entries are requested from the server first
                if(-1 == value)
                    PacketHelper.sendPacket(1132, (byte)5, record.getInt(0));
                else
                    showTipAt(CommonUtil.split(((Value[])PetRegistry.cardSlots.elementAt(value))[1].toString(), "_"), GameScreen.screenWidth * 3 / 4);
            }
        }
    }

    @Override
    protected final void onEvent(UiComponent group)
    {
        // The use menu appears only for a loaded record and a skill with flag 2 or 8. Its label is
        // built from actionName so that onMenuSelect can match it.
        if(group.groupId == 301002 && itemList.getSelected() < entries.size() && skill != null && (skill.hasFlag(2) || skill.hasFlag(8)))
        {
            String buttonText = "\u4f7f\u7528" + actionName;
            UiManager.getInstance().showTipPanelDefault(
                new String[] {
                    buttonText
                }, this);
        }
    }

    @Override
    public final boolean onMenuSelect(String action)
    {
        // Flag 2 is tested first, so a skill with both flags takes the composition path.
        if(action.equals("\u4f7f\u7528" + actionName))
        {
            Record record = (Record)entries.elementAt(itemList.getSelected());
            if(record != null && skill != null && skill.hasFlag(2))
            {
                // Panel 328 is cast to CompositionScreen, and handleKeyEvent stores the record id
                // as its recipe before packet 1143, sub-command 4, is sent.
                CompositionScreen composition = (CompositionScreen)UiManager.getInstance().getPanel(328);
                composition.handleKeyEvent(record.getInt(0));
                StringBuffer title = new StringBuffer();
                // With flag 1 the title shows attributes 4 and 5 as a fraction. Otherwise it shows
                // attributes 2 and 3 followed by a level suffix.
                if(skill.hasFlag(1))
                {
                    title.append("\u719f\u7ec3\u5ea6\uff1a");
                    title.append(skill.getAttr(4));
                    title.append("/");
                    title.append(skill.getAttr(5));
                } else
                {
                    title.append("*9\u6280\u80fd");
                    title.append("\uff1a");
                    title.append(skill.getAttr(2));
                    title.append("/");
                    title.append(skill.getAttr(3));
                    title.append(' ');
                    title.append("\u7ea7");
                }
                composition.setTitle(title.toString());
                PacketHelper.sendPacket(1143, (byte)4, record.getInt(0));
            } else
            if(record != null && skill != null && skill.hasFlag(8))
            {
                StringBuffer query = new StringBuffer();
                query.append("\u786e\u5b9a").append("\u4f7f\u7528").append(actionName).append("*3").append(record.getString(2)).append("*0").append("\uff1f");
                // Opens a confirm window with id 1, which onDialogResult answers.
                UiManager.getInstance().createWindow(query.toString(), 1, this);
            }
        }
        return true;
    }

    @Override
    protected final void onInit()
    {
        itemList = (ItemList)findCtrl(listId);
        itemList.addStyle(3);
        infoLabel = (ItemList)findCtrl(infoId);
        // progressBar is the list's own scroller, so setUpper and the paging reads act on this
        // list.
        progressBar = itemList.getScroller();
    }

    @Override
    public final void onDialogResult(int result)
    {
        switch(result)
        {
        case 1:
            // Sends the selected record id followed by four zeros, with the selection read at the
            // time of the answer.
            PacketHelper.sendPacket(1143, (byte)5, ((Record)entries.elementAt(itemList.getSelected())).getInt(0), 0, 0, 0, 0);
            break;
        }
    }

    @Override
    protected final void onCtrlFocus(UiComponent group)
    {
        // Each focus on the list restarts the timer, so refreshView runs once after focus has
        // stayed for the delay.
        if(group.groupId == 301002)
            timer.start(200);
    }

    @Override
    public final void onTick()
    {
        if(timer.isExpired())
        {
            // The timer is stopped before refreshView so the detail refresh runs once per start.
            timer.stop();
            refreshView();
        }
    }

    @Override
    protected final void onCtrlRemoved(UiComponent c)
    {
        // Requests the next page when the removed control is the list and the scroller reports
        // isVisible for the loaded count.
        if(itemList == c && progressBar.isVisible(entries.size()))
            visibleTop();
    }

    public final void visibleTop()
    {
        // Sends packet 1132, sub-command 2, with targetIndex, mode and the scroller's page count
        // and step, each cut to one byte, then starts loading until the reply arrives.
        int prev = targetIndex;
        byte mode1 = mode;
        byte start = (byte)progressBar.getPageCount();
        byte stop = (byte)progressBar.getStep();
        PacketWriter writer = new PacketWriter();
        writer.startPacket(1132);
        writer.writeByteValue(2);
        writer.writeIntValue(prev);
        writer.writeByteValue(mode1);
        writer.writeByteValue(start);
        writer.writeByteValue(stop);
        ServerPacketHandler.connection.send(writer.toBytes());
        GameScreen.beginLoading(true, false);
    }
}
