/*
 * Shows the current team's members and the actions open to the player's role. refreshView rebuilds
 * the list from TeamManager.members. It then resizes the lists and shows, hides or relabels the
 * six buttons, depending on whether the player leads the team or is an ordinary member. Button
 * clicks and member-menu choices either send packet 1023 with a sub-code or open a confirmation
 * window whose code comes back through onDialogResult. onInit must run first: it looks up every
 * control, saves the base list heights and calls refreshView.
 */
package pmsj.work.ui2;

import app.net.CommonUtil;
import app.net.Value;
import game.work.main.PacketHelper;
import game.work.main.GameCore;
import game.work.main.ServerPacketHandler;
import game.work.skill.Hero;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PlayerActor;
import game.work.skill.TeamManager;
import game.work.skill.PetRegistry;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;
import java.util.Vector;

public final class TeamMemberPanel2 extends CtrlContainer {
   private final int ID_PANEL = 92001;
   private final int ID_HEADER = 92002;
   private final int ID_MEMBERS = 92003;
   private final int ID_INVITE = 92004;
   private final int ID_APPLY_LIST = 92005;
   private final int ID_AUTO_INVITE = 92006;
   private final int ID_LEAVE = 92007;
   private final int ID_REJECT = 92008;
   private final int ID_DISBAND = 92009;
   private ItemList memberListView;
   private ItemList headerList;
   private ItemList memberList;
   private UiLabel inviteButton;
   private UiLabel applyButton;
   private UiLabel autoInviteButton;
   private UiLabel leaveButton;
   private UiLabel rejectButton;
   private UiLabel disbandButton;
   /**
    * Heights of memberListView and memberList as first laid out, saved in onInit. refreshView
    * always sizes the lists from these base values, so repeated refreshes do not add up.
    */
   private int topListY;
   private int bottomListY;
   private Sprite buttonSprite = null;
   private Sprite buttonPressedSprite = null;
   /**
    * Column ratios of headerList.width: 2/11, 6/11 and 9/11. With a width of 220 they give 40, 120
    * and 180 for the name, sect and level columns.
    */
   private double nameWidthRatio = 0.18181818181818182D;
   private double sectWidthRatio = 0.5454545454545454D;
   private double levelWidthRatio = 0.8181818181818182D;
   private Vector memberRows;
   private StringBuffer textBuffer;
   /**
    * Same rank window as in TeamListPanel: ranks 1..5 are kept and rank 5 is highlighted.
    */
   private byte maxRank;
   private final byte rankLeader;
   private final byte rankDeputy;
   /**
    * These hold 10 and 14, the window codes that onEvent passes to createWindow and that
    * onDialogResult handles for disband and leave.
    */
   private final byte dialogDisbandCode;
   private final byte dialogLeaveCode;

   public TeamMemberPanel2() {
      this.memberRows = new Vector();
      this.textBuffer = new StringBuffer();
      this.maxRank = 5;
      this.rankLeader = 1;
      this.rankDeputy = 2;
      this.dialogDisbandCode = 10;
      this.dialogLeaveCode = 14;
   }

   // Returns the row of the selected member, or null if the selection is past the member list.
   private Value[] selectedMember() {
      int idx = this.memberList.getSelected();
      return idx >= TeamManager.members.size()?null:(Value[])TeamManager.members.elementAt(idx);
   }

   @Override
   public final void onPacket(PacketHelper packet) {
      // The list is cleared before the row is added, so memberList shows at most the row from the
      // latest packet. A rank outside 1..5 leaves it empty.
      this.memberList.clear();
      Value[] fields = CommonUtil.getItemRange(5, 1, packet);
      int rank = fields[4].intValue();
      if(rank <= this.maxRank && rank > 0) {
         byte color = rank == this.maxRank?GameConstants.highlightColor:GameConstants.colorNormal;
         this.memberList.addTextRow(fields[1].toString());
         this.memberList.appendLabel(Hero.sectNameOf(fields[3].intValue()), this.width / 3);
         this.textBuffer.setLength(0);
         this.textBuffer.append(fields[2]);
         this.textBuffer.append("/*");
         this.textBuffer.append(color);
         this.textBuffer.append(rank);
         this.memberList.appendToLast(this.textBuffer.toString());
         this.memberRows.addElement(fields);
      }
   }

