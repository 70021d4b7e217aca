/*
 * Drives a crafting screen where four material slots feed one result slot. handleKeyEvent stores a
 * recipe id and requests it from the server. The command 4 reply fills the result label, the
 * per-slot values and levels in a MaterialSlots, and the amount labels, and refreshSlots then
 * fills each visible slot from the bag. Choosing a slot opens a pick list of bag items, and the
 * confirm control works out how many crafts the bag allows before a counter dialog sends a craft
 * packet. Slot label ids are 328001 plus an index 0 to 3, and that same index addresses
 * selectedItems.
 */
package pmsj.work.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.net.CommonUtil;
import app.net.PacketWriter;
import game.work.main.GameController;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class CompositionScreen extends CtrlContainer
{
    private ItemList messageLabel;
    private UiLabel resultLabel;
    private UiLabel materialSlot1;
    private UiLabel materialSlot2;
    private UiLabel materialSlot3;
    private UiLabel materialSlot4;
    private UiLabel amountSlot1;
    private UiLabel amountSlot2;
    private UiLabel amountSlot3;
    private UiLabel amountSlot4;
    /**
     * One-element array so it can be handed directly to setTips. It is created on the first
     * command 4 packet and stays null until then, which the confirm and focus handlers check.
     */
    private String resultNames[];
    /**
     * Set by handleKeyEvent and written into the craft packet in onDialogInput.
     */
    private int recipeId;
    private int resultItemId;
    /**
     * Upper bound for the craft count. It is recomputed each time the confirm control is pressed
     * and checked again when the dialog answer arrives.
     */
    private int maxCount;

    private final int materialId1 = 328001;
    private final int materialId2 = 328002;
    private final int materialId3 = 328003;
    private final int materialId4 = 328004;
    private final int amountId1 = 328008;
    private final int amountId2 = 328009;
    private final int amountId3 = 328010;
    private final int amountId4 = 328011;
    private final int resultId = 328005;
    private final int nameId = 328006;
    private final int messageId = 328007;
    private final int messageLabelId = 328013;
    /**
     * Item placed in each material slot, where index i belongs to label 328001 + i; null when the
     * slot is empty.
     */
    private Item selectedItems[] = new Item[4];
    private Sprite picker = new Sprite(250000);
    private MaterialSlots slots = new MaterialSlots(this);
    /**
     * Crafts each slot's materials allow. -1 marks a hidden slot or one with level 0, and such a
     * slot does not limit maxCount.
     */
    private int slotCapacity[] = new int[4];

    private final byte codeOne = 1;
    private final byte codeFour = 4;
    private final byte codeZero = 0;

    public CompositionScreen()
    {
    }

    /**
     * Builds the list of bag items that may go into the given slot id and opens a list panel with
     * them. Usable items, the item already in this slot, items of another group and items already
     * shown in any slot are left out, so the panel can open empty.
     */
    private void scrollDownBy(int slot)
    {
        Vector bag = ItemBook.getBag();
        Vector picks = new Vector(2);
        int size = bag.size();
        for(int i = 0; i < size; i++)
        {
            Item item = (Item)bag.elementAt(i);
            if(item.isUsable())
                continue;
            boolean skip = false;
            // a slot only accepts items of the same group as its required material
            switch(slot)
            {
            case 328001:
                skip = item == selectedItems[0] || !sameGroup(item.slotY, slots.getCount(0));
                break;

            case 328002:
                skip = item == selectedItems[1] || !sameGroup(item.slotY, slots.getCount(1));
                break;

            case 328003:
                skip = item == selectedItems[2] || !sameGroup(item.slotY, slots.getCount(2));
                break;

            case 328004:
                skip = item == selectedItems[3] || !sameGroup(item.slotY, slots.getCount(3));
                break;
            }
            if(skip)
                continue;
            // Drops items whose slotX already equals the value of one of the four material labels.
            if(!scrollUpBy(item.slotX))
                picks.addElement(item);
        }

        UiManager.getInstance().createListPanel(this, picks);
    }

    /**
     * Returns true when any of the four material labels holds a value equal to id. It reads the
     * labels, not selectedItems.
     */
    private boolean scrollUpBy(int id)
    {
        for(int i = 0; i < 4; i++)
        {
            UiLabel label = (UiLabel)findCtrl(328001 + i);
            if(label.getValue() == id)
                return true;
        }

        return false;
    }

    /**
     * For every visible slot, shows the first bag item whose slotY equals the slot's stored count.
     * A count of 0, or no matching item, empties both the label and the selectedItems entry, while
     * hidden slots are left untouched.
     */
    private void refreshSlots()
    {
        for(byte b = 0; b < 4; b++)
        {
            UiLabel label = (UiLabel)findCtrl(328001 + b);
            if(!label.isVisible())
                continue;
            int count = slots.getCount(b);
            if(count > 0)
            {
                Vector bag = ItemBook.getBag();
                int size = bag.size();
                Item result = null;
                for(int i = 0; i < size; i++)
                {
                    Item item = (Item)bag.elementAt(i);
                    if(item.slotY != count)
                        continue;
                    // Only the first match is used, so when several stacks match, the earliest one
                    // in the bag wins.
                    result = item;
                    break;
                }

                if(result != null)
                {
                    selectedItems[b] = result;
                    label.setItem(result);
                } else
                {
                    label.reset();
                    selectedItems[b] = null;
                }
            } else
            {
                label.reset();
                selectedItems[b] = null;
            }
        }

    }

    /**
     * Two values share a group when they agree after integer division by 10. For example, 3051 and
     * 3059 (both 305) match, while 3049 and 3050 do not.
     */
    private static boolean sameGroup(int first, int second)
    {
        return first / 10 == second / 10;
    }

    /**
     * Must run before a craft is sent, because onDialogInput writes recipeId into the craft
     * packet. It also asks the server about the recipe with packet 1143, sub-command 6.
     */
    public final void handleKeyEvent(int recipe)
    {
        recipeId = recipe;
        PacketHelper.sendPacket(1143, (byte)6, recipeId);
    }

    @Override
    public final void onPacket(PacketHelper packet)
    {
        // Command 4 carries the whole recipe: result id at 1, name at 2, icon at 3, a text row at
        // 4, four slot values at 5 to 8, amount texts at 9 to 12 and levels at 13 to 16.
        byte command = packet.getByteAt(0);
        switch(command)
        {
        case 4:
            if(resultNames == null)
                resultNames = new String[1];
            // An empty name keeps whatever name was stored before.
            if(packet.getStringAt(2).length() > 0)
                resultNames[0] = packet.getStringAt(2).toString();
            resultLabel.setIcon(CommonUtil.decodeSprite(packet.getIntAt(3)));
            resultLabel.setValue(packet.getIntAt(1));
            resultItemId = packet.getIntAt(1);
            ((ItemList)findCtrl(328007)).addTextRow(packet.getStringAt(4).toString());
            for(int i = 0; i < 4; i++)
                slots.setCount(i, packet.getIntAt(i + 5));

            // A slot is shown only when its value is positive, so values 5, 7, 0, 0 show just the
            // first two slots.
            for(byte b = 0; b < 4; b++)
                findCtrl(328001 + b).setVisible(packet.getIntAt(b + 5) > 0);

            for(byte b1 = 0; b1 < 4; b1++)
                findCtrl(328008 + b1).setText(packet.getStringAt(b1 + 9).toString());

            for(int j = 0; j < 4; j++)
                slots.setLevel(j, packet.getByteAt(j + 13));

            // Runs after the counts and visibility are set, because refreshSlots reads both.
            refreshSlots();
            break;

        // Command 5 only re-reads the bag and keeps the current recipe.
        case 5:
            refreshSlots();
            break;

        // Command 6 replaces the message list's content with the string at index 1.
        case 6:
            messageLabel.reset();
            messageLabel.addIfFits(packet.getStringAt(1));
            break;
        }
    }

    @Override
    public final boolean onDialogInput(int id, String value)
    {
        // Id 1 equals codeOne, the id passed when the counter window is opened in onEvent.
        if(id == 1)
        {
            int count = Integer.parseInt(value);
            // The count must lie in 1..maxCount. Counts over 99 are then turned away with a panel,
            // since the count is written as a single byte.
            if(count > 0 && count <= maxCount)
            {
                if(count > 99)
                {
                    UiManager.getInstance().createTextPanel("\u5236\u9020\u6570\u91cf\u5df2\u8d85\u8fc7\u6700\u5927\u9650\u523699\u4e2a");
                } else
                {
                    int recipeId1 = recipeId;
                    // Material ids are read from the slot labels, not from selectedItems, so
                    // hidden slots send their label's value too.
                    int materialId11 = ((UiLabel)findCtrl(328001)).getValue();
                    int materialId21 = ((UiLabel)findCtrl(328002)).getValue();
                    int materialId31 = ((UiLabel)findCtrl(328003)).getValue();
                    int materialId41 = ((UiLabel)findCtrl(328004)).getValue();
                    // Packet layout: id 1143, sub-command 5, recipe, the four material values,
                    // then the count as one byte.
                    PacketWriter writer = new PacketWriter();
                    writer.startPacket(1143);
                    writer.writeByteValue(5);
                    writer.writeIntValue(recipeId1);
                    writer.writeIntValue(materialId11);
                    writer.writeIntValue(materialId21);
                    writer.writeIntValue(materialId31);
                    writer.writeIntValue(materialId41);
                    writer.writeByteValue((byte)count);
                    ServerPacketHandler.connection.send(writer.toBytes());
                }
            } else
            {
                UiManager.getInstance().createTextPanel("\u8bf7\u60a8\u8f93\u5165\u6709\u6548\u6570\u91cf\uff01");
            }
        }
        return true;
    }

    @Override
    public final boolean canUseItem(Item item)
    {
        // Places the chosen item in the focused slot. The slot index is the label id modulo
        // 328001, for example 328003 % 328001 = 2.
        UiLabel selected = (UiLabel)getFocusedCtrl();
        if(selected != null)
        {
            selectedItems[selected.groupId % 328001] = item;
            selected.setItem(item);
        }
        return true;
    }

    @Override
    public final void paint(Graphics g, int clipX, int clipY)
    {
        super.paint(g, clipX, clipY);
        // Connectors are drawn after super.paint so they lie over the controls, one from each
        // material slot to the result.
        GameController.drawConnector(g, materialSlot1, resultLabel);
        GameController.drawConnector(g, materialSlot2, resultLabel);
        GameController.drawConnector(g, materialSlot3, resultLabel);
        GameController.drawConnector(g, materialSlot4, resultLabel);
    }

    @Override
    protected final void onEvent(UiComponent group)
    {
        int id = group.groupId;
        switch(id)
        {
        case 328001:
        case 328002:
        case 328003:
        case 328004:
            // An empty slot (value 0) goes straight to the pick list. A filled slot opens a
            // three-option menu that onMenuSelect handles.
            if(findCtrl(id).getValue() == 0)
                scrollDownBy(id);
            else
                UiManager.getInstance().showTipPanelDefault(new String[] {
                    "\u66f4\u6362", "\u67e5\u770b", "\u5378\u4e0b"
                }, this);
            break;

        case 328005:
            // Asks the server about the result item with packet 1032, sub-command 2, but only once
            // a recipe has set resultItemId.
            if(resultItemId != 0)
            {
                PacketHelper.sendPacket(1032, (byte)2, resultItemId);
            }
            break;

        case 328006:
            // Nothing happens until a recipe with a name has arrived.
            if(resultNames != null && resultNames[0] != null)
            {
                boolean missing = false;
                int emptyCount = 0;
                int i;
                // Stops at the first visible slot without an item and shows a panel. Hidden slots
                // are counted, so a recipe whose four slots are all hidden is not ready either.
                for(i = 0; i < 4; i = (byte)(i + 1))
                {
                    UiLabel label = (UiLabel)findCtrl(328001 + i);
                    if(label.isVisible() && label.getValue() == 0)
                    {
                        missing = true;
                        UiManager.getInstance().createTextPanel("\u8bf7\u653e\u5165\u6750\u6599");
                        break;
                    }
                    if(!label.isVisible())
                        emptyCount++;
                }

                boolean isReady = !missing && emptyCount < 4;
                if(isReady)
                {
                    // the craftable count is limited by the scarcest material
                    boolean lacking = false;
                    for(i = 0; i < 4; i++)
                    {
                        UiLabel label = (UiLabel)findCtrl(328001 + i);
                        slotCapacity[i] = -1;
                        if(!label.isVisible())
                            continue;
                        // The value offset is matched against item slotY. A value of 0 ends the
                        // computation and reports that materials are lacking.
                        int id1 = label.getValueOffset();
                        if(id1 == 0)
                        {
                            lacking = true;
                            break;
                        }
                        if(slots.getLevel(i) > 0)
                        {
                            int availability = 0;
                            Vector bag = ItemBook.getBag();
                            int size = bag.size();
                            for(int j = 0; j < size; j++)
                            {
                                Item item2 = (Item)bag.elementAt(j);
                                if(item2.slotY != id1)
                                    continue;
                                // Upgradable items count by their stackCount and other items count
                                // one each. The total divided by the slot level gives this slot's
                                // crafts, for example 7 pieces at level 2 give 3.
                                if(item2.isUpgradable())
                                    availability += item2.stackCount;
                                else
                                    availability++;
                            }

                            slotCapacity[i] = availability / slots.getLevel(i);
                        }
                    }

                    if(!lacking)
                    {
                        // maxCount starts at 999 and takes the smallest non-negative capacity, so
                        // capacities 3, -1, 5, -1 give 3. If every capacity is -1, it stays at 999
                        // and is then set to 0, which reports lacking materials.
                        maxCount = 999;
                        for(i = 0; i < slotCapacity.length; i = (byte)(i + 1))
                            if(slotCapacity[i] >= 0)
                                maxCount = slotCapacity[i] > maxCount ? maxCount : slotCapacity[i];

                        if(maxCount >= 999)
                            maxCount = 0;
                    }
                    // When materials are short or maxCount is 0, a panel is shown. Otherwise a
                    // counter window opens, starting at 1 and capped at maxCount, and its answer
                    // arrives in onDialogInput.
                    if(lacking || maxCount <= 0)
                    {
                        UiManager.getInstance().createTextPanel("\u6750\u6599\u4e0d\u8db3");
                    } else
                    {
                        StringBuffer query = new StringBuffer("\u6700\u591a\u53ef\u8fdb\u884c");
                        query.append("*5");
                        query.append(maxCount);
                        query.append("*0");
                        query.append("\u6b21");
                        query.append("*3");
                        query.append(resultNames[0]);
                        query.append("*0").append("\u7684\u5408\u6210");
                        UiManager.getInstance().addWindowWithCounter(query.toString(), codeOne, this, 2, "\u8f93\u5165\u7269\u54c1\u4e2a\u6570", String.valueOf(1), maxCount);
                    }
                }
            }
            break;
        }
    }

    @Override
    public final boolean onMenuSelect(String command)
    {
        // Options come from the menu opened in onEvent and act on the focused slot. The second
        // option looks up a non-zero slot value on the server, the third empties the slot, and the
        // first reopens the pick list.
        int focusId = getFocusId();
        if(command.equals("\u67e5\u770b"))
        {
            int id1 = ((UiLabel)findCtrl(focusId)).getValue();
            if(id1 != 0)
                ServerPacketHandler.sendSelectUnit(id1);
        } else
        if(command.equals("\u5378\u4e0b"))
        {
            ((UiLabel)findCtrl(focusId)).reset();
            // The index comes from the focus id modulo 328001, as in canUseItem.
            selectedItems[focusId % 328001] = null;
        } else
        if(command.equals("\u66f4\u6362"))
            scrollDownBy(focusId);
        return true;
    }

    @Override
    protected final void onCtrlFocus(UiComponent c)
    {
        // Only the result control shows the recipe name as a tip; focusing any other control
        // clears the tips.
        if(c.groupId == 328005)
        {
            if(resultNames != null && resultNames[0] != null && resultNames[0].length() > 0)
                setTips(resultNames);
        } else
        {
            setTips((String[])null);
        }
    }

    @Override
    protected final void onInit()
    {
        // Caches the controls. The slots and the result start with the picker sprite, and the four
        // amount labels use palette colour 3.
        messageLabel = (ItemList)findCtrl(328013);
        messageLabel.initTimers();
        resultLabel = (UiLabel)findCtrl(328005);
        resultLabel.setIcon(picker);
        materialSlot1 = (UiLabel)findCtrl(328001);
        materialSlot1.setIcon(picker);
        materialSlot2 = (UiLabel)findCtrl(328002);
        materialSlot2.setIcon(picker);
        materialSlot3 = (UiLabel)findCtrl(328003);
        materialSlot3.setIcon(picker);
        materialSlot4 = (UiLabel)findCtrl(328004);
        materialSlot4.setIcon(picker);
        amountSlot1 = (UiLabel)findCtrl(328008);
        amountSlot1.textColor = GameConstants.PALETTE[3];
        amountSlot2 = (UiLabel)findCtrl(328009);
        amountSlot2.textColor = GameConstants.PALETTE[3];
        amountSlot3 = (UiLabel)findCtrl(328010);
        amountSlot3.textColor = GameConstants.PALETTE[3];
        amountSlot4 = (UiLabel)findCtrl(328011);
        amountSlot4.textColor = GameConstants.PALETTE[3];
    }
}
