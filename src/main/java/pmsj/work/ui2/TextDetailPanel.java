/*
 * Shows a notice assembled from packets. Sub-types 0 and 1 fill five header lines. Sub-type 2 sets
 * the notice id, the pending text and a list of item ids and names, then resets both lists and
 * redraws them. Selecting a body row sends packet 1533 with that item's id. Back first sends the
 * same packet with the notice id while text is pending, and a later back closes the panel.
 */
package pmsj.work.ui2;

import game.work.main.PacketHelper;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;

/**
 * 文本详情面板 - 分块文本显示 + 物品引用链接
 */
public final class TextDetailPanel extends CtrlContainer {
   private int noticeId;
   private String pendingText;
   private ItemList headerList;
   private ItemList bodyList;
   private int[] itemIds;
   private String[] itemNames;
   private final int headerListId = 402002;
   private final int bodyListId = 402008;
   private final int closeId = 402009;
   private String[] lines = new String[5];

   @Override
   public final void onPacket(PacketHelper packet) {
      // Byte 0 selects the sub-type, and the later fields are read by index.
      switch(packet.getByteAt(0)) {
      case 0:
         this.lines[0] = packet.getStringAt(2);
         this.lines[1] = packet.getStringAt(3);
         this.lines[2] = packet.getStringAt(4);
         this.lines[3] = packet.getStringAt(5);
         break;
      case 1:
         this.lines[4] = packet.getStringAt(1);
         break;
      case 2:
         this.noticeId = packet.getIntAt(1);
         this.pendingText = packet.getStringAt(2);
         short count = packet.getShortAt(3);
         this.itemIds = new int[count];
         this.itemNames = new String[count];

         // Pairs follow the count: item i has its id at field 2i+4 and its name at field 2i+5, so
         // the second item uses fields 6 and 7.
         for(int i = 0; i < count; ++i) {
            this.itemIds[i] = packet.getIntAt(i * 2 + 4);
            this.itemNames[i] = packet.getStringAt(i * 2 + 5);
         }

         this.headerList.reset();
         this.bodyList.reset();
         this.refreshView();
      default:
      }
   }

   @Override
   public final void refreshView() {
      // Only non-empty lines are added, indented by four spaces, through addIfFits.
      for(int i = 0; i < this.lines.length; ++i) {
         if(this.lines[i] != null && this.lines[i].length() > 0) {
            this.headerList.addIfFits("    " + this.lines[i]);
         }
      }

      this.headerList.setScrollSpeed(70);
      int i;
      // itemNames is set only by sub-type 2, so that packet must come before any redraw.
      if(this.itemNames.length > 0) {
         for(i = 0; i < this.itemNames.length; ++i) {
            this.bodyList.addTextRow("    " + this.itemNames[i]);
         }
      }

   }

   @Override
   protected final void onEvent(UiComponent component) {
      switch(component.groupId) {
      case 402008:
         int index = this.bodyList.getSelected();
         // Ignores rows beyond the received ids.
         if(index < this.itemIds.length) {
            PacketHelper.sendPacket(1533, (byte)0, this.itemIds[index]);
         }
      default:
      }
   }

   @Override
   protected final void onInit() {
      this.addStyle2(8200);
      ((ItemList)this.findCtrl(402009)).addStyle(256);
      this.headerList = (ItemList)this.findCtrl(402002);
      this.headerList.addStyle(16);
      this.bodyList = (ItemList)this.findCtrl(402008);
   }

   @Override
   protected final void onBack() {
      // The first back with pending text sends the notice id and blanks pendingText, so the next
      // back closes the panel.
      if(this.pendingText != null && this.pendingText.length() > 0) {
         PacketHelper.sendPacket(1533, (byte)0, this.noticeId);
         this.pendingText = "";
      } else {
         this.closeCurrent();
      }
   }
}