   @Override
   public final boolean canUseItem(Item item) {
      Value[] member = this.selectedMember();
      // selectedMember can return null, so the packet is sent only when a member is selected.
      if(member != null) {
         // Packet 1009 with sub-code 81 carries the item's slotX and the member id from field 1.
         // The method returns false whether or not a packet was sent.
         PacketHelper.sendPacket(1009, (short)81, item.slotX, member[1].intValue());
      }
      return false;
   }

   @Override
   public final void refreshView() {
      this.memberList.clear();

      int size;
      int index;
      // Each row starts with a status text. Row 0 is always labelled leader; later rows are
      // labelled away when bit 0 of field 8 is set and following otherwise. Fields 0, 4 and 5 fill
      // the name, sect and level columns.
      for(size = TeamManager.members.size(), index = 0; index < size; ++index) {
         Value[] member = (Value[])TeamManager.members.elementAt(index);
         if(index == 0) {
            this.memberList.addTextRow("队长");
         } else if((member[8].intValue() & 1) != 0) {
            this.memberList.addTextRow("暂离");
         } else {
            this.memberList.addTextRow("跟随");
         }

         this.memberList.appendLabel(member[0].toString(), (int)((double)this.headerList.width * this.nameWidthRatio));
         this.memberList.appendLabel(Hero.sectNameOf(member[4].intValue()), (int)((double)this.headerList.width * this.sectWidthRatio));
         this.memberList.appendLabel(member[5].toString(), (int)((double)this.headerList.width * this.levelWidthRatio));
      }

      // A leader gets the base heights and all six buttons, labelled with keyHints 1 to 6.
      if(PlayerActor.getInstance().isTeamLeader()) {
         this.memberListView.setHeight(this.topListY);
         this.memberList.setHeight(this.bottomListY);
         this.inviteButton.setVisible(true);
         this.applyButton.setVisible(true);
         this.autoInviteButton.setVisible(true);
         this.disbandButton.setVisible(true);
         this.inviteButton.setLabel(GameConstants.keyHints[1] + "邀请加入", 1, 3);
         this.applyButton.setLabel(GameConstants.keyHints[2] + "申请列表", 1, 3);
         this.autoInviteButton.setLabel(GameConstants.keyHints[3] + "自动邀请", 1, 3);
         this.leaveButton.setLabel(GameConstants.keyHints[4] + "离开队伍", 1, 3);
         this.rejectButton.setLabel(GameConstants.keyHints[5] + "拒绝申请", 1, 3);
         this.disbandButton.setLabel(GameConstants.keyHints[6] + "解散队伍", 1, 3);
      } else if(PetRegistry.ItemText.isTeamMember()) {
         this.memberListView.setHeight(this.topListY + this.inviteButton.height);
         this.memberList.setHeight(this.bottomListY + this.inviteButton.height);
         this.inviteButton.setVisible(false);
         this.applyButton.setVisible(false);
         this.autoInviteButton.setVisible(false);
         if(PetRegistry.ItemText.isFollowing()) {
            this.leaveButton.setLabel(GameConstants.keyHints[1] + "暂离队伍", 1, 3);
         } else {
            this.leaveButton.setLabel(GameConstants.keyHints[1] + "归队", 1, 3);
         }

         this.rejectButton.setLabel(GameConstants.keyHints[2] + "离开队伍", 1, 3);
         this.disbandButton.setVisible(false);
      }

   }

