/*
 * A shop panel that pages its stock in from the server and lets the player buy items with one of
 * three currencies. setScrollIndex takes a shop code, clears the item lists, sets the title and
 * layout, and sends the first trade request. Each type-7 reply appends a page to itemLists[0] and
 * to mainList, and onCtrlRemoved asks for more pages as needed. A purchase goes from
 * onItemSelected to onMenuSelect, then either to a confirm window answered in onDialogResult
 * (quantity 1) or to a counter window checked in onDialogInput, and ends in
 * ServerPacketHandler.sendBuy. The currency is always derived from getStyle through currencyOf; it
 * drives the balance, the labels and the rejection of replies meant for another currency.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.ByteValue;
import app.net.IntValue;
import app.net.ShortParam;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Equipment;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import game.work.skill.Turret;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class ShopScreen2 extends BasePanel
{
    private ItemList statusList;
    /**
     * Control ids. buyButtonId and sellButtonId match the 7005 and 7006 case labels in onEvent.
     */
    private final int titleId;
    private final int listId;
    private final int bottomId;
    private final int buyButtonId;
    private final int sellButtonId;
    private final int statusLabelId;
    private final int countLabelId;
    private final byte silverKind;
    private final byte crystalKind;
    private final short emptyKind;
    private final short oneKind;
    private final short twoKind;
    
    public ShopScreen2()
    {
        titleId = 7001;
        listId = 7002;
        bottomId = 7003;
        buyButtonId = 7005;
        sellButtonId = 7006;
        statusLabelId = 7007;
        countLabelId = 7008;
        silverKind = 0;
        crystalKind = 1;
        emptyKind = 0;
        oneKind = 1;
        twoKind = 2;
    }
    
    // Currency of a shop code: 0 silver, 1 crystal, 2 stone.
    private static int currencyOf(final int shopCode)
    {
        int kind = 0;
        if (shopCode == 0)
        {
            kind = 0;
        }
        else if (shopCode / 1000 % 2 != 0)
        {
            kind = 1;
        }
        else
        {
            kind = 2;
        }
        return kind;
    }
    
    private void sendTradeRequest()
    {
        // A shop code of 0 means the shop is the object currently selected on the map.
        int shopId = getStyle();
        if (shopId == 0)
        {
            shopId = TileMap.getInstance().getSelectedId();
        }
        else
        {
            // Rounds down to the thousands. A code of 3045, for example, sends shop 3000, and its
            // last two digits, 45, go out as the final byte.
            shopId = shopId / 1000 * 1000;
        }
        // Request 1033 carries the shop id, the sub-type 7 that onPacket handles, the page count,
        // the page step and the code's low two digits.
        PacketHelper.sendPacket(1033, new IntValue(shopId), new ByteValue((byte) 7), new ShortParam((short) selection.getPageCount()), new ShortParam((short) selection.getStep()), new ByteValue((byte)(getStyle() % 100)));
        GameScreen.beginLoading(true, false);
    }
    
    private void layoutPanels()
    {
        // Used by the crystal and stone shops. The buttons are hidden, the two labels move up to
        // the button row, mainList grows by the button height, and actionList sits 2 pixels below
        // it.
        findCtrl(buyButtonId).setVisible(false);
        findCtrl(sellButtonId).setVisible(false);
        findCtrl(statusLabelId).posY = (short)findCtrl(buyButtonId).posY;
        findCtrl(countLabelId).posY = (short)findCtrl(buyButtonId).posY;
        mainList.posY = (short)(findCtrl(statusLabelId).getBottomBound() + 7);
        mainList.setHeight(mainList.height + findCtrl(buyButtonId).height);
        actionList.posY = (short)(mainList.getBottomBound() + 2);
        // selection is re-bound to mainList's scroller, because sendTradeRequest and onPacket read
        // their page values from it.
        selection = mainList.getScroller();
    }
    
    private int getOwnedCurrency()
    {
        int owned = 0;
        // Each currency kind reads its balance through its own byte code passed to getSlotWidth. A
        // kind outside 0 to 2 returns 0.
        final int kind = currencyOf(getStyle());
        if (kind == 0)
        {
            owned = PetRegistry.ItemText.getSlotWidth((byte) 50);
        }
        else if (kind == 2)
        {
            owned = PetRegistry.ItemText.getSlotWidth((byte) 49);
        }
        else if (kind == 1)
        {
            owned = PetRegistry.ItemText.getSlotWidth((byte) 52);
        }
        return owned;
    }
    
    @Override
    public final void onPacket(final PacketHelper packet)
    {
        // Byte 0 is the sub-type. Types 1 and 2 only refresh the view, and type 7 carries a page
        // of stock.
        switch (packet.getByteAt(0))
        {
            case 1:
            {
                refreshView();
                break;
            }
            case 2:
            {
                refreshView();
                // Type 2 also refreshes the trade panel, registered under code 11, if that panel
                // is open.
                final TradePanel2 panel = (TradePanel2)UiManager.getInstance().findByCode(11);
                if (panel != null)
                {
                    panel.refreshView();
                    break;
                }
                break;
            }
            case 7:
            {
                final int shopId = packet.getIntValueAt(1);
                // Keeps the map selection in step with the shop named in the reply, because later
                // requests and purchases read getSelectedId.
                if (TileMap.getInstance().getSelectedId() != shopId)
                {
                    TileMap.getInstance().setSelected(shopId);
                }
                final int itemCount = packet.getIntValueAt(2);
                final int currentPage = packet.getIntValueAt(3);
                Vector stock = itemLists[0];
                // A reply whose currency byte at index 6 differs from this shop's currency closes
                // the panel instead of being shown.
                if (packet.getByteAt(6) != currencyOf(getStyle()))
                {
                    closeCurrent();
                    break;
                }
                final int totalItems = packet.getIntValueAt(4);
                if (stock.size() < totalItems)
                {
                    final int currentSize = stock.size();
                    // Appends only while the loaded stock has not yet reached the end of the page
                    // just received. With a step of 10 and page 2, for example, items are added
                    // only while the stock holds fewer than 30, so a repeated page is not added
                    // twice.
                    if (currentSize < (currentPage + 1) * selection.getStep())
                    {
                        // Items start at entry 7. Each takes seven values, plus four shorts for a
                        // craftable item, and the shop title follows the last item.
                        int packetIndex = 7;
                        for (short idx = 0; idx < itemCount; ++idx)
                        {
                            final int itemId = packet.getIntValueAt(packetIndex++);
                            final Item item = ItemBook.createItem(0, itemId);
                            item.value = packet.getIntValueAt(packetIndex++);
                            item.name = packet.getStringAt(packetIndex++);
                            item.requiredLevel = (byte)packet.getIntValueAt(packetIndex++);
                            item.maxStack = (short)packet.getIntValueAt(packetIndex++);
                            item.itemFlags = (short)packet.getIntValueAt(packetIndex++);
                            item.attack = (short)packet.getIntValueAt(packetIndex++);
                            // Craftable items are Equipment and carry four attribute shorts, which
                            // are read into slots 0 to 3.
                            if (item.isCraftable())
                            {
                                Equipment equip = (Equipment)item;
                                for (byte slot = 0; slot < 4; slot = (byte)(slot + 1), ++packetIndex)
                                {
                                    equip.setAttribute(slot, packet.getShortAt(packetIndex));
                                }
                            }
                            stock.addElement(item);
                            mainList.addTextRow(item.getTitle() + item.getStackText());
                            mainList.appendToLast(String.valueOf(item.value));
                        }
                        setTitle(packet.getStringAt(packetIndex));
                        // Sets the scroller's upper bound to the total item count, which
                        // onCtrlRemoved uses to decide whether to fetch more.
                        selection.setUpper(totalItems);
                        prepareScroll();
                    }
                    break;
                }
                break;
            }
        }
    }
    
    @Override
    public final boolean onDialogInput(final int fieldId, final String value)
    {
        // Field 0 is the counter window opened by onMenuSelect for stackable items; any other
        // field is accepted without action.
        if (fieldId == 0)
        {
            final Item item = visibleTop();
            boolean result = false;
            int quantity;
            try
            {
                quantity = Integer.parseInt(value);
            }
            catch (Exception e)
            {
                // Input that is not a number is rejected by returning false.
                return result;
            }
            if (quantity <= 0)
            {
                UiManager.getInstance().createTextPanel("\u8bf7\u60a8\u8f93\u5165\u6709\u6548\u6570\u91cf\uff01");
                return false;
            }
            int slotsRequired = quantity;
            // Stackable items fill bag slots maxStack at a time, rounded up. For example, 25 units
            // with a maxStack of 10 need 3 slots, while 20 units need 2. Other items need one slot
            // per unit.
            if (item.isUpgradable())
            {
                if (quantity % item.maxStack != 0)
                {
                    slotsRequired = quantity / item.maxStack + 1;
                }
                else
                {
                    slotsRequired = quantity / item.maxStack;
                }
            }
            if (slotsRequired + ItemBook.countItems() > PlayerActor.getInstance().getBagCapacity())
            {
                UiManager.getInstance().createTextPanel("\u80cc\u5305\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
                return false;
            }
            final int cost = item.value * quantity;
            final int owned = getOwnedCurrency();
            if (cost > owned)
            {
                // The message states the most the player can afford. For example, a balance of 95
                // and a price of 20 give 4.
                final int maxQty = owned / item.value;
                final int kind = currencyOf(getStyle());
                final StringBuffer msg = new StringBuffer();
                if (kind == 0)
                {
                    msg.append("\u94f6\u4e24");
                }
                else if (kind == 2)
                {
                    msg.append("\u4ed9\u77f3");
                }
                else if (kind == 1)
                {
                    msg.append("\u4ed9\u6676");
                }
                msg.append("\u4e0d\u8db3,\u6700\u591a\u53ea\u53ef\u8d2d\u4e70").append(maxQty).append("\u4e2a");
                UiManager.getInstance().createTextPanel(msg.toString());
                return false;
            }
            // Buy mode 1, with the selected shop, the item's slotY and the checked quantity.
            ServerPacketHandler.sendBuy((byte) 1, TileMap.getInstance().getSelectedId(), item.slotY, (short)quantity);
        }
        return true;
    }
    
    @Override
    public final void refreshView()
    {
        statusList.reset();
        // One status row is built from the currency label and the current balance, each preceded
        // by a marker in the text.
        final StringBuffer buf = new StringBuffer("*9");
        final int kind = currencyOf(getStyle());
        if (kind == 0)
        {
            buf.append("\u94f6");
        }
        else if (kind == 2)
        {
            buf.append("\u4ed9\u77f3");
        }
        else if (kind == 1)
        {
            buf.append("\u4ed9\u6676");
        }
        buf.append(":*0").append(getOwnedCurrency());
        statusList.addTextRow(buf.toString());
        ((ItemList)findCtrl(countLabelId)).setCaption(PlayerActor.getBagCountText());
    }
    
    @Override
    protected final void onItemSelected(Item item)
    {
        // The first label leads to the buy path in onMenuSelect and the second to the view
        // request.
        final String[] menuItems = { "\u8d2d\u4e70", "\u67e5\u770b" };
        UiManager.getInstance().showTipPanelDefault(menuItems, this);
    }
    
    @Override
    protected final void onEvent(final UiComponent sender)
    {
        // The base class handles the event first, then the two bottom buttons are checked.
        super.onEvent(sender);
        switch (sender.groupId)
        {
            case 7005:
            {
                final String[] menuItems = { "\u5356\u51fa", "\u67e5\u770b", "\u4e22\u5f03" };
                // The 7005 button opens the bag as a grid with three actions, and the 7006 button
                // opens equipment panel 18 loaded with the player's equipped items.
                UiManager.getInstance().createListPanelWithGrid(this, ItemBook.getBag(), ItemBook.kindFour, menuItems, 0, null, 0, true);
                break;
            }
            case 7006:
            {
                final EquipPanel equipPanel = (EquipPanel)UiManager.getInstance().getPanel(18);
                equipPanel.addStyle2(8);
                equipPanel.addStyle2(512);
                equipPanel.reloadEquipData(PlayerActor.getInstance(), ItemBook.getEquipped());
                break;
            }
        }
    }
    
    @Override
    public final boolean onMenuSelect(final String label)
    {
        final Item item = visibleTop();
        if (label.equals("\u67e5\u770b"))
        {
            // The view request is packet 1032 with byte 2 and the item's slotY.
            PacketHelper.sendPacket(1032, (byte) 2, item.slotY);
        }
        else if (label.equals("\u8d2d\u4e70"))
        {
            // The price check here covers a single unit; the full cost is checked again in
            // onDialogInput.
            if (item.value > getOwnedCurrency())
            {
                final StringBuffer buf = new StringBuffer();
                final int kind = currencyOf(getStyle());
                if (kind == 0)
                {
                    buf.append("\u94f6\u4e24");
                }
                else if (kind == 2)
                {
                    buf.append("\u4ed9\u77f3");
                }
                else if (kind == 1)
                {
                    buf.append("\u4ed9\u6676");
                }
                buf.append("\u4e0d\u8db3");
                UiManager.getInstance().createTextPanel(buf.toString());
            }
            else if (ItemBook.countItems() >= PlayerActor.getInstance().getBagCapacity())
            {
                UiManager.getInstance().createTextPanel("\u80cc\u5305\u5df2\u6ee1");
            }
            else if (item.isUpgradable())
            {
                final int owned = getOwnedCurrency();
                final StringBuffer buf = new StringBuffer("\u8d2d\u4e70").append("*").append(GameConstants.itemPrefix).append(item.name).append("*0").append("\u6570\u91cf");
                // The counter starts at 1 and is capped at balance / price, and field 0 reports to
                // onDialogInput.
                UiManager.getInstance().addWindowWithCounter(buf.toString(), 0, this, 3, "\u8f93\u5165\u7269\u54c1\u4e2a\u6570", new StringBuilder().append("").append(1).toString(), owned / item.value);
            }
            else
            {
                final StringBuffer buf = new StringBuffer("\u786e\u5b9a").append("\u8d2d\u4e70").append("*").append(GameConstants.itemPrefix).append(item.name).append("*0").append("\uff1f");
                // This confirm window reports to onDialogResult, where choice 1 buys exactly one
                // unit.
                UiManager.getInstance().createWindow(buf.toString(), 1, this);
            }
        }
        return true;
    }
    
    @Override
    protected final void onInit()
    {
        loadControls(listId, bottomId, 0, 0);
        statusList = (ItemList)findCtrl(statusLabelId);
        // Keys 9 and 8 trigger the buy and sell buttons, whose icons are frames 0 and 12 of the
        // same sprite.
        bindKey(9, buyButtonId);
        ((UiLabel)findCtrl(buyButtonId)).setIcon(new Sprite(5880912, 0));
        bindKey(8, sellButtonId);
        ((UiLabel)findCtrl(sellButtonId)).setIcon(new Sprite(5880912, 12));
    }
    
    @Override
    public final void onDialogResult(final int choice)
    {
        if (1 == choice)
        {
            final Item item = visibleTop();
            ServerPacketHandler.sendBuy((byte) 1, TileMap.getInstance().getSelectedId(), item.slotY, (short) 1);
        }
    }
    
    @Override
    protected final void onCtrlRemoved(final UiComponent sender)
    {
        // Requests another page when no items are visible or when the scroller reports the
        // position just past the loaded items as visible.
        final boolean hasMore = (visibleBottom().size() == 0) || selection.isVisible(visibleBottom().size());
        if (hasMore)
        {
            sendTradeRequest();
        }
    }
    
    @Override
    protected final void scrollBarHeight()
    {
        // Rebuilds the rows of mainList from the visible items, in the same title, stack and price
        // format that onPacket uses.
        final Vector items = visibleBottom();
        final int total = items.size();
        for (int idx = 0; idx < total; ++idx)
        {
            final Item item = (Item)items.elementAt(idx);
            mainList.addTextRow(item.getTitle() + item.getStackText());
            mainList.appendToLast(String.valueOf(item.value));
        }
    }
    
    @Override
    public final void setScrollIndex(final int shopCode)
    {
        super.setScrollIndex(shopCode);
        // Every item list is emptied before the request goes out, so the size checks in onPacket
        // start from 0 for the new shop.
        final Vector[] groups = this.itemLists;
        for (int idx = 0; idx < groups.length; ++idx)
        {
            groups[idx] = new Vector<>();
        }
        refreshView();
        // Shop code 0 takes its title from the selected map object, while crystal and stone shops
        // get a fixed title and the compact layout.
        if (shopCode == 0)
        {
            final Turret turret = TileMap.getInstance().getSelectedTileObject();
            if (turret != null)
            {
                setTitle(turret.getText());
            }
        }
        else if (2 == currencyOf(shopCode))
        {
            setTitle("\u4ed9\u77f3\u5546\u5e97");
            layoutPanels();
        }
        else if (1 == currencyOf(shopCode))
        {
            setTitle("\u4ed9\u6676\u5546\u5e97");
            layoutPanels();
        }
        sendTradeRequest();
    }
}
