/*
 * Runs an equipment-enhancement dialog: the player puts an item in the input slot and a material
 * in the material slot, the server answers with a success rate and text, the player steps a level
 * count, then confirms and a request with both ids and the level is sent. Picker lists come from
 * scrollBarHeight and openMaterialPicker, and chosen items come back through canUseItem, which
 * sends request codes 75, 77 and 74. onPacket takes the replies and updates the message box and
 * the level stepper. selectedItem and selectedMaterial mirror the two slots, while currentLevel,
 * maxLevel and availableCount bound the stepper.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.PacketWriter;
import pmsj.work.tables.Sprite;
import game.work.skill.Equipment;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.main.ServerPacketHandler;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class EnhancePanel extends CtrlContainer {
   private UiLabel inputSlot;
   private UiLabel materialSlot;
   private UiLabel infoLabel;
   private ItemList messageBox;
   /**
    * Holds the item in the input slot, or null when that slot is empty; visibleBottom reads its
    * sockets whenever the input slot holds a value.
    */
   private Item selectedItem;
   private Item selectedMaterial;
   /**
    * Rate from the 74 reply; updateRateText multiplies it by currentLevel and divides by 100 to
    * get the displayed percent.
    */
   private float successRate;
   /**
    * Hint text from the 97 reply, shown again by topFocusCtrl whenever the panel is cleared.
    */
   private String hintText2;
   private String rateText;
   /**
    * Text restored by showPending; the 75 reply sets it, and the 74 reply sets it to the same
    * value as rateText.
    */
   private String pendingText;
   private final int socket1Id;
   private final int socket2Id;
   private final int socket3Id;
   private final int socket4Id;
   private final int socket5Id;
   private final int inputSlotId;
   private final int messageBoxId;
   private final int confirmButtonId;
   private final int materialSlotId;
   private final int decreaseButtonId;
   private final int levelLabelId;
   private final int increaseButtonId;
   private Sprite emptyIcon;
   private final byte enhanceMode;
   public final byte enhanceType;
   private final byte altMode;
   private final int enhanceModeId;
   /**
    * Stepper state: setLevel writes currentLevel and maxLevel, and countMatchingItems writes
    * availableCount; the plus button stays within min(availableCount, maxLevel).
    */
   private int currentLevel;
   private int maxLevel;
   private int availableCount;
   private Sprite enabledIcon;
   private Sprite disabledIcon;

   /**
    * Ids 324001 to 324005 are the five socket labels, which visibleTop, visibleBottom and
    * prepareScroll reach as 324001 + i for i from 0 to 4.
    */
   public EnhancePanel() {
      socket1Id = 324001;
      socket2Id = 324002;
      socket3Id = 324003;
      socket4Id = 324004;
      socket5Id = 324005;
      inputSlotId = 324006;
      messageBoxId = 324007;
      confirmButtonId = 324010;
      materialSlotId = 324012;
      decreaseButtonId = 324014;
      levelLabelId = 324015;
      increaseButtonId = 324016;
      emptyIcon = new Sprite(250000);
      enhanceMode = 4;
      enhanceType = 4;
      altMode = 5;
      enhanceModeId = 4;
      currentLevel = 0;
      maxLevel = 1;
      availableCount = 1;
      enabledIcon = new Sprite(762835, 1);
      disabledIcon = new Sprite(762835, 0);
   }

   @Override
   protected final void onEvent(UiComponent ctrl) {
      // Dispatches on the group id of the clicked control: input slot, confirm button, material
      // slot, minus button and plus button.
      switch(ctrl.groupId) {
      case 324006:
         if (this.inputSlot.getValue() != 0) {
            UiManager.getInstance().showTipPanelDefault(new String[]{"\u66f4\u6362", "\u67e5\u770b", "\u5378\u4e0b"}, this);
         } else {
            this.scrollBarHeight();
         }
         break;
      case 324010:
         if (this.inputSlot.getValue() == 0) {
            UiManager.getInstance().createTextPanel("\u8bf7\u5148\u653e\u5165\u7269\u54c1");
            break;
         } else if (this.materialSlot.isVisible() && this.materialSlot.getValue() == 0) {
            UiManager.getInstance().createTextPanel("\u8bf7\u653e\u5165\u6750\u6599");
         } else {
            StringBuffer buffer = new StringBuffer("\u60a8\u786e\u5b9a\u8981\u5bf9");
            // The confirmation window is opened with result code 4, which onDialogResult checks
            // before it sends the enhance request; with any other menuCount, confirm does nothing.
            if (this.menuCount == 4) {
               buffer.append(this.selectedItem.getTitle()).append("*0").append("\u8fdb\u884c").append("\u5f3a\u5316").append("\uff1f");
               UiManager.getInstance().createWindow(buffer.toString(), 4, this);
            }
         }
         break;
      case 324012:
         if (this.inputSlot.getValue() == 0) {
            UiManager.getInstance().createTextPanel("\u8bf7\u5148\u653e\u5165\u7269\u54c1");
         } else if (this.materialSlot.getValue() == 0) {
            this.openMaterialPicker();
         } else {
            UiManager.getInstance().showTipPanelDefault(new String[]{"\u66f4\u6362", "\u67e5\u770b", "\u5378\u4e0b"}, this);
         }
         break;
      case 324014:
         if (this.selectedMaterial != null) {
            // Steps down by one but never below 1, e.g. level 1 stays 1, level 3 becomes 2.
            int level = this.currentLevel - 1;
            this.setLevel(level <= 0 ? 1 : level, this.maxLevel);
            this.updateRateText();
         }
         break;
      case 324016:
         if (this.selectedMaterial != null) {
            int next = this.currentLevel + 1;
            // The new cap is the smaller of the owned material count and the rate-based limit, and
            // it is also stored as the new maxLevel; e.g. level 4, availableCount 3 and maxLevel 5
            // give limit 3, so the level drops to 3.
            int limit = Math.min(this.availableCount, this.maxLevel);
            this.setLevel(next > limit ? limit : next, limit);
            this.updateRateText();
         }
      }

   }

   @Override
   public final boolean onMenuSelect(String title) {
      // The focused control id tells which slot the menu was opened from; each slot offers three
      // titles: one asks the server about the slot's item, one empties slots and one opens a
      // picker again.
      int focusId = this.getFocusId();
      if (focusId == 324006) {
         if (title.equals("\u67e5\u770b")) {
            int value = this.inputSlot.getValue();
            if (value != 0) {
               ServerPacketHandler.sendSelectUnit(value);
            }
         } else if (title.equals("\u5378\u4e0b")) {
            this.prepareScroll();
            this.topFocusCtrl();
         } else if (title.equals("\u66f4\u6362")) {
            this.scrollBarHeight();
         }
      } else if (focusId == 324012) {
         if (title.equals("\u67e5\u770b")) {
            int value = this.materialSlot.getValue();
            if (value != 0) {
               ServerPacketHandler.sendSelectUnit(value);
            }
         } else if (title.equals("\u5378\u4e0b")) {
            // Emptying only the material slot resets the stepper to level 0 with limit 1 and
            // brings back the pending text.
            this.materialSlot.reset();
            this.selectedMaterial = null;
            this.setLevel(0, 1);
            this.showPending();
         } else if (title.equals("\u66f4\u6362")) {
            this.openMaterialPicker();
         }
      }

      // Every title is reported as handled, even when none matches.
      return true;
   }

   @Override
   public final boolean canUseItem(Item item) {
      // Called with the item chosen in a picker; the focused slot decides whether it becomes the
      // item to enhance or the material.
      if (324006 == this.getFocusId()) {
         if (item.isUsable()) {
            // Usable items are kept as Equipment, so visibleBottom can later read their sockets.
            this.selectedItem = (Equipment)item;
         } else {
            this.selectedItem = item;
         }

         this.inputSlot.setItem(item);
         // A new input item makes the old material, info sprite and pending text stale, so all are
         // cleared before the 75 request is sent.
         this.materialSlot.reset();
         this.clearInfo();
         this.selectedMaterial = null;
         this.pendingText = null;
         if (this.menuCount == 4 && this.inputSlot.getValue() != 0) {
            PacketHelper.sendPacket(1009, (short) 75, this.inputSlot.getValue());
            GameScreen.beginLoading(false, true);
         }
      } else if (324012 == this.getFocusId()) {
         this.selectedMaterial = item;
         this.materialSlot.setItem(item);
         if (this.menuCount == 4 && this.inputSlot.getValue() != 0 && this.materialSlot.getValue() != 0) {
            // Two requests go out together, 77 and then 74; the 74 reply carries the rate that
            // fills the stepper.
            PacketHelper.sendPacket(1009, (short) 77, this.inputSlot.getValue(), this.materialSlot.getValue());
            PacketHelper.sendPacket(1009, (short) 74, this.inputSlot.getValue(), this.materialSlot.getValue());
            GameScreen.beginLoading(false, true);
         }
      }

      // Socket icons are first set to the empty sprite, then redrawn from the chosen item if the
      // input slot holds one.
      this.visibleTop();
      this.visibleBottom();
      return true;
   }

   @Override
   public final void onPacket(PacketHelper reply) {
      // The first short of each reply is the sub-code; unknown codes are ignored.
      switch(reply.getShortAt(0)) {
      case 74: {
         short rate = reply.getShortAt(1);
         if (rate > 0) {
            // The level always restarts at 1; only the upper limit depends on the rate, and
            // replies with a rate of zero or less change nothing.
            int level = 1;
            int limit;
            // Worked limits: rate 10000 or more gives 1; rate 3000 gives 10000/3000 + 1 = 4; rate
            // 2500 gives 5; any rate of 1000 or less gives 10, which the cap below lowers to 5.
            if (rate >= 10000) {
               limit = 1;
            } else if (10000 / rate >= 10) {
               limit = 10;
            } else {
               limit = 10000 / rate + 1;
            }

            if (limit >= 5) {
               limit = 5;
            }

            this.successRate = rate;
            // The owned material count is refreshed before setLevel, so the plus button icon
            // reflects the current availableCount.
            this.countMatchingItems();
            this.rateText = reply.getStringAt(2).toString();
            this.pendingText = this.rateText;
            this.setLevel(level, limit);
            this.updateRateText();
         }
         break;
      }
      case 75: {
         this.pendingText = reply.getStringAt(1).toString();
         this.showPending();
         break;
      }
      // Byte 0 clears only the material; byte 1 empties both slots and shows the hint text again.
      case 77:
         if (reply.getByteAt(1) == 0) {
            this.selectedMaterial = null;
            this.materialSlot.reset();
         } else if (reply.getByteAt(1) == 1) {
            this.prepareScroll();
            this.topFocusCtrl();
         }
         break;
      // Clears every text and both slots and resets the stepper to level 0.
      case 78:
         this.pendingText = null;
         this.rateText = null;
         this.prepareScroll();
         this.setLevel(0, 1);
         this.topFocusCtrl();
         break;
      // Replaces the message box contents with the hint text and keeps it for later restores.
      case 97:
         this.messageBox.reset();
         this.hintText2 = reply.getStringAt(1).toString();
         this.messageBox.addIfFits(this.hintText2);
      }

   }

   @Override
   public final void refreshView() {
      // clear the panel when the chosen item is no longer owned
      boolean itemFound = false;
      boolean materialFound = false;
      // The chosen item is still owned if a usable item with the same slotX is in the bag or,
      // failing that, among equipped items.
      Item item = this.selectedItem;
      if (item != null) {
         Vector bag = ItemBook.getBag();
         int size = bag.size();
         for (int i = 0; i < size; ++i) {
            Item other = (Item)bag.elementAt(i);
            if (other.isUsable() && item.slotX == other.slotX) {
               itemFound = true;
               break;
            }
         }

         if (!itemFound) {
            Vector equipped = ItemBook.getEquipped();
            int equippedSize = equipped.size();
            for (int i = 0; i < equippedSize; ++i) {
               Item other = (Item)equipped.elementAt(i);
               if (other.isUsable() && item.slotX == other.slotX) {
                  itemFound = true;
                  break;
               }
            }
         }
      }

      // This also runs when no item was chosen, since itemFound then stays false.
      if (!itemFound) {
         this.prepareScroll();
      }

      Item material = this.selectedMaterial;
      if (material != null) {
         Vector bag = ItemBook.getBag();
         int size = bag.size();
         for (int i = 0; i < size; ++i) {
            Item other = (Item)bag.elementAt(i);
            // Materials are matched by slotY, and the bag's current instance replaces the stored
            // one so later stack counts are read from it.
            if (material.slotY == other.slotY) {
               this.selectedMaterial = other;
               materialFound = true;
               break;
            }
         }
      }

      // Reached too when prepareScroll above already cleared the material, as selectedMaterial is
      // then null.
      if (!materialFound) {
         this.materialSlot.reset();
         this.selectedMaterial = null;
         this.rateText = null;
      } else if (4 == this.getStyle()) {
         if (this.selectedMaterial != null) {
            Item current = this.selectedMaterial;
            // The rate is requested again only when equipment is still chosen and the material
            // passes isMultiTier.
            if (this.selectedItem != null && Equipment.isMultiTier(current)) {
               this.selectedMaterial = current;
               this.materialSlot.setItem(current);
               PacketHelper.sendPacket(1009, (short) 74, this.inputSlot.getValue(), this.materialSlot.getValue());
               GameScreen.beginLoading(true, false);
            }

            // Recounts owned material on every refresh in style 4, even when no new rate is
            // requested.
            this.countMatchingItems();
         }
      }

      this.visibleBottom();
      this.topFocusCtrl();
   }

   @Override
   public final void onDialogResult(int result) {
      // Each slot must be either hidden or filled; otherwise the answer is ignored and the
      // material slot is kept.
      if ((!this.inputSlot.isVisible() || this.inputSlot.getValue() != 0) && (!this.materialSlot.isVisible() || this.materialSlot.getValue() != 0)) {
         if (result == 4) {
            int itemId = this.inputSlot.getValue();
            int materialId = this.materialSlot.getValue();
            // The level fits in a byte because the stepper never goes above 5.
            byte level = (byte)this.currentLevel;
            PacketWriter writer = new PacketWriter(1009);
            writer.writeShortValue(92);
            writer.writeIntValue(itemId);
            writer.writeIntValue(materialId);
            writer.writeByteValue(level);
            ServerPacketHandler.connection.send(writer.toBytes());
            GameScreen.beginLoading(false, true);
         }

         // The material slot is emptied after every answer that passes the check, whether or not
         // the request was sent.
         this.materialSlot.reset();
      }
   }

   @Override
   public final void setScrollIndex(int style) {
      super.setScrollIndex(style);
      switch(style) {
      case 4:
         this.setTitle("\u88c5\u5907\u5f3a\u5316");
         UiLabel btn24 = (UiLabel)this.findCtrl(324014);
         btn24.setCenterIcon(this.disabledIcon, (byte) 0);
         btn24.setVisible(true);
         btn24 = (UiLabel)this.findCtrl(324016);
         btn24.setCenterIcon(this.disabledIcon, (byte) 2);
         btn24.setVisible(true);
         this.infoLabel = (UiLabel)this.findCtrl(324015);
         this.infoLabel.setVisible(true);
         // Places the confirm button 8 pixels below the level label shown just above.
         this.findCtrl(324010).posY = (short)(this.infoLabel.getBottomBound() + 8);
         // infoLabel is assigned only in this case, and setLevel and clearInfo write to it, so
         // style 4 must be applied before they run.
         this.setLevel(0, 1);
         // Requests the hint text, which comes back as the 97 reply.
         PacketHelper.sendPacket(1009, (short) 97);
         break;
      default:
         break;
      }

   }

   @Override
   protected final void onInit() {
      // Both slots start with the empty icon, and the input slot gets focus first.
      this.inputSlot = (UiLabel)this.findCtrl(324006);
      this.inputSlot.setIcon(this.emptyIcon);
      this.materialSlot = (UiLabel)this.findCtrl(324012);
      this.materialSlot.setIcon(this.emptyIcon);
      this.messageBox = (ItemList)this.findCtrl(324007);
      this.messageBox.addStyle(10);
      this.messageBox.initTimers();
      this.visibleTop();
      this.setFocusById(324006);
      this.showInputPopup();
   }

   private void showPending() {
      // Replaces whatever the message box shows with the pending text, or leaves it empty when
      // there is none.
      this.messageBox.reset();
      if (this.pendingText != null) {
         this.messageBox.addIfFits(this.pendingText);
      }

   }

   private void visibleTop() {
      // Sets all five socket labels to the empty icon without resetting them.
      for(byte i = 0; i < 5; ++i) {
         ((UiLabel)this.findCtrl(324001 + i)).setIcon(this.emptyIcon);
      }

   }

   // shows the socket contents of the chosen equipment
   private void visibleBottom() {
      if (this.inputSlot.getValue() != 0) {
         for(byte i = 0; i < 5; ++i) {
            UiLabel label;
            (label = (UiLabel)this.findCtrl(324001 + i)).reset();
            // Sockets are drawn only when the item's slotY passes isValidCode; otherwise the
            // labels stay reset.
            if (Item.isValidCode(this.selectedItem.slotY)) {
               Equipment equipment;
               if ((equipment = (Equipment)this.selectedItem).getSocket(i) != 0) {
                  int level;
                  // A socket value whose normalizeId is 0 uses frame value - 1 directly; otherwise
                  // frame level - 1 is used for both the overlay and the icon, e.g. level 2 gives
                  // frame 1.
                  if ((level = Equipment.normalizeId(equipment.getSocket(i))) == 0) {
                     label.setIcon(new Sprite(5813232, equipment.getSocket(i) - 1));
                  } else {
                     label.addSprite(new Sprite(3662424, level - 1));
                     label.setIcon(new Sprite(5813232, level - 1));
                  }
               }
            }
         }
      }

   }

   private void topFocusCtrl() {
      this.messageBox.reset();
      if (this.hintText2 != null) {
         this.messageBox.addIfFits(this.hintText2);
      }

   }

   private void prepareScroll() {
      this.inputSlot.reset();
      this.selectedItem = null;
      this.materialSlot.reset();
      this.selectedMaterial = null;

      // Socket labels are reset first and then set back to the empty icon by visibleTop.
      for(byte i = 0; i < 5; ++i) {
         ((UiLabel)this.findCtrl(324001 + i)).reset();
      }

      this.visibleTop();
      this.clearInfo();
   }

   private void setLevel(int level, int limit) {
      // Level 0 to 9 pick a frame of one sprite sheet; 10 or more uses a separate sprite.
      this.currentLevel = level;
      this.maxLevel = limit;
      if (this.currentLevel < 10) {
         this.infoLabel.addSprite(new Sprite(6161415, this.currentLevel));
      } else {
         this.infoLabel.addSprite(new Sprite(6190000));
      }

      // The plus button gets the frame-1 sprite when the level is at or above maxLevel or
      // availableCount, or at most 0, and the frame-0 sprite otherwise.
      if (this.currentLevel >= this.maxLevel || this.currentLevel >= this.availableCount || this.currentLevel <= 0) {
         ((UiLabel)this.findCtrl(324016)).setCenterIcon(this.enabledIcon, (byte) 2);
      } else {
         ((UiLabel)this.findCtrl(324016)).setCenterIcon(this.disabledIcon, (byte) 2);
      }

      // The minus button gets the frame-1 sprite at level 1 or below, and the frame-0 sprite
      // otherwise.
      if (this.currentLevel <= 1) {
         ((UiLabel)this.findCtrl(324014)).setCenterIcon(this.enabledIcon, (byte) 0);
      } else {
         ((UiLabel)this.findCtrl(324014)).setCenterIcon(this.disabledIcon, (byte) 0);
      }

   }

   /**
    * Builds the input-slot picker list from equipped items and then bag items, keeping usable
    * items that are not armor and not the item already chosen.
    */
   private void scrollBarHeight() {
      Vector bag = ItemBook.getBag();
      Vector equipped = ItemBook.getEquipped();
      Vector candidates = new Vector(2);
      Vector allItems = new Vector(2);
      int itemCount;
      for(itemCount = 0; itemCount < equipped.size(); ++itemCount) {
         allItems.addElement(equipped.elementAt(itemCount));
      }

      for(itemCount = 0; itemCount < bag.size(); ++itemCount) {
         allItems.addElement(bag.elementAt(itemCount));
      }

      itemCount = allItems.size();

      for(int i = 0; i < itemCount; ++i) {
         Item item = (Item)allItems.elementAt(i);
         if (item != this.selectedItem && !Item.isArmor(item.slotY) && item.isUsable()) {
            candidates.addElement(item);
         }
      }

      UiManager.getInstance().createListPanel(this, candidates);
   }

   private void openMaterialPicker() {
      // Only menuCount 4 has a material list, and only while an item is chosen.
      switch(this.menuCount) {
      case 4:
         if (this.selectedItem != null) {
            Vector bag = ItemBook.getBag();
            Vector filtered = new Vector(2);
            int n = bag.size();

            for(int i = 0; i < n; ++i) {
               Item item = (Item)bag.elementAt(i);
               // Materials must be non-usable and differ from the current material; with a valid
               // equipment code they must also pass isMultiTier.
               if (!item.isUsable() && item != this.selectedMaterial && (!Item.isValidCode(this.selectedItem.slotY) || Equipment.isMultiTier(item))) {
                  filtered.addElement(item);
               }
            }

            UiManager.getInstance().createListPanel(this, filtered);
         }
         break;
      default:
         break;
      }

   }

   private void clearInfo() {
      // Shows frame 0 of the level sprite, the same as setLevel with level 0.
      this.infoLabel.addSprite(new Sprite(6161415, 0));
   }

   private void countMatchingItems() {
      // Counts non-usable bag items with the material's slotY: upgradable ones add their
      // stackCount and others add 1, e.g. stacks of 3 and 2 plus one other give 5 + 1 = 6; with no
      // material, availableCount keeps its old value.
      if (this.selectedMaterial != null) {
         Vector bag = ItemBook.getBag();
         int count = 0;

         for(int i = 0; i < bag.size(); ++i) {
            Item item = (Item)bag.elementAt(i);
            if (!item.isUsable() && item.slotY == this.selectedMaterial.slotY) {
               if (item.isUpgradable()) {
                  count += item.stackCount;
               } else {
                  ++count;
               }
            }
         }

         this.availableCount = count;
      }

   }

   private void updateRateText() {
      if (this.rateText != null) {
         this.messageBox.reset();
         // Example: rate 250 at level 3 gives 750, which is shown as 7.5%; a product of 100 or
         // less shows a fixed low-rate row instead, and the percent is capped at 100.
         float chance = this.successRate * this.currentLevel;
         if (chance <= 100.0F) {
            this.messageBox.addTextRow("*2\u6210\u529f\u6982\u7387\u4f4e\u4e8e1%");
         } else {
            StringBuffer buffer = new StringBuffer("*9\u6210\u529f\u6982\u7387:").append(' ');
            float percent = Math.min(chance / 100.0F, 100.0F);
            buffer.append(percent).append("%");
            this.messageBox.addTextRow(buffer.toString());
         }

         // The server's rate text is always added below the percent row.
         this.messageBox.addIfFits(this.rateText);
      }

   }

   @Override
   public final void onInputPopupShown() {
      // Only style 4 sets a status text, a fixed help string for this dialog.
      switch(this.getStyle()) {
      case 4:
         UiManager.getInstance().setStatusText("*4\u3010\u88c5\u5907\u5f3a\u5316\u3011_*91\u3001*5\u5f3a\u5316\u77f3*9\u53ef\u7528\u4e8e\u88c5\u5907\u5f3a\u5316\uff0c\u6839\u636e\u88c5\u5907\u7684\u54c1\u8d28\uff0c\u63d0\u5347\u7684\u6548\u679c\u4e5f\u4f1a\u6709\u6240\u4e0d\u540c\u3002_\u88c5\u5907\u5f3a\u5316\u65f6\u6709\u53ef\u80fd\u51fa\u73b0*5\u5e78\u8fd0*9\uff0c\u83b7\u5f97\u4e00\u4e2a\u9576\u5d4c\u5b54\u3002_*92\u3001\u5f3a\u5316\u77f3\u7b49\u7ea7\u4e0d\u540c\uff0c\u5f3a\u5316\u88c5\u5907\u65f6\u7684\u6982\u7387\u4e5f\u4f1a\u6709\u6240\u4e0d\u540c\u3002\u5f3a\u5316\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u5f3a\u5316\u6982\u7387\u4f1a\u56e0\u4e0d\u540c\u7684\u5f3a\u5316\u77f3\u800c\u6709\u660e\u663e\u7684\u5dee\u522b\u3002_*93\u3001\u6bcf\u4e2a\u90e8\u4f4d\u7684\u88c5\u5907\uff0c\u5f3a\u5316\u7684\u5c5e\u6027\u4e5f\u4f1a\u6709\u6240\u4e0d\u540c\u3002_*94\u3001\u5f3a\u5316\u5931\u8d25\uff0c\u5f53\u88c5\u5907\u5f3a\u5316\u7b49\u7ea7\u5c0f\u4e8e3\u65f6\u5f3a\u5316\u5931\u8d25\u65e0\u60e9\u7f5a\uff1b\u88c5\u5907\u5f3a\u5316\u7b49\u7ea7\u5927\u4e8e\u7b49\u4e8e3\u5c0f\u4e8e6\u65f6\u5f3a\u5316\u5931\u8d25\uff0c\u5f3a\u5316\u7b49\u7ea7\u4e0b\u964d\u81f33\uff1b\u88c5\u5907\u5f3a\u5316\u7b49\u7ea7\u5927\u4e8e\u7b49\u4e8e6\u5c0f\u4e8e9\u65f6\u5f3a\u5316\u5931\u8d25\uff0c\u5f3a\u5316\u7b49\u7ea7\u4e0b\u964d\u81f36\u3002");
         break;
      default:
         break;
      }
   }
}