   @Override
   protected final void onEvent(UiComponent component) {
      boolean enabled;
      switch(component.groupId) {
      case 92003:
         // Opens the member menu only for a row within TeamManager.members whose id in field 1
         // differs from the player's own. A leader's menu adds kick, promote and summon to the
         // five shared options.
         int selected = this.memberList.getSelected();
         if(selected < TeamManager.members.size()) {
            Value[] member = (Value[])TeamManager.members.elementAt(selected);
            if(member != null && member[1].intValue() != PlayerActor.getInstance().getTypeId()) {
               String[] options;
               if(PlayerActor.getInstance().isTeamLeader()) {
                  options = new String[]{"踢出队伍", "升为队长", "查看资料", "私        聊", "加为好友", "请求交易", "赠送物品", "召集队员"};
               } else {
                  options = new String[]{"查看资料", "私        聊", "加为好友", "请求交易", "赠送物品"};
               }

               UiManager.getInstance().showTipPanelDefault(options, this);
               return;
            }
         }

         return;
      case 92004:
         UiManager.getInstance().setCounterValue(1);
         return;
      case 92005:
         UiManager.getInstance().getPanel(81);
         return;
      case 92006:
         // Auto invite only flips the local TeamManager.busy flag and shows a notice; no packet is
         // sent here.
         TeamManager.busy = !TeamManager.busy;
         UiManager.getInstance().createTextPanelWithLimit(TeamManager.busy?"您已开启了队伍的自动邀请功能！":"您已关闭了队伍的自动邀请功能！", 1000);
         return;
      case 92007:
         // A leader with other members must confirm through window 14, while a leader alone goes
         // straight to requestTeamList. A member sends sub-code 18 while following and 17
         // otherwise, matching the step-away and return labels set in refreshView.
         if(PlayerActor.getInstance().isTeamLeader()) {
            if(PlayerActor.getInstance().isTeamLeader() && TeamManager.members.size() > 1) {
               UiManager.getInstance().createWindow("是否确认离开队伍？", 14, this);
               return;
            }

            TeamManager.requestTeamList();
            return;
         } else {
            if(PetRegistry.ItemText.isTeamMember()) {
               if(PetRegistry.ItemText.isFollowing()) {
                  PacketHelper.sendPacket(1023, (short)18);
                  return;
               }

               PacketHelper.sendPacket(1023, (short)17);
               return;
            }

            return;
         }
      case 92008:
         // For a leader this toggles pendingAction and sends sub-code 13 when turning it on and 14
         // when turning it off. For a member the button carries the leave-team label and calls
         // requestTeamList.
         if(PlayerActor.getInstance().isTeamLeader()) {
            if(!TeamManager.pendingAction) {
               enabled = true;
            } else {
               enabled = false;
            }

            TeamManager.pendingAction = enabled;
            PacketHelper.sendPacket(1023, enabled?(short)13:(short)14, PetRegistry.ItemText.getTypeId());
            UiManager.getInstance().createTextPanelWithLimit(TeamManager.pendingAction?"您已开启了队伍的拒组功能":"您已关闭了队伍的拒组功能", 2000);
            return;
         }

         if(PetRegistry.ItemText.isTeamMember()) {
            TeamManager.requestTeamList();
            return;
         }

         return;
      case 92009:
         if(PlayerActor.getInstance().isTeamLeader()) {
            // Only a leader reaches the disband confirmation, which returns code 10 to
            // onDialogResult.
            UiManager.getInstance().createWindow("是否确认解散队伍？", 10, this);
            return;
         }

         return;
      default:
      }
   }

   @Override
   public final boolean onMenuSelect(String choice) {
      Value[] member = this.selectedMember();
      if(member != null) {
         int memberId = TeamManager.getMemberId(member);
         // This check uses getMemberId and ItemText's type id rather than field 1. Choices made on
         // the player's own row do nothing.
         if(memberId != PetRegistry.ItemText.getTypeId()) {
            StringBuffer buffer;
            // Kick and promote only open confirmation windows with codes 1 and 2; their packets
            // are sent in onDialogResult.
            if(choice.equals("踢出队伍")) {
               buffer = new StringBuffer("您确定将    ");
               buffer.append(member[0].toString()).append("    开除出队伍？");
               UiManager.getInstance().createWindow(buffer.toString(), 1, this);
            } else if(choice.equals("升为队长")) {
               buffer = new StringBuffer("您确定提升    ");
               buffer.append(member[0].toString()).append("    为新的队长吗？");
               UiManager.getInstance().createWindow(buffer.toString(), 2, this);
            } else if(choice.equals("查看资料")) {
               ServerPacketHandler.showPlayerInfo(memberId);
            } else if(choice.equals("私        聊")) {
               ((ChatWindow)UiManager.getInstance().getPanel(21)).openPrivateChat(member[0].toString());
            } else if(choice.equals("加为好友")) {
               if(memberId != PetRegistry.ItemText.getTypeId()) {
                  GameCore.addFriend(memberId, member[0].toString());
               }
            } else if(choice.equals("请求交易")) {
               PacketHelper.sendPacket(1056, (byte)1, memberId);
            } else if(choice.equals("赠送物品")) {
               UiManager.openGiftMenu(ItemBook.getBag(), member[0].toString(), this);
            } else if(choice.equals("召集队员")) {
               // Summon sends sub-code 19 only for a member that isMemberActive reports as not
               // active. Otherwise a notice says the member has not stepped away.
               if(TeamManager.isMemberActive(memberId)) {
                  UiManager.getInstance().createTextPanel("当前队员并未暂离队伍！");
               } else {
                  PacketHelper.sendPacket(1023, (short)19, memberId);
               }
            }
         }
      }

      return true;
   }

