/*
 * Runs one screen that works on a single chosen item in six modes, 1, 2, 3, 7, 8 and 9, which
 * match the MODE_ constants. The player fills an item slot and, in modes 1 to 3, a material slot
 * from filtered list panels, then confirms in a window, and the screen sends a 1009 packet whose
 * sub-code depends on the mode. setScrollIndex picks the mode, sets the title, hides the controls
 * that mode does not use and asks for the mode's help text, which onPacket caches in infoText.
 * onEvent and onMenuSelect open lists or tip menus, canUseItem takes the picked item, and
 * onDialogResult sends the final request. refreshView rebinds the chosen item to the current bag
 * or equipped entry and redraws the five socket labels.
 */
package pmsj.work.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.map.Animation;
import game.work.skill.Equipment;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

/**
 * selectedItem and materialItem mirror what the equipSlot and materialSlot labels show, and
 * several methods assume selectedItem is set whenever equipSlot holds a nonzero value.
 */
public final class EquipSocketScreen extends CtrlContainer {
   private UiLabel equipSlot;
   private UiLabel materialSlot;
   private ItemList infoPanel;
   private Item selectedItem;
   private Item materialItem;
   private UiLabel selectedSocket;
   private String infoText;
   /**
    * The socket labels use ids 324001 to 324005 in order, so 324001 + b finds socket b, and id %
    * 10 - 1 turns an id back into its index.
    */
   private final int socketSlot1Id = 324001;
   private final int socketSlot2Id = 324002;
   private final int socketSlot3Id = 324003;
   private final int socketSlot4Id = 324004;
   private final int socketSlot5Id = 324005;
   private final int equipSlotId = 324006;
   private final int infoPanelId = 324007;
   private final int actionButtonId = 324010;
   private final int materialSlotId = 324012;
   private final int pageButtonId = 324014;
   private final int cancelButtonId = 324015;
   private final int confirmButtonId = 324016;
   private Sprite slotFrame = new Sprite(250000);
   /**
    * Holds the socket index picked in mode 9, or -1 when there is none; onMenuSelect copies it
    * into pendingOperationSocket when removal is chosen, so the confirmation acts on the socket
    * that was shown.
    */
   private byte pendingSocketIndex = -1;
   private byte pendingOperationSocket = -1;
   private final byte modeDrill = 1;
   private final byte modeWash = 2;
   private final byte modeInlay = 3;
   public final byte MODE_DRILL = 1;
   public final byte MODE_WASH = 2;
   public final byte MODE_INLAY = 3;
   public final byte MODE_DECOMPOSE = 7;
   public final byte MODE_SYNTHESIZE = 8;
   public final byte MODE_GEM_REMOVE = 9;
   /**
    * Indexed by socket index 0 to 4; onCtrlFocus shows the focused socket's entry as a tip in mode
    * 3.
    */
   private final String[] elementNames = new String[]{"天极", "觉醒", "元乙", "八荒", "九幽"};
   /**
    * Drawn by paint over the centre of selectedSocket, and it advances a frame on each paint.
    */
   private Animation elementImage = Animation.create(5890050, false);
   
   private final int drillModeCode = 1;
   private final int washModeCode = 2;
   private final int inlayModeCode = 3;
   private final int decomposeModeCode = 7;
   private final int synthesizeModeCode = 8;
   private final int gemRemoveModeCode = 9;
   private final byte maxSockets = 5;

   /**
    * Checks sockets 0 to 4 and returns true at the first value of 20 or more, which is the socket
    * value that mode 9 treats as holding a removable gem.
    */
   private static boolean hasSocketAtLeast20(Equipment equipment) {
      int n = 0;

      while (true) {
         if (n >= 5) {
            return false;
         }

         if (equipment.getSocket((byte) n) >= 20) {
            break;
         }

         ++n;
      }

      return true;
   }

