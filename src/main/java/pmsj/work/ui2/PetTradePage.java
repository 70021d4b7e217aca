/*
 * Lets the player pick an item or pet category to browse consignments. setScrollIndex with 2809 or
 * 2810 sends the matching category request. onPacket fills typeIds, typeNames and, for item lists,
 * typeFlags from the reply and shows each name in typeGrid. onEvent then opens panel 73 as a
 * ConsignmentWindow positioned for the chosen category, or, for flagged item categories, sends a
 * further request. onEvent picks items or pets by menuCount, while the request is picked by the
 * index given to setScrollIndex.
 */
package pmsj.work.ui2;

import game.work.main.PacketHelper;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class PetTradePage extends CtrlContainer {
   private GridWidget typeGrid;
   private int[] typeIds;
   private String[] typeNames;
   private byte[] typeFlags;
   private final int allButtonId;
   private final int gridId;
   private final int hintLabelId;
   private final byte codeZero;
   private final byte codeZeroAlt;
   private final byte codeOne;
   private final byte codeTwo;
   private final byte codeThree;
   private final byte codeFour;
   private final byte codeFive;
   private final byte codeSix;
   private final byte codeSeven;
   private final byte codeEight;
   private final byte codeNine;
   private final byte codeTen;
   private final byte codeEleven;
   private final byte codeSixteen;
   private final byte codeSeventeen;
   private final byte codeThirty;
   private final byte codeNinetySeven;
   private final byte codeNinetyEight;
   private final byte codeOneAlt;

   public PetTradePage() {
      this.allButtonId = 71001;
      this.gridId = 71002;
      this.hintLabelId = 71006;
      this.codeZero = 0;
      this.codeZeroAlt = 0;
      this.codeOne = 1;
      this.codeTwo = 2;
      this.codeThree = 3;
      this.codeFour = 4;
      this.codeFive = 5;
      this.codeSix = 6;
      this.codeSeven = 7;
      this.codeEight = 8;
      this.codeNine = 9;
      this.codeTen = 10;
      this.codeEleven = 11;
      this.codeSixteen = 16;
      this.codeSeventeen = 17;
      this.codeThirty = 30;
      this.codeNinetySeven = 97;
      this.codeNinetyEight = 98;
      this.codeOneAlt = 1;
   }

   /**
    * Pet pages use pending code 23 and the raw index as position.
    */
   private static void showPetPage(int index) {
      ConsignmentWindow consignWindow;
      (consignWindow = (ConsignmentWindow)UiManager.getInstance().getPanel(73)).setPending((byte)23, 0, 0);
      consignWindow.setScrollIndex(index);
   }

   /**
    * Item pages use pending code 1 and ten times the index, so type 3 gives 30 and the all button
    * gives 0.
    */
   private static void showItemPage(int index) {
      ConsignmentWindow consignWindow;
      (consignWindow = (ConsignmentWindow)UiManager.getInstance().getPanel(73)).setPending((byte)1, 0, 0);
      consignWindow.setScrollIndex(index * 10);
   }

   @Override
   public final void onPacket(PacketHelper packet) {
      if(this.getStyle() == 2810) {
         this.findCtrl(this.hintLabelId).setText("选择宠物类型：");
      }

      byte count;
      // A zero or negative count shows a message and leaves the previous arrays and grid as they
      // were.
      if((count = packet.getByteAt(1)) <= 0) {
         UiManager.getInstance().createTextPanel("当前无此种类型物品寄售");
      } else {
         this.typeIds = new int[count];
         this.typeNames = new String[count];
         this.typeFlags = new byte[count];
         this.typeGrid.setItemCount(count);
         // Type 3 records are id, name and flag at 2 + 3i; type 22 records are id and name at 2 +
         // 2i and leave typeFlags at zero; other types leave the cells unfilled.
         switch(packet.getByteAt(0)) {
         case 3:
            for(int i = 0; i < count; ++i) {
               this.typeIds[i] = packet.getIntAt(i * 3 + 2);
               this.typeNames[i] = packet.getStringAt(i * 3 + 3);
               this.typeFlags[i] = packet.getByteAt(i * 3 + 4);
               UiLabel label = new UiLabel(this.typeNames[i], GameConstants.PALETTE[9]);
               this.typeGrid.setCell(label, i);
            }
            break;
         case 22:
            for(int i = 0; i < count; ++i) {
               this.typeIds[i] = packet.getIntAt(i * 2 + 2);
               this.typeNames[i] = packet.getStringAt(i * 2 + 3);
               UiLabel label = new UiLabel(this.typeNames[i], GameConstants.PALETTE[9]);
               this.typeGrid.setCell(label, i);
            }
         }
      }

   }

   @Override
   protected final void onEvent(UiComponent component) {
      if(component.groupId == this.allButtonId) {
         if(2809 == super.menuCount) {
            showItemPage(0);
         } else if(2810 == super.menuCount) {
            showPetPage(0);
         }
      } else if(component.groupId == this.gridId) {
         int cursor;
         // Guards against a click before any category packet and a cursor past the loaded
         // categories.
         if(this.typeIds != null && (cursor = this.typeGrid.getCursor()) < this.typeIds.length) {
            if(2809 == super.menuCount) {
               // A flag of 1 titles panel 44 with the category name and sends a request with the
               // id narrowed to a byte instead of opening a page.
               if(this.typeFlags[cursor] == 1) {
                  UiManager.getInstance().getPanel(44).setTitle(this.typeNames[cursor]);
                  PacketHelper.sendPacket(1138, (byte)13, (byte)this.typeIds[cursor]);
               } else {
                  showItemPage(this.typeIds[cursor]);
               }
            } else if(2810 == super.menuCount) {
               showPetPage(this.typeIds[cursor]);
            }
         }
      }

   }

   @Override
   protected final void onInit() {
      this.setTitle("寄售商人");
      this.typeGrid = (GridWidget)this.findCtrl(this.gridId);
      this.typeGrid.addStyle(1032);
   }

   @Override
   public final void setScrollIndex(int index) {
      super.setScrollIndex(index);
      if(index == 2809) {
         PacketHelper.sendPacket(1138, (byte)3);
      } else if(index == 2810) {
         PacketHelper.sendPacket(1138, (byte)22);
      }

   }
}