   @Override
   protected final void onInit() {
      // Sprites are created on the first init only and are reused if the panel is initialised
      // again.
      if(this.buttonSprite == null) {
         this.buttonSprite = new Sprite(1341328, 0);
      }

      if(this.buttonPressedSprite == null) {
         this.buttonPressedSprite = new Sprite(1341028, 0);
      }

      this.memberListView = (ItemList)this.findCtrl(92001);
      this.memberListView.addStyle(1024);
      // The base heights must be read here, before refreshView resizes the lists.
      this.topListY = this.memberListView.height;
      this.headerList = (ItemList)this.findCtrl(92002);
      this.headerList.setCaps(new Sprite(2061229, 0), new Sprite(2061029, 0));
      this.headerList.setSpacing(3);
      this.headerList.addTextRow("状态");
      this.headerList.appendLabel("名称", (int)((double)this.headerList.width * this.nameWidthRatio));
      this.headerList.appendLabel("门派", (int)((double)this.headerList.width * this.sectWidthRatio));
      this.headerList.appendLabel("等级", (int)((double)this.headerList.width * this.levelWidthRatio));
      this.memberList = (ItemList)this.findCtrl(92003);
      this.memberList.addStyle(3);
      this.bottomListY = this.memberList.height;
      this.inviteButton = (UiLabel)this.findCtrl(92004);
      this.inviteButton.setSprites(this.buttonSprite, this.buttonPressedSprite);
      this.applyButton = (UiLabel)this.findCtrl(92005);
      this.applyButton.setSprites(this.buttonSprite, this.buttonPressedSprite);
      this.autoInviteButton = (UiLabel)this.findCtrl(92006);
      this.autoInviteButton.setSprites(this.buttonSprite, this.buttonPressedSprite);
      this.leaveButton = (UiLabel)this.findCtrl(92007);
      this.leaveButton.setSprites(this.buttonSprite, this.buttonPressedSprite);
      this.rejectButton = (UiLabel)this.findCtrl(92008);
      this.rejectButton.setSprites(this.buttonSprite, this.buttonPressedSprite);
      this.disbandButton = (UiLabel)this.findCtrl(92009);
      this.disbandButton.setSprites(this.buttonSprite, this.buttonPressedSprite);
      // refreshView runs only after every control has been looked up, because it touches all of
      // them.
      this.refreshView();
      this.setTitle("成员列表");
   }

   @Override
   public final void onDialogResult(int command) {
      Value[] member;
      // Codes come from this panel's createWindow calls: 1 kick, 2 promote, 10 disband, 14 leave.
      // Every other code is ignored.
      switch(command) {
      case 1:
         // The member is read again from the current selection when the dialog is confirmed. With
         // no valid selection, no packet is sent.
         member = this.selectedMember();
         if(member != null) {
            PacketHelper.sendPacket(1023, (short)12, TeamManager.getMemberId(member));
         }
         break;
      case 2:
         member = this.selectedMember();
         if(member != null) {
            PacketHelper.sendPacket(1023, (short)20, TeamManager.getMemberId(member));
         }

         // Promote and disband also close this panel and panels 380, 381 and 382, while a kick
         // leaves the panel open.
         this.closeCurrent();
         UiManager.getInstance().closePanel(380);
         UiManager.getInstance().closePanel(381);
         UiManager.getInstance().closePanel(382);
         return;
      case 10:
         PacketHelper.sendPacket(1023, (short)11, PlayerActor.getInstance().getTypeId());
         this.closeCurrent();
         UiManager.getInstance().closePanel(380);
         UiManager.getInstance().closePanel(381);
         UiManager.getInstance().closePanel(382);
         return;
      case 14:
         // A confirmed leave only calls requestTeamList; no 1023 packet is sent from here.
         TeamManager.requestTeamList();
         return;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 11:
      case 12:
      case 13:
      default:
      }
   }
}