   /**
    * Builds the material list for modes 1 to 3 from the bag alone and opens it as a list panel
    * attached to this screen.
    */
   private void fillCandidates(byte b) {
      Vector items = ItemBook.getBag();
      Vector cands = new Vector(2);
      int n = items.size();

      for(int i = 0; i < n; ++i) {
         Item item = (Item)items.elementAt(i);
         // Only non-usable bag items other than the current material are offered. With no chosen
         // item, the first such item makes the method return before any panel opens, but a bag
         // with none still opens an empty list.
         if (!item.isUsable() && item != this.materialItem) {
            if (this.selectedItem == null) {
               return;
            }

            // If the chosen item's slotY is not a valid code, every such item qualifies; otherwise
            // b 1 keeps type A, b 2 keeps type B, b 3 keeps type C, and any other b keeps them
            // all.
            if (!Item.isValidCode(this.selectedItem.slotY)) {
               cands.addElement(item);
            } else if (b == 1) {
               if (Equipment.isTypeA(item)) {
                  cands.addElement(item);
               }
            } else if (b == 2) {
               if (Equipment.isTypeB(item)) {
                  cands.addElement(item);
               }
            } else if (b != 3 || Equipment.isTypeC(item)) {
               cands.addElement(item);
            }
         }
      }

      UiManager.getInstance().createListPanel(this, cands);
   }

   /**
    * Puts the empty frame sprite back on all five socket labels.
    */
   private void normalizeSelection() {
      for(byte b = 0; b < 5; ++b) {
         ((UiLabel)this.findCtrl(324001 + b)).setIcon(this.slotFrame);
      }

   }

