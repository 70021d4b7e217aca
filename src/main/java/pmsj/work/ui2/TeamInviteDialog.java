/*
 * Shows an incoming team invitation and sends the player's answer to the server. onPacket fills
 * the three info cells and keeps the team id, which the accept, decline and back paths all send
 * with packet 1023. Decline and back also record the time in TeamManager.teamText. onInit swaps
 * the world screen's soft-key labels, and onBack puts the other pair back.
 */
package pmsj.work.ui2;

import game.work.main.PacketHelper;
import game.work.main.WorldScreen;
import game.work.skill.Hero;
import game.work.skill.TeamManager;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class TeamInviteDialog extends CtrlContainer {
   final int ID_INFO = 83001;
   final int ID_ACCEPT = 83002;
   final int ID_DECLINE = 83003;
   GridWidget infoList;
   private WorldScreen menu = null;
   int selectedTeam;

   @Override
   public final void onPacket(PacketHelper packet) {
      // Packet fields 1 to 4 hold team id, leader name, level and sect; the three display strings
      // fill cells 0 to 2 of infoList in that order.
      int teamId = packet.getIntAt(1);
      String leaderName = packet.getStringAt(2);
      short level = packet.getShortAt(3);
      byte sect = packet.getByteAt(4);
      String[] info = new String[]{leaderName, "Lv" + level, Hero.sectNameOf(sect)};
      this.selectedTeam = teamId;

      for(int i = 0; i < info.length; ++i) {
         this.infoList.setCell(new UiLabel(info[i], GameConstants.PALETTE[0]), i);
      }

   }

   @Override
   protected final void onEvent(UiComponent component) {
      switch(component.groupId) {
      case 83002:
         // Sub-code 3 accepts and sub-code 4 declines. Both carry the team id stored by onPacket,
         // so a click before any packet has arrived sends 0.
         PacketHelper.sendPacket(1023, (short)3, this.selectedTeam);
         this.closeCurrent();
         return;
      case 83003:
         PacketHelper.sendPacket(1023, (short)4, this.selectedTeam);
         // A decline is timestamped per team id in teamText so repeat invites from that
         // team can be recognised.
         TeamManager.teamText.put(this.selectedTeam, new Long(System.currentTimeMillis()));
         this.closeCurrent();
         return;
      default:
         return;
      }
   }

   @Override
   protected final void onInit() {
      this.infoList = (GridWidget)this.findCtrl(83001);
      this.infoList.addStyle(68);
      this.setTitle("组队邀请");
      this.addStyle2(8194);
      this.menu = (WorldScreen)UiManager.getInstance().findByCode(3);
      if(this.menu != null) {
         this.menu.setSoftKeyLabels("操作", "取消");
      }

   }

   @Override
   protected final void onBack() {
      if(this.menu != null) {
         this.menu.setSoftKeyLabels("菜单", "操作");
      }

      // Going back counts as a decline: it sends the same sub-code 4 and stores the same timestamp
      // as the decline button.
      PacketHelper.sendPacket(1023, (short)4, this.selectedTeam);
      TeamManager.teamText.put(this.selectedTeam, new Long(System.currentTimeMillis()));
      this.closeCurrent();
   }
}
