/*
 * Runs a two-sided trade with one partner. The player builds an offer of bag items, silver and
 * pets, which is kept in offeredItems, silverOffer and myPets, while the partner's items arrive
 * through addReceived and the partner's pets through onPacket. onPacket also supplies the
 * partner's identity, silver, bag capacity, pet limit and lock signal, and the capacity sets both
 * the item picker's limit and its hint text. Pressing confirm locks the player's side and sends
 * the whole offer in a single packet. From then on the menus allow viewing only, and paint draws a
 * bar over each side that is locked.
 */
package pmsj.work.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.map.TileCache;
import app.net.CommonUtil;
import app.net.PacketWriter;
import game.work.main.ActionDispatcher;
import game.work.main.ChatManager;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Actor;
import game.work.skill.Hero;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.Station;
import game.work.skill.TileMap;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.TextField;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class TradeWindow extends CtrlContainer {

   private GridWidget offerGrid;
   private GridWidget receivedGrid;
   private GridWidget petGrid;
   private GridWidget itemGrid;
   private ItemList detailBox;
   private int silverOffer;
   private int partnerId;
   private int markerX;
   private int markerY;
   private int partnerCapacity;
   private int petLimit;
   private boolean locked;
   private boolean partnerLocked;
   private String partnerName;
   private String hintText4;
   private Vector offeredItems;
   private Vector myPets;
   private Vector receivedItems;
   private Vector itemList;
   private final int silverLabelId;
   private final int silverInputId;
   private final int silverConfirmId;
   private final int messageInputId;
   private final int messageSendId;
   private final int chatLogId;
   private final int confirmId;
   private final int cancelId;
   private final int offerGridId;
   private final int receivedGridId;
   private final int silverShowId;
   private final int partnerSilverLabelId;
   private final int petGridId;
   private final int itemGridId;
   private final int detailBoxId;
   private final int titleId;
   private final int footerId;

   public TradeWindow() {
      this.silverLabelId = 16008;
      this.silverInputId = 16010;
      this.silverConfirmId = 16011;
      this.messageInputId = 16014;
      this.messageSendId = 16015;
      this.chatLogId = 16016;
      this.confirmId = 16017;
      this.cancelId = 16018;
      this.offerGridId = 16004;
      this.receivedGridId = 16005;
      this.silverShowId = 16021;
      this.partnerSilverLabelId = 16022;
      this.petGridId = 16031;
      this.itemGridId = 16032;
      this.detailBoxId = 16033;
      this.titleId = 16034;
      this.footerId = 16035;
      this.offeredItems = new Vector(1);
      this.myPets = new Vector(1);
      this.receivedItems = new Vector();
      this.itemList = new Vector();
      this.partnerName = "";
      this.hintText4 = "";
   }

   /**
    * Opens the bag picker for trade items, passing the current offer. The picker is capped at
    * whichever is smaller, the partner's capacity or the grid size: with capacity 3 and 6 cells it
    * allows 3. Command is 0 for an empty cell or the slotX of the item being replaced.
    */
   private void handleKeyEvent(int command) {
      String[] arr = new String[]{"交易", "查看", "丢弃"};
      int min = Math.min(this.partnerCapacity, this.offerGrid.getCellCount());
      UiManager.getInstance().createListPanelWithData(this, ItemBook.getBag(), ItemBook.kindFour, arr, command, this.offeredItems, min, this.hintText4);
   }

   /**
    * Returns the entry under the grid's cursor, or null when the cursor is on a cell past the end
    * of the vector.
    */
   private static Item getOfferedAt(Vector arr, GridWidget gridWidget) {
      int radioValue = gridWidget.getCursor();
      return radioValue >= arr.size() ? null: (Item)arr.elementAt(radioValue);
   }

   private static Station getPetAt(Vector arr, GridWidget gridWidget) {
      int radioValue = gridWidget.getCursor();
      return radioValue >= arr.size() ? null: (Station)arr.elementAt(radioValue);
   }

   /**
    * Clears the detail box first, so an empty cell leaves it blank instead of showing the last
    * selection.
    */
   private void showPetDetail(Vector arr, GridWidget gridWidget) {
      this.detailBox.reset();
      Station station = getPetAt(arr, gridWidget);
      if(station != null) {
         this.detailBox.setIcon(station.getImage());
         this.detailBox.addTextRow(station.getSlotText((byte)3));
      }
   }

   /**
    * Rebuilds the grid from scratch so removed pets leave no stale cells. Each icon is decoded
    * from the pet's slot 8 value.
    */
   private static void fillPetGrid(Vector arr, GridWidget gridWidget) {
      gridWidget.clearCells();

      for(int i = 0; i < arr.size(); ++i) {
         Station station = (Station)arr.elementAt(i);
         UiLabel label = new UiLabel("", 0);
         label.setIcon(CommonUtil.decodeSprite(station.getSlotWidth((byte)8)));
         gridWidget.setCell(label, i);
      }
   }

   private void visibleBottom() {
      // Picks the hint that matches the cap used in handleKeyEvent. If the partner's capacity is
      // below the grid size (for example 3 against 6), the limit comes from the partner's bag;
      // otherwise it comes from the grid.
      this.hintText4 = this.partnerCapacity < this.offerGrid.getCellCount()?"对方背包已到上限":"可放入个数已到上限";
   }

   private void topFocusCtrl() {
      // Refuses to open the picker once the offered pets reach the partner's limit.
      if(this.myPets.size() >= this.petLimit) {
         UiManager.getInstance().createTextPanel("对方宠物背包已满");
      } else {
         String[] arrs = new String[]{"放入", "查看", "放生"};
         // With nothing offered yet, the registry vector is passed as it is. Otherwise a new list
         // is built that leaves out pets already in myPets, compared by reference.
         if(this.myPets.size() == 0) {
            UiManager.getInstance().createMessagePanel(PetRegistry.pets, arrs, 0, false, false, this);
         } else {
            Vector vector = new Vector(1);

            for(int i = 0; i < PetRegistry.pets.size(); ++i) {
               Object obj = PetRegistry.pets.elementAt(i);
               boolean flag = false;

               for(int j = 0; j < this.myPets.size(); ++j) {
                  if(this.myPets.elementAt(j) == obj) {
                     flag = true;
                     break;
                  }
               }

               if(!flag) {
                  vector.addElement(obj);
               }
            }

            UiManager.getInstance().createMessagePanel(vector, arrs, 0, false, false, this);
         }
      }
   }

   private void prepareScroll() {
      Item selectedItem = getOfferedAt(this.receivedItems, this.receivedGrid);
      BasePanel.showItem(this.detailBox, selectedItem, this);
   }

   private void scrollBarHeight() {
      Item selectedItem = getOfferedAt(this.offeredItems, this.offerGrid);
      BasePanel.showItem(this.detailBox, selectedItem, this);
   }

   /**
    * Redraws every offer cell and shows a count mark only for upgradable stacks larger than 1. It
    * then refreshes the detail box for the cell under the cursor.
    */
   private void refreshOffers() {
      Vector arr = this.offeredItems;
      GridWidget gridWidget = this.offerGrid;
      gridWidget.clearCells();

      for(int i = 0; i < arr.size(); ++i) {
         Item item = (Item)arr.elementAt(i);
         UiLabel label = new UiLabel("", 0);
         label.setItem(item);
         gridWidget.setCell(label, i);
         if(item.stackCount > 1 && item.isUpgradable()) {
            gridWidget.setMark(i, item.stackCount);
         }
      }

      this.scrollBarHeight();
   }

   private void refreshPets() {
      fillPetGrid(this.myPets, this.petGrid);
      showPetDetail(this.myPets, this.petGrid);
   }

   public final void appendChat(StringBuffer buffer) {
      ItemList itemList = (ItemList)(this.findCtrl(16016));
      // Inserts at the front, so the newest message is listed first.
      itemList.insertFirst(buffer.toString());
      itemList.resetContentHeight();
   }

   @Override
   public final void onPacket(PacketHelper packetHelper) {
      // Byte 0 selects the message type, and the remaining values are read by index.
      byte type = packetHelper.getByteAt(0);
      int offset;
      switch(type) {
      case 5:
         this.partnerId = packetHelper.getIntAt(1);
         Hero npc = TileMap.getInstance().getNpc(this.partnerId);
         // Closes the window when the partner id does not match an NPC on the current map.
         // Otherwise it stores the name, the bag capacity (index 2) and the pet limit (index 3),
         // then recomputes the hint.
         if(npc == null) {
            this.closeCurrent();
         } else {
            this.partnerName = npc.getText();
            this.setTitle("交易 " + this.partnerName);
            this.partnerCapacity = packetHelper.getIntValueAt(2);
            this.petLimit = packetHelper.getIntValueAt(3);
            this.visibleBottom();
         }
         break;
      case 6:
         this.findCtrl(16022).setText("银:" + packetHelper.getIntValueAt(1));
         break;
      case 8:
         offset = 1;
         // Index 1 holds the pet count, and each pet then uses six consecutive values. With 2
         // pets, the first reads indexes 2 to 7 and the second reads 8 to 13. New pets are
         // appended to itemList and the whole grid is redrawn.
         byte byteValue = packetHelper.getByteAt(offset++);

         for(int i = 0; i < byteValue; ++i) {
            // the id and the first attribute are read from the same slot
            Station station = new Station(packetHelper.getIntValueAt(offset));
            station.setAttr((byte)1, packetHelper.getValueAt(offset++));
            station.setAttr((byte)2, packetHelper.getValueAt(offset++));
            station.setAttr((byte)3, packetHelper.getValueAt(offset++));
            station.setAttr((byte)4, packetHelper.getValueAt(offset++));
            station.setAttr((byte)5, packetHelper.getValueAt(offset++));
            station.setAttr((byte)8, packetHelper.getValueAt(offset++));
            this.itemList.addElement(station);
         }

         fillPetGrid(this.itemList, this.itemGrid);
         // The detail box is updated only while the partner's pet grid has focus.
         if(this.itemGrid == this.getFocusedCtrl()) {
            this.showPetDetail(this.itemList, this.itemGrid);
         }
         break;
      case 10:
         this.findCtrl(16018).textColor = GameConstants.PALETTE[3];
         break;
      case 18:
         // Applies a new partner capacity to the hint and to any open panel with code 11. It then
         // warns about the excess: 5 offered items against a capacity of 3 asks the player to
         // remove 2.
         offset = packetHelper.getIntValueAt(1);
         this.partnerCapacity = offset;
         this.visibleBottom();
         TradePanel2 tradePanel = (TradePanel2)UiManager.getInstance().findByCode(11);
         if(tradePanel != null) {
            tradePanel.setCapacity(offset);
         }

         int overflow = this.offeredItems.size() - offset;
         if(overflow > 0) {
            UiManager.getInstance().createTextPanel("对方背包容量限制,请取下" + overflow + "个物品");
         }
         break;
      case 19:
         this.petLimit = packetHelper.getIntValueAt(1);
         break;
      case 20:
         // Marks the partner's side as locked so that paint draws the bar over the received grid.
         this.partnerLocked = true;
      }

   }

   @Override
   public final boolean validateList(Vector items) {
      // Stores the vector returned by the picker as the offer and redraws the grid.
      this.offeredItems = items;
      this.refreshOffers();
      return true;
   }

   @Override
   public final void paint(Graphics graphics, int x, int y) {
      super.paint(graphics, x, y);
      // The bars start 5 pixels above and to the left of each grid and use the size computed in
      // onInit.
      if(this.locked) {
         TileCache.drawBar(graphics, this.offerGrid.posX - 5, this.offerGrid.posY - 5, this.markerX, this.markerY);
      }

      if(this.partnerLocked) {
         TileCache.drawBar(graphics, this.receivedGrid.posX - 5, this.receivedGrid.posY - 5, this.markerX, this.markerY);
      }

   }

   /**
    * Places the new item in the next free cell. The detail box is refreshed only if that exact
    * cell is focused and under the cursor.
    */
   public final void addReceived(Item item) {
      this.receivedItems.addElement(item);
      UiLabel label = new UiLabel("", 0);
      label.setItem(item);
      int index = this.receivedItems.size() - 1;
      this.receivedGrid.setCell(label, index);
      if(item.stackCount > 1 && item.isUpgradable()) {
         this.receivedGrid.setMark(index, item.stackCount);
      }

      if(this.receivedGrid == this.getFocusedCtrl() && this.receivedGrid.getCursor() == index) {
         this.prepareScroll();
      }
   }

   @Override
   protected final void onEvent(UiComponent event) {
      switch(event.groupId) {
      case 16004:
         // Once the player's side is locked, only viewing is offered. Before that, an empty cell
         // opens the picker and a filled cell offers view, replace and remove.
         if(this.locked) {
            if(this.offerGrid.getSelectedCell() != null) {
               String[] arrs = new String[]{"查看"};
               UiManager.getInstance().showTipPanelDefault(arrs, this);
            }
         } else if(this.offerGrid.getSelectedCell() == null) {
            this.handleKeyEvent(0);
         } else {
            String[] arrs = new String[]{"查看", "更换", "卸下"};
            UiManager.getInstance().showTipPanelDefault(arrs, this);
         }
         break;
      case 16005: {
         int cursor = this.receivedGrid.getCursor();
         if(cursor < this.receivedItems.size()) {
            Item item = (Item)this.receivedItems.elementAt(cursor);
            // Sends the received item's slotX together with the partner id.
            ServerPacketHandler.sendRequest1032(item.slotX, this.partnerId);
         }
         break;
      }
      case 16011: {
         TextField textField1 = (TextField)this.findCtrl(16010);
         int silver = textField1.getNumericValue();
         // Rejects amounts above PlayerActor's getClassId value, which onInit shows as the silver
         // balance. An accepted amount is only stored and displayed; it is sent later, on confirm.
         if(silver > PlayerActor.getInstance().getClassId()) {
            UiManager.getInstance().createTextPanel("银两不足");
         } else {
            this.silverOffer = silver;
            this.findCtrl(16021).setText("银:" + this.silverOffer);
         }
         break;
      }
      case 16015: {
         TextField textField = (TextField)this.findCtrl(16014);
         StringBuffer content = textField.getBuffer();
         // Empty input is ignored. The field is cleared only after buildMessage has read its
         // buffer.
         if(content.length() > 0) {
            StringBuffer chatMsg = ChatManager.getInstance().buildMessage(content, (byte)1, this.partnerName);
            textField.setText("");
            this.appendChat(chatMsg);
         }
         break;
      }
      case 16017:
         // Confirm works only once, because nothing in this class sets locked back to false. It
         // freezes the silver controls and makes cancel focusable, which onInit had disabled. The
         // packet sends, in this order: subcommand 20, silver, the item count and each item's
         // slotX, then the pet count and each pet's type id.
         if(!this.locked) {
            this.locked = true;
            this.findCtrl(16010).setFocusable(false);
            this.findCtrl(16011).setFocusable(false);
            this.findCtrl(16018).setFocusable(true);
            PacketWriter packetWriter = new PacketWriter(1056);
            packetWriter.writeByteValue(20);
            packetWriter.writeIntValue(this.silverOffer);
            int count = this.offeredItems.size();
            packetWriter.writeByteValue(count);
            int i;
            for(i = 0; i < count; ++i) {
               packetWriter.writeIntValue(((Item)this.offeredItems.elementAt(i)).slotX);
            }

            i = this.myPets.size();
            packetWriter.writeByteValue(i);

            for(int index = 0; index < i; ++index) {
               packetWriter.writeIntValue(((Station)this.myPets.elementAt(index)).getTypeId());
            }

            ServerPacketHandler.connection.send(packetWriter.toBytes());
         }
         break;
      case 16018:
         PacketHelper.sendPacket(1056, (byte)10, this.partnerId);
         break;
      case 16031:
         // Same rules as the item grid. A cell past the end of myPets opens the pet picker, but
         // only while unlocked.
         if(this.locked) {
            if(this.petGrid.getCursor() < this.myPets.size()) {
               String[] arrs = new String[]{"查看"};
               UiManager.getInstance().showTipPanelDefault(arrs, this);
            }
         } else if(this.petGrid.getCursor() < this.myPets.size()) {
            String[] arrs = new String[]{"查看", "更换", "卸下"};
            UiManager.getInstance().showTipPanelDefault(arrs, this);
         } else {
            this.topFocusCtrl();
         }
         break;
      case 16032: {
         int cursor = this.itemGrid.getCursor();
         // Cells past the end of the partner's pet list do nothing.
         if(cursor < this.itemList.size()) {
            Station station = (Station)this.itemList.elementAt(cursor);
            ActionDispatcher.selectItemById(station.getTypeId());
         }
         break;
      }
      case 16033:
         Item item = null;
         // Shows whichever of the two item grids has focus. With neither focused, null is passed.
         if(this.offerGrid == this.getFocusedCtrl()) {
            item = getOfferedAt(this.offeredItems, this.offerGrid);
         } else if(this.receivedGrid == this.getFocusedCtrl()) {
            item = getOfferedAt(this.receivedItems, this.receivedGrid);
         }

         BasePanel.showItemAt(this.detailBox, item, 0, 0);
         break;
      }

   }

   @Override
   public final boolean onMenuSelect(String string) {
      Station station;
      if(string.equals("查看")) {
         Item item;
         // Actions apply to whichever of the player's grids has focus, the item offers or the
         // pets.
         if(this.offerGrid == this.getFocusedCtrl()) {
            item = getOfferedAt(this.offeredItems, this.offerGrid);
            ServerPacketHandler.sendSelectUnit(item.slotX);
         } else if(this.petGrid == this.getFocusedCtrl()) {
            station = getPetAt(this.myPets, this.petGrid);
            if(station != null) {
               ActionDispatcher.selectItemEntry(station);
            }
         }
      } else if(string.equals("更换")) {
         if(this.offerGrid == this.getFocusedCtrl()) {
            Item item1 = getOfferedAt(this.offeredItems, this.offerGrid);
            this.handleKeyEvent(item1.slotX);
         } else if(this.petGrid == this.getFocusedCtrl()) {
            // The pet picker is opened first, and then the pet under the cursor is removed
            // straight away, unless myPets already holds as many pets as the registry. The
            // replacement arrives later through acceptTarget.
            this.topFocusCtrl();
            if(this.myPets.size() != PetRegistry.pets.size()) {
               this.myPets.removeElementAt(this.petGrid.getCursor());
            }

            this.refreshPets();
         }
      } else if(string.equals("卸下")) {
         if(this.offerGrid == this.getFocusedCtrl()) {
            this.offeredItems.removeElementAt(this.offerGrid.getCursor());
            this.refreshOffers();
         } else if(this.petGrid == this.getFocusedCtrl()) {
            this.myPets.removeElementAt(this.petGrid.getCursor());
            this.refreshPets();
         }
      }

      return true;
   }

   @Override
   public final boolean acceptTarget(Actor actor) {
      // No limit check is made here. topFocusCtrl applies the partner's pet limit before the
      // picker opens.
      this.myPets.addElement(actor);
      this.refreshPets();
      return true;
   }

   @Override
   protected final void onInit() {
      this.detailBox = (ItemList)this.findCtrl(16033);
      this.detailBox.addStyle(524298);
      this.detailBox.initTimers();
      this.offerGrid = (GridWidget)this.findCtrl(16004);
      this.offerGrid.addStyle(256);
      this.petGrid = (GridWidget)this.findCtrl(16031);
      this.petGrid.addStyle(256);
      this.receivedGrid = (GridWidget)this.findCtrl(16005);
      this.receivedGrid.addStyle(256);
      this.itemGrid = (GridWidget)this.findCtrl(16032);
      this.itemGrid.addStyle(256);
      this.bindKey(8, 16015);
      // The lock bar spans the player's whole column, from the top of the offer grid to the bottom
      // of the pet grid, plus 10. With the -5 offset in paint, it overhangs by 5 pixels on each
      // side: a 100-wide grid gets a 110-wide bar.
      this.markerX = this.offerGrid.width + 10;
      this.markerY = this.petGrid.getBottomBound() - this.offerGrid.posY + 10;
      // Cancel stays unfocusable until confirm locks the offer.
      this.findCtrl(16018).setFocusable(false);
      this.findCtrl(16008).setText("银两:" + PlayerActor.getInstance().getClassId());
      this.setRightSoftKeyLabel("退出");
   }

   @Override
   protected final void onCtrlFocus(UiComponent event) {
      // Keeps the detail box in step with focus. Controls without their own detail view clear it.
      switch(event.groupId) {
      case 16004:
         this.scrollBarHeight();
         break;
      case 16005:
         this.prepareScroll();
         break;
      case 16031:
         this.showPetDetail(this.myPets, this.petGrid);
         break;
      case 16032:
         this.showPetDetail(this.itemList, this.itemGrid);
         break;
      default:
         this.detailBox.reset();
      }

   }

   @Override
   protected final void onBack() {
      // Tells the server, with the partner id, before the window closes.
      PacketHelper.sendPacket(1056, (byte)4, this.partnerId);
      super.onBack();
   }

   /**
    * Returns the partner name taken from the NPC in the type 5 packet, or an empty string before
    * that packet arrives.
    */
   public final String visibleTop() {
      return this.partnerName;
   }
}