   /**
    * Finds the first socket whose value lies in 1 to 10, stores its label in selectedSocket so
    * paint can mark it, and returns whether one exists; with no chosen item it returns false and
    * leaves selectedSocket unchanged.
    */
   private boolean visibleBottom() {
      if (this.selectedItem == null) {
         return false;
      } else {
         Equipment equip = (Equipment)this.selectedItem;

         for(byte b = 0; b < 5; ++b) {
            if (equip.getSocket(b) > 0 && equip.getSocket(b) <= 10) {
               this.selectedSocket = (UiLabel)this.findCtrl(324001 + b);
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Redraws the socket labels for the chosen item, and does nothing while the equip slot is
    * empty. A socket value of 0 leaves the label reset. Otherwise, a normalizeId result of 0 shows
    * frame value - 1, and any other result n shows frame n - 1 and adds an overlay at frame n - 1.
    */
   private void topFocusCtrl() {
      if (this.equipSlot.getValue() != 0) {
         for(byte b = 0; b < 5; ++b) {
            UiLabel label = (UiLabel)this.findCtrl(324001 + b);
            label.reset();
            if (Item.isValidCode(this.selectedItem.slotY)) {
               Equipment equip = (Equipment)this.selectedItem;
               if (equip.getSocket(b) != 0) {
                  int n = Equipment.normalizeId(equip.getSocket(b));
                  if (n == 0) {
                     label.setIcon(new Sprite(5813232, equip.getSocket(b) - 1));
                  } else {
                     label.addSprite(new Sprite(3662424, n - 1));
                     label.setIcon(new Sprite(5813232, n - 1));
                  }
               }
            }
         }

      }
   }

   /**
    * Once infoText holds a reply, it is shown again at once; until then, each call asks the server
    * for the help text of the current style, and onPacket fills the panel when the reply arrives.
    */
   private void prepareScroll() {
      this.infoPanel.clear();
      if (this.infoText == null) {
         switch(this.getStyle()) {
         case 1:
            PacketHelper.sendPacket(1009, (short) 95);
            break;
         case 2:
            PacketHelper.sendPacket(1009, (short) 96);
            break;
         case 3:
            PacketHelper.sendPacket(1009, (short) 98);
            break;
         case 7:
            PacketHelper.sendPacket(1009, (short) 140);
            break;
         case 8:
            PacketHelper.sendPacket(1009, (short) 142);
            break;
         case 9:
            PacketHelper.sendPacket(1009, (short) 73);
         }
      } else {
         this.infoPanel.setText(this.infoText);
      }

   }

   /**
    * Empties both slots together with the fields that mirror them, then resets the socket labels
    * and gives them the empty frame again.
    */
   private void scrollBarHeight() {
      this.equipSlot.reset();
      this.selectedItem = null;
      this.materialSlot.reset();
      this.materialItem = null;

      for(byte b = 0; b < 5; ++b) {
         ((UiLabel)this.findCtrl(324001 + b)).reset();
      }

      this.normalizeSelection();
   }

   /**
    * Builds the list for the item slot. Equipped items come first and bag items follow, minus the
    * current choice and anything whose slotY isArmor, and the mode's filter is applied on top.
    */
   private void openCandidateList() {
      Vector items = ItemBook.getBag();
      Vector equips = null;
      // Mode 7 offers bag items only.
      if (this.menuCount != 7) {
         equips = ItemBook.getEquipped();
      }

      Vector combined = new Vector(2);
      Vector cands = new Vector(2);
      if (equips != null) {
         for(int i = 0; i < equips.size(); ++i) {
            combined.addElement(equips.elementAt(i));
         }
      }

      for(int i = 0; i < items.size(); ++i) {
         combined.addElement(items.elementAt(i));
      }

      int size = combined.size();

      for(int i = 0; i < size; ++i) {
         Item item = (Item)combined.elementAt(i);
         if (item != this.selectedItem && !Item.isArmor(item.slotY)) {
            switch(this.menuCount) {
            case 1:
               if (item.isUsable()) {
                  cands.addElement(item);
               }
               continue;
            case 2:
               if (item.isUsable() && ((Equipment)item).hasTraining()) {
                  cands.addElement(item);
               }
               continue;
            case 3:
               if (item.isUsable() && ((Equipment)item).canTrain()) {
                  cands.addElement(item);
               }
               continue;
            case 7:
               if (item.isUsable()) {
                  // For example, an item with slotY ending in 5, requiredLevel 12 and bit 1024
                  // clear qualifies, but a slotY ending in 0 is left out at any level.
                  boolean isAvailable = item.slotY % 10 != 0 && item.requiredLevel >= 10 && (item.itemFlags & 1024) == 0;
                  if (isAvailable) {
                     cands.addElement(item);
                  }
               }
               continue;
            case 8:
               if (!item.isUsable()) {
                  // Mode 8 takes non-usable items only, with slotY inside this inclusive range.
                  boolean isValid = item.slotY >= 322007100 && item.slotY <= 322010500;
                  if (isValid) {
                     cands.addElement(item);
                  }
               }
               continue;
            case 9:
               if (item.isUsable() && hasSocketAtLeast20((Equipment)item)) {
                  cands.addElement(item);
               }
               continue;
            default:
               cands.addElement(item);
            }
         }
      }

      UiManager.getInstance().createListPanel(this, cands);
   }

   /**
    * Returns the stackCount of the first non-usable, upgradable bag item whose slotX equals the
    * equip slot's value, or 0 if the slot is empty or no such item exists.
    */
   private int findMatchingGroupCount() {
      if (this.equipSlot.getValue() != 0) {
         Vector items = ItemBook.getBag();
         int size = items.size();

         for(int i = 0; i < size; ++i) {
            Item item = (Item)items.elementAt(i);
            if (!item.isUsable() && item.slotX == this.equipSlot.getValue() && item.isUpgradable()) {
               return item.stackCount;
            }
         }

         return 0;
      } else {
         return 0;
      }
   }

   private void openCandidatesForMode() {
      switch(this.menuCount) {
      case 1:
         this.fillCandidates((byte)1);
         break;
      case 2:
         this.fillCandidates((byte)2);
         break;
      case 3:
         this.fillCandidates((byte)3);
      }

   }

   /**
    * Shows the current style's rules as status text; styles 2 and 8 have no case here, so the
    * status text is left as it was.
    */
   @Override
   public final void onInputPopupShown() {
      switch(this.getStyle()) {
      case 1:
         UiManager.getInstance().setStatusText("*4【装备开孔】_*91、每件装备最多能开5个孔_*92、每次开孔都需消耗*51颗混沌石*9。_*93、装备开孔会有成功率，装备第一孔的成功率为100%，之后4孔的成功率将逐次降低（*5特殊混沌石除外*9）。_*94、开孔*5失败后，装备无损失，但会消耗*51颗混沌石*9。_*95、不同部位的装备所能开出的孔也不同。");
         break;
      case 3:
         UiManager.getInstance().setStatusText("*4【装备镶嵌宝石】_*9有孔的装备可以镶嵌曜灵石，以提升装备的各项属性。_*9相对不同的孔，能镶嵌的曜灵石也不同_*4【镶嵌顺序】_*9镶嵌宝石必须按照孔的顺序进行镶嵌。第1颗宝石会嵌入*5正北位（天极）*9，第2颗宝石会嵌入*5正西位（觉醒）*9，第3颗宝石会嵌入*5正东位（元乙）*9，第4颗宝石会嵌入*5西南位（八荒）*9，第5颗宝石会嵌入*5东南位（九幽）*9。_*4【曜灵石进阶】_*9曜灵石一共有12阶，曜灵石的阶数越高，加成的属性就越高。每5个前一阶的曜灵石可以合成更高一阶的曜灵石。");
         break;
      case 7:
         UiManager.getInstance().setStatusText("*9【精华用途】_*0精华是打造合成装备的必要材料，根据打造装备的品质不同，需要的不同的精华。分解不同品质，等级的装备一般能获得1-2颗相对应的精华。_*9【精华颜色】_*0一般与被分解的装备品质相同：如灵器为绿色、仙器为蓝色、古仙器为紫色、神器为橙色、传说为红色。_*9【精华类别】_*0与被分解的装备等级相同：如30级以下为星辉、31~60为月辉、61~90为太阳、91~100为鸿蒙。_*3新手任务，玄真宝盒赠送的装备无法分解。");
         break;
      case 9:
         UiManager.getInstance().setStatusText("*5【宝石拆除】说明_*51.*0宝石可以摘除，摘除需要消耗银两，必然成功。_*52.*0摘除后获得宝石物品，装备上孔保留。_*53.*0拆除宝石需要花费1000银两。");
      }

   }

   /**
    * Dispatches replies on the sub-code in the first short; the help-text codes also include 100,
    * which no request in this class sends.
    */
   @Override
   public final void onPacket(PacketHelper packet) {
      switch(packet.getShortAt(0)) {
      case 73:
      case 95:
      case 96:
      case 98:
      case 100:
      case 140:
      case 142:
         this.infoPanel.clear();
         // Caching the text here makes every later prepareScroll reuse it instead of sending
         // another request.
         this.infoText = packet.getStringAt(1).toString();
         this.infoPanel.setText(this.infoText);
         break;
      case 94:
         if (packet.getByteAt(1) == 0) {
            this.materialSlot.reset();
            this.materialItem = null;
         }
         break;
      // Byte 0 empties both slots. Byte 1 asks for the decompose details of the item by sending
      // sub-code 141 and shows the loading screen.
      case 132:
         if (packet.getByteAt(1) == 0) {
            this.materialSlot.reset();
            this.equipSlot.reset();
            this.selectedItem = null;
            this.materialItem = null;
         } else if (packet.getByteAt(1) == 1) {
            PacketHelper.sendPacket(1009, (short) 141, this.equipSlot.getValue());
            GameScreen.beginLoading(true, false);
         }
         break;
      // These texts are not cached, so the next prepareScroll shows the cached mode text again.
      case 141:
      case 143:
         this.infoPanel.clear();
         this.infoPanel.setText(packet.getStringAt(1).toString());
      }

   }

   /**
    * Validates the quantity typed into the mode 8 input window, allowing at most one per ten in
    * the stack: with 35 in the stack, 35 / 10 = 3, so 1 to 3 are sent as sub-code 131 and anything
    * else shows an error panel.
    */
   @Override
   public final boolean onDialogInput(int actionId, String text) {
      if (this.equipSlot.getValue() != 0) {
         int n = Integer.parseInt(text);
         int totalCount = this.findMatchingGroupCount();
         if (n > 0 && totalCount / 10 >= n) {
            if (8 == actionId) {
               PacketHelper.sendPacket(1009, (short) 131, this.equipSlot.getValue(), n);
            }
         } else {
            UiManager.getInstance().createTextPanel("请您输入有效数量！");
         }
      }

      return true;
   }

   /**
    * Called with the item picked from a list panel, and puts it into whichever slot has focus;
    * usable items are stored through an Equipment cast.
    */
   @Override
   public final boolean canUseItem(Item item) {
      if (324006 == this.getFocusId()) {
         if (item.isUsable()) {
            this.selectedItem = (Equipment)item;
         } else {
            this.selectedItem = item;
         }

         this.equipSlot.setItem(item);
         if (this.menuCount == 3 && !this.visibleBottom()) {
            this.selectedSocket = null;
         }
      } else if (324012 == this.getFocusId()) {
         this.materialItem = item;
         this.materialSlot.setItem(item);
      }

      // Sends preview requests once the mode has what it needs: in mode 3 only after both slots
      // are filled, and in modes 7 and 8 after every pick.
      if (this.menuCount == 3 && this.selectedItem != null && this.materialItem != null) {
         PacketHelper.sendPacket(1009, (short) 94, this.equipSlot.getValue(), this.materialSlot.getValue());
         GameScreen.beginLoading(false, true);
      } else if (this.menuCount == 7) {
         PacketHelper.sendPacket(1009, (short) 132, this.equipSlot.getValue());
         GameScreen.beginLoading(true, false);
      } else if (this.menuCount == 8) {
         PacketHelper.sendPacket(1009, (short) 143, this.equipSlot.getValue());
         GameScreen.beginLoading(true, false);
      }

      // The frames are reset first, so sockets with no value keep the empty frame while
      // topFocusCtrl draws the rest.
      this.normalizeSelection();
      this.topFocusCtrl();
      return true;
   }

   @Override
   public final void refreshView() {
      boolean inBag = false;
      Item selectedItem = this.selectedItem;
      Vector itemBook;
      int i;
      // The selection is kept only if an equipment item with the same slotX still exists in the
      // bag or among the equipped items, and then it is that item, which holds the sockets as they
      // are now; otherwise both slots are cleared.
      if (selectedItem != null) {
         itemBook = ItemBook.getBag();
         i = itemBook.size();

         for(int j = 0; j < i; ++j) {
            Item item = (Item)itemBook.elementAt(j);
            if (item.isUsable() && selectedItem.slotX == item.slotX) {
               this.selectedItem = item;
               inBag = true;
               break;
            }
         }

         if (!inBag) {
            itemBook = ItemBook.getEquipped();
            i = itemBook.size();

            for(int n = 0; n < i; ++n) {
               Item itemE = (Item)itemBook.elementAt(n);
               if (itemE.isUsable() && selectedItem.slotX == itemE.slotX) {
                  this.selectedItem = itemE;
                  inBag = true;
                  break;
               }
            }
         }
      }

      // When the chosen item could not be found again, both slots are emptied, so the socket
      // drawing and the mode 3 highlight start from nothing.
      if (!inBag) {
         this.scrollBarHeight();
      }

      this.topFocusCtrl();
      this.prepareScroll();
      if (this.getStyle() == 3 && !this.visibleBottom()) {
         this.selectedSocket = null;
      }

   }

   /**
    * Draws the animation after the base controls so that it sits on top of the highlighted socket.
    */
   @Override
   public final void paint(Graphics g, int cx, int cy) {
      super.paint(g, cx, cy);
      if (this.getStyle() == 3 && this.selectedSocket != null && this.elementImage != null) {
         this.elementImage.drawAndAdvance(this.selectedSocket.getCenterX(), this.selectedSocket.getCenterY(), g);
      }

   }

   /**
    * Handles taps on the item slot, the action button and the material slot, and in mode 9 also on
    * the five socket labels.
    */
   @Override
   protected final void onEvent(UiComponent component) {
      switch(component.groupId) {
      case 324006:
         if (this.equipSlot.getValue() == 0) {
            this.openCandidateList();
         } else {
            UiManager.getInstance().showTipPanelDefault(new String[]{"更换", "查看", "卸下"}, this);
         }
         break;
      case 324010:
         if (this.equipSlot.getValue() == 0) {
            UiManager.getInstance().createTextPanel("请先放入物品");
         } else if (this.menuCount == 7) {
            // The window's action id 7 makes onDialogResult send the decompose request, sub-code
            // 130.
            StringBuffer content = (new StringBuffer("您确定要对")).append(this.selectedItem.getTitle()).append("*0").append("进行").append("分解").append("？");
            UiManager.getInstance().createWindow(content.toString(), 7, this);
         } else if (this.menuCount == 8) {
            // A stack count of 0 ends the action without any message, while a count of 1 shows a
            // message that there is not enough.
            StringBuffer content = new StringBuffer("包袱中");
            int matchingCount = this.findMatchingGroupCount();
            if (matchingCount <= 0) {
               return;
            }

            if (matchingCount < 2) {
               UiManager.getInstance().createTextPanel("材料至少要有两个,当前这捆数量不足");
               return;
            }

            // For example, a count of 5 gives a probability of 50 and 1 item, and a count of 25
            // gives a probability of 100 and 25 / 10 = 2 items.
            int probability = matchingCount >= 10 ? 100 : matchingCount * 10;
            int combinedCount = matchingCount / 10 == 0 ? 1 : matchingCount / 10;
            content.append(this.selectedItem.getTitle());
            content.append("可合成");
            content.append(combinedCount);
            content.append("个");
            content.append("上级材料,");
            content.append("概率为");
            content.append(probability);
            content.append("%");
            // Above 20, an input window starts at combinedCount and onDialogInput sends the
            // quantity typed; otherwise the confirmation window leads onDialogResult to send a
            // quantity of 1.
            if (matchingCount > 20) {
               UiManager.getInstance().addWindow(content.toString(), 8, this, 3, "输入物品个数", 2, String.valueOf(combinedCount));
            } else {
               UiManager.getInstance().createWindow(content.toString(), 8, this);
            }
         } else {
            // Only checked where the material slot is shown, since modes 7 to 9 hide it.
            if (this.materialSlot.isVisible() && this.materialSlot.getValue() == 0) {
               UiManager.getInstance().createTextPanel("请放入材料");
               return;
            }

            StringBuffer content = new StringBuffer("您确定要对");
            if (this.menuCount == 1) {
               content = content.append(this.selectedItem.getTitle()).append("*0").append("进行").append("开孔").append("？");
               UiManager.getInstance().createWindow(content.toString(), 1, this);
            } else if (this.menuCount == 2) {
               if (!Item.isValidCode(this.selectedItem.slotY) || !((Equipment)this.selectedItem).hasTraining()) {
                  UiManager.getInstance().createTextPanel("只有存在两个孔及以上时才能进行洗孔");
                  return;
               }

               // For example, a material slotY of 322251002 leaves 2, and the prompt names hole 3.
               int socketIndex = this.materialItem.slotY % 322251000;
               content = content.append(this.selectedItem.getTitle()).append("*0").append("进行").append("洗孔").append("？").append("洗孔石对应").append("*2").append("第").append(socketIndex + 1).append("孔");
               UiManager.getInstance().createWindow(content.toString(), 2, this);
            } else if (this.menuCount == 3) {
               content = content.append(this.selectedItem.getTitle()).append("*0").append("进行").append("镶嵌").append("？");
               UiManager.getInstance().createWindow(content.toString(), 3, this);
            }
         }
         break;
      case 324012:
         if (this.equipSlot.getValue() == 0) {
            UiManager.getInstance().createTextPanel("请先放入物品");
         } else if (this.materialSlot.getValue() == 0) {
            this.openCandidatesForMode();
         } else {
            UiManager.getInstance().showTipPanelDefault(new String[]{"更换", "查看", "卸下"}, this);
         }
      }

      // socket ids 324001..324005 map to socket indexes 0..4
      if (this.menuCount == 9 && component.groupId >= 324001 && component.groupId <= 324005) {
         // Cleared first, so that tapping a socket that holds no gem leaves no stale index for
         // onMenuSelect.
         this.pendingSocketIndex = -1;
         if (this.selectedItem != null) {
            byte socketIndex = (byte)(component.groupId % 10 - 1);
            Equipment equipment = null;
            if (this.selectedItem != null && Item.isValidCode(this.selectedItem.slotY)) {
               equipment = (Equipment)this.selectedItem;
            }

            if (equipment != null && equipment.getSocket(socketIndex) >= 20) {
               this.pendingSocketIndex = socketIndex;
               UiManager.getInstance().showTipPanelDefault(new String[]{"拆除", "查看"}, this);
            }
         }
      }

   }

   /**
    * Acts on the choice made in a tip menu, using the focused control to tell which slot or socket
    * the menu belongs to; it always returns true.
    */
   @Override
   public final boolean onMenuSelect(String selection) {
      int focusId = this.getFocusId();
      if (focusId == 324006) {
         if (selection.equals("查看")) {
            int id = this.equipSlot.getValue();
            if (id != 0) {
               ServerPacketHandler.sendSelectUnit(id);
            }
         } else if (selection.equals("卸下")) {
            this.scrollBarHeight();
            this.prepareScroll();
         } else if (selection.equals("更换")) {
            this.openCandidateList();
         }
      } else if (focusId == 324012) {
         if (selection.equals("查看")) {
            int id = this.materialSlot.getValue();
            if (id != 0) {
               ServerPacketHandler.sendSelectUnit(id);
            }
         } else if (selection.equals("卸下")) {
            this.materialSlot.reset();
            this.materialItem = null;
            this.prepareScroll();
         } else if (selection.equals("更换")) {
            this.openCandidatesForMode();
         }
      } else if (focusId >= 324001 && focusId <= 324005 && this.menuCount == 9) {
         if (this.selectedItem == null) {
            UiManager.getInstance().createTextPanel("请先放入物品");
         } else if (-1 == this.pendingSocketIndex) {
            UiManager.getInstance().createTextPanel("该孔没有镶嵌的宝石");
         } else if (selection.equals("查看")) {
            PacketHelper.sendPacket(1009, (short) 108, this.selectedItem.slotX, this.pendingSocketIndex);
         } else if (selection.equals("拆除")) {
            // The pending index is copied before it is cleared, so the confirmation still knows
            // which socket to remove.
            this.pendingOperationSocket = this.pendingSocketIndex;
            StringBuffer content = (new StringBuffer()).append("您确定要对").append(this.selectedItem.getTitle()).append("*0").append("第").append(this.pendingSocketIndex + 1).append("个孔上的宝石进行拆除?");
            UiManager.getInstance().createWindow(content.toString(), 9, this);
            this.pendingSocketIndex = -1;
         }
      }

      return true;
   }

   /**
    * Finds the slots and the info panel that every other method uses, so it has to run before any
    * of them; it then focuses the item slot and shows the input popup.
    */
   @Override
   protected final void onInit() {
      this.equipSlot = (UiLabel)this.findCtrl(324006);
      this.equipSlot.setIcon(this.slotFrame);
      this.materialSlot = (UiLabel)this.findCtrl(324012);
      this.materialSlot.setIcon(this.slotFrame);
      this.infoPanel = (ItemList)this.findCtrl(324007);
      this.infoPanel.addStyle(10);
      this.infoPanel.initTimers();
      this.normalizeSelection();
      this.setFocusById(324006);
      this.showInputPopup();
   }

   /**
    * Sends the confirmed request for the window's action id, but only while every visible slot is
    * filled.
    */
   @Override
   public final void onDialogResult(int actionId) {
      if (this.equipSlot.isVisible() && this.equipSlot.getValue() == 0 || this.materialSlot.isVisible() && this.materialSlot.getValue() == 0) {
         return;
      }

      switch(actionId) {
      case 1:
         PacketHelper.sendPacket(1009, (short) 90, this.equipSlot.getValue(), this.materialSlot.getValue());
         break;
      case 2:
         PacketHelper.sendPacket(1009, (short) 91, this.equipSlot.getValue(), this.materialSlot.getValue());
         break;
      case 3:
         PacketHelper.sendPacket(1009, (short) 93, this.equipSlot.getValue(), this.materialSlot.getValue());
         break;
      case 7:
         PacketHelper.sendPacket(1009, (short) 130, this.equipSlot.getValue());
         break;
      case 8:
         PacketHelper.sendPacket(1009, (short) 131, this.equipSlot.getValue(), 1);
         break;
      case 9:
         if (this.pendingOperationSocket >= 0) {
            PacketHelper.sendPacket(1009, (short) 72, this.selectedItem.slotX, this.pendingOperationSocket);
         }
      }

      // A visible material slot is emptied after any confirmation, so the next action needs a
      // fresh material.
      if (this.materialSlot.isVisible()) {
         this.materialSlot.reset();
         this.materialItem = null;
      }

   }

   /**
    * In mode 3, focusing socket 324003 gives 324003 % 324001 = 2, which selects the third entry of
    * elementNames as the tip; any other control clears the tips.
    */
   @Override
   protected final void onCtrlFocus(UiComponent component) {
      if (this.getStyle() == 3) {
         int focusId = this.getFocusId();
         if (324001 <= focusId && focusId <= 324005) {
            this.setTips(new String[]{this.elementNames[focusId % 324001]});
         } else {
            this.setTips((String[])null);
         }
      }

   }

   /**
    * Starts a mode: the base class is called first, then the title is set, the slots the mode does
    * not use are hidden, and the first help-text request is sent; mode 9 also hides the action
    * button, because removal runs from the socket menus.
    */
   @Override
   public final void setScrollIndex(int selectedItem) {
      super.setScrollIndex(selectedItem);
      switch(selectedItem) {
      case 1:
         this.setTitle("装备开孔");
         PacketHelper.sendPacket(1009, (short) 95);
         break;
      case 2:
         this.setTitle(new StringBuffer("装备").append("洗孔").toString());
         PacketHelper.sendPacket(1009, (short) 96);
         break;
      case 3:
         this.setTitle("装备镶嵌");
         PacketHelper.sendPacket(1009, (short) 98);
         break;
      case 7:
         this.setTitle("装备分解");
         this.materialSlot.setVisible(false);
         PacketHelper.sendPacket(1009, (short) 140);
         break;
      case 8:
         this.setTitle("材料合成");
         this.materialSlot.setVisible(false);
         PacketHelper.sendPacket(1009, (short) 142);
         break;
      case 9:
         this.findCtrl(324010).setVisible(false);
         this.materialSlot.setVisible(false);
         this.setTitle("宝石拆除");
         PacketHelper.sendPacket(1009, (short) 73);
      }

   }
}
