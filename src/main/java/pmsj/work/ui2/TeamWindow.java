/*
 * Shows the player's team as a grid, one row per entry in TeamManager.members, and turns the
 * player's choices into team packets. refreshView builds the rows from each member's Value array.
 * visibleTop maps the grid's current row back to that array, and the kick, promote, trade and
 * recall actions all use it. A tap on a row opens a text menu whose choice comes back through
 * onMenuSelect. The kick, promote and disband choices then ask for confirmation, and
 * onDialogResult acts on the result using the command number passed to createWindow.
 */
package pmsj.work.ui2;

import app.net.Value;
import game.work.main.GameCore;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.Hero;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.TeamManager;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class TeamWindow extends CtrlContainer {

   private GridWidget teamList;
   private UiLabel awayButton;
   private UiLabel applyButton;
   private UiLabel disbandButton;
   private final int listId = 80007;
   private final int applyId = 80009;
   private final int disbandId = 80010;
   private final int leaveId = 80011;
   private final byte roleLeader = 1;
   private final byte roleMember = 2;
   private final byte closeCommand = 10;

   /**
    * Maps the grid's selected row to the member at the same index. Returns null when the row is
    * past the end of the list, for example the single blank row that refreshView keeps when there
    * are no members.
    */
   private Value[] visibleTop() {
      int index = this.teamList.getRow();
      if(index >= TeamManager.members.size()) {
         return null;
      } else {
         return (Value[])(TeamManager.members.elementAt(index));
      }
   }

   /**
    * Closes panels 380, 381 and 382 together after leave, promote or disband actions.
    */
   private static void visibleBottom() {
      UiManager.getInstance().closePanel(380);
      UiManager.getInstance().closePanel(381);
      UiManager.getInstance().closePanel(382);
   }

   @Override
   public final boolean canUseItem(Item item) {
      // With an item and a selected member, sends the item's slotX together with that member's id
      // and returns false. In every other case nothing is sent and the method returns true.
      if(item != null) {
         Value[] member = this.visibleTop();
         if(member == null) {
            return true;
         }
         int memberId = TeamManager.getMemberId(member);
         PacketHelper.sendPacket(1009, (short)81, item.slotX, memberId);
         return false;
      }
      return true;
   }

   @Override
   public final void refreshView() {
      int one = 1;
      UiLabel label;
      int size;
      // The leader never sees the away button. Other members see a label that depends on whether
      // they are following: "暂离队伍" while following, "归队" otherwise.
      if(PlayerActor.getInstance().isTeamLeader()) {
         this.awayButton.setVisible(false);
      } else {
         this.awayButton.setVisible(true);
         if(PlayerActor.getInstance().isFollowing()) {
            this.awayButton.setText("暂离队伍");
         } else {
            this.awayButton.setText("归队");
         }
      }

      this.teamList.clearCells();
      this.teamList.resetCursor();
      if(this.teamList != null) {
         size = TeamManager.members.size();
         // Keeps at least one row so the grid is never sized to zero. For example, with 3 members
         // and 4 columns the grid gets 12 cells; with 0 members it gets 4.
         this.teamList.setItemCount((size != 0?size:one) * this.teamList.getColumnCount());
         int columns = this.teamList.getColumnCount();

         for(int i = 0; i < size; ++i) {
            Value[] arr = (Value[])(TeamManager.members.elementAt(i));
            label = new UiLabel("" + i, GameConstants.PALETTE[0]);
            // Row 0 is always labelled as the leader. For other rows, bit 0 of field 8 chooses
            // between "暂离" (set) and "跟随" (clear).
            if(i == 0) {
               label.setText("队长");
            } else if((arr[8].intValue() & one) != 0) {
               label.setText("暂离");
            } else {
               label.setText("跟随");
            }

            // Each member fills one row: the role in column 0, field 0 as the name, field 4 shown
            // through Hero.sectNameOf, and field 5 as the detail. This assumes the grid has at
            // least 4 columns.
            this.teamList.setCell(label, i * columns);
            UiLabel nameLabel = new UiLabel("", GameConstants.PALETTE[0]);
            nameLabel.setText(arr[0].toString());
            this.teamList.setCell(nameLabel, i * columns + one);
            UiLabel skillLabel = new UiLabel("", GameConstants.PALETTE[0]);
            skillLabel.setText(Hero.sectNameOf(arr[4].intValue()));
            this.teamList.setCell(skillLabel, i * columns + 2);
            UiLabel detailLabel = new UiLabel("", GameConstants.PALETTE[0]);
            detailLabel.setText(arr[5].toString());
            this.teamList.setCell(detailLabel, i * columns + 3);
         }
      }
   }

   @Override
   protected final void onEvent(UiComponent event) {
      switch(event.groupId) {
      case 80007:
         int row = this.teamList.getRow();
         if(row < TeamManager.members.size()) {
            Value[] arr = (Value[])(TeamManager.members.elementAt(row));
            // Skips the menu for the row whose field 1 equals the player's own type id. The leader
            // gets the longer list of actions. These labels must match the strings in onMenuSelect
            // exactly, including the spaces inside the private chat label.
            if(arr != null && arr[1].intValue() != PlayerActor.getInstance().getTypeId()) {
               String[] arr1;
               if(PlayerActor.getInstance().isTeamLeader()) {
                  arr1 = new String[]{"踢出队伍", "升为队长", "查看资料", "私        聊", "加为好友", "请求交易", "赠送物品", "召集队员"};
               } else {
                  arr1 = new String[]{"查看资料", "私        聊", "加为好友", "请求交易", "赠送物品"};
               }

               UiManager.getInstance().showTipPanel(arr1, -1, -1, this, 2, false);
            }
         }
         break;
      case 80009:
         boolean b;
         label57: {
            // Toggles pendingAction: true becomes false and false becomes true.
            if(!TeamManager.pendingAction) {
               b = true;
               break label57;
            }

            b = false;
         }

         TeamManager.pendingAction = b;
         // While pendingAction is true the button reads "允许申请", the confirmation says the refusal
         // feature was switched on, and subcommand 13 is sent. While it is false, the button reads
         // "拒绝申请" and 14 is sent.
         String label = TeamManager.pendingAction?"允许申请":"拒绝申请";
         this.applyButton.setText(label);
         PacketHelper.sendPacket(1023, TeamManager.pendingAction?(short)13:(short)14, PetRegistry.ItemText.getTypeId());
         UiManager.getInstance().createTextPanelWithLimit(TeamManager.pendingAction?"您已开启了队伍的拒组功能":"您已关闭了队伍的拒组功能", 2000);
         break;
      case 80010:
         // Only the leader gets the confirmation dialog. Dialog command 10 is handled in
         // onDialogResult.
         if(PlayerActor.getInstance().isTeamLeader()) {
            UiManager.getInstance().createWindow("是否确认解散队伍？", 10, this);
         }
         break;
      case 80011:
         // A follower sends 18 and any other member sends 17; in both cases the related panels are
         // then closed.
         if(PlayerActor.getInstance().isFollowing()) {
            PacketHelper.sendPacket(1023, (short)18);
         } else {
            PacketHelper.sendPacket(1023, (short)17);
         }

         visibleBottom();
      }

   }

   @Override
   public final boolean onMenuSelect(String choice) {
      Value[] arrs = this.visibleTop();
      if(arrs != null) {
         int memberId = TeamManager.getMemberId(arrs);
         // No action at all is taken for the member whose id equals PetRegistry.ItemText's type
         // id.
         if(memberId == PetRegistry.ItemText.getTypeId()) {
            return true;
         }

         if(choice.equals("踢出队伍")) {
            // Kick and promote only open a confirmation dialog here. The packets are sent from
            // onDialogResult under commands 1 and 2, which re-read the selected row at that time.
            StringBuffer buffer = new StringBuffer("您确定将    ");
            String string = arrs[0].toString();
            buffer.append(string).append("    开除出队伍？");
            UiManager.getInstance().createWindow(buffer.toString(), 1, this);
         } else if(choice.equals("升为队长")) {
            StringBuffer buffer = new StringBuffer("您确定提升    ");
            buffer.append(arrs[0].toString()).append("    为新的队长吗？");
            UiManager.getInstance().createWindow(buffer.toString(), 2, this);
         } else if(choice.equals("查看资料")) {
            ServerPacketHandler.sendOnlineStatus(memberId);
         } else if(choice.equals("私        聊")) {
            ((ChatWindow)(UiManager.getInstance().getPanel(21))).openPrivateChat(arrs[0].toString());
         } else if(choice.equals("加为好友")) {
            if(memberId != PetRegistry.ItemText.getTypeId()) {
               GameCore.addFriend(memberId, arrs[0].toString());
            }
         } else if(choice.equals("请求交易")) {
            PacketHelper.sendPacket(1056, (byte)1, memberId);
         } else if(choice.equals("赠送物品")) {
            UiManager.openGiftMenu(ItemBook.getBag(), arrs[0].toString(), this);
         } else if(choice.equals("召集队员")) {
            // A recall is sent only for a member that TeamManager does not report as active;
            // otherwise a notice is shown.
            if(TeamManager.isMemberActive(memberId)) {
               UiManager.getInstance().createTextPanel("当前队员并未暂离队伍！");
            } else {
               PacketHelper.sendPacket(1023, (short)19, memberId);
            }
         }
      }

      return true;
   }

   @Override
   protected final void onInit() {
      // Controls must be looked up before refreshView runs, because refreshView uses awayButton
      // and teamList.
      this.awayButton = (UiLabel)(this.findCtrl(80011));
      this.applyButton = (UiLabel)(this.findCtrl(80009));
      this.disbandButton = (UiLabel)(this.findCtrl(80010));
      this.teamList = (GridWidget)(this.findCtrl(80007));
      this.teamList.addStyle(4);
      // Non-leaders never see the apply toggle or the disband button. The leader's apply label is
      // set from the current pendingAction value, using the same mapping as the toggle handler.
      if(!PlayerActor.getInstance().isTeamLeader()) {
         this.applyButton.setVisible(false);
         this.disbandButton.setVisible(false);
      } else {
         this.applyButton.setText(TeamManager.pendingAction?"允许申请":"拒绝申请");
      }

      this.setTitle("成员列表");
      this.refreshView();
   }

   @Override
   public final void onDialogResult(int cmd) {
      Value[] arrs;
      switch(cmd) {
      case 1:
         arrs = this.visibleTop();
         if(arrs != null) {
            // Kick: sends subcommand 12 with the selected member's id and starts the loading
            // screen.
            PacketHelper.sendPacket(1023, (short)12, TeamManager.getMemberId(arrs));
            GameScreen.beginLoading(true, false);
         }
         break;
      case 2:
         arrs = this.visibleTop();
         if(arrs != null) {
            // Promote: sends 20 and then closes this window and the related panels, whether or not
            // a row was still selected.
            PacketHelper.sendPacket(1023, (short)20, TeamManager.getMemberId(arrs));
         }

         this.closeCurrent();
         visibleBottom();
         break;
      case 10:
         // Disband: sends 11 with the player's own type id.
         PacketHelper.sendPacket(1023, (short)11, PlayerActor.getInstance().getTypeId());
         this.closeCurrent();
         visibleBottom();
      }

   }
}
