/*
 * Shows the team options for a player and sends the player's choices. onInit adds a help text and
 * four buttons, each bound to a key. onEvent handles the four button ids: create, apply to join,
 * toggle auto join and toggle auto reject. Apply and auto join do nothing while
 * PetRegistry.ItemText.isInTeam() is true.
 */
package pmsj.work.ui2;

import game.work.main.PacketHelper;
import game.work.skill.PetRegistry;
import game.work.skill.TeamManager;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class TeamPanel extends CtrlContainer {
   final int ID_INFO = 91001;
   final int ID_CREATE = 91002;
   final int ID_APPLY = 91003;
   final int ID_AUTO_JOIN = 91004;
   final int ID_AUTO_REJECT = 91005;
   private UiLabel createButton;
   private UiLabel applyButton;
   private UiLabel autoJoinButton;
   private UiLabel autoRejectButton;
   private ItemList teamList;

   @Override
   protected final void onEvent(UiComponent component) {
      switch(component.groupId) {
      case 91002:
         // Create calls TeamManager.requestLeave, closes this panel and then asks UiManager for
         // panel 92.
         TeamManager.requestLeave();
         this.closeCurrent();
         UiManager.getInstance().getPanel(92);
         return;
      case 91003:
         if(!PetRegistry.ItemText.isInTeam()) {
            // Apply sends sub-code 50 with the player's type id, then asks UiManager for panel 93.
            PacketHelper.sendPacket(1023, (short)50, PetRegistry.ItemText.getTypeId());
            UiManager.getInstance().getPanel(93);
            return;
         }
         break;
      case 91004:
         if(!PetRegistry.ItemText.isInTeam()) {
            boolean enabled;
            if(!TeamManager.autoFollow) {
               enabled = true;
            } else {
               enabled = false;
            }

            // The assignment stores the toggled flag before testing it, so TeamManager.autoFollow
            // and the packet sent (15 on, 16 off) always agree.
            if((TeamManager.autoFollow = enabled) != false) {
               UiManager.getInstance().createTextPanelWithLimit("您已开启了队伍的自动加入功能！", 1000);
               PacketHelper.sendPacket(1023, (short)15);
               return;
            }

            UiManager.getInstance().createTextPanelWithLimit("您已关闭了队伍的自动加入功能！", 1000);
            PacketHelper.sendPacket(1023, (short)16);
            return;
         }
         break;
      case 91005:
         // Auto reject only flips TeamManager.autoMode locally and shows a notice. Unlike auto
         // join, it sends no packet and is not blocked by team state.
         TeamManager.autoMode = !TeamManager.autoMode;
         UiManager.getInstance().createTextPanelWithLimit(TeamManager.autoMode?"您已开启了队伍的拒组功能":"您已关闭了队伍的拒组功能", 1000);
         return;
      default:
         return;
      }

   }

   @Override
   protected final void onInit() {
      this.setTitle("队伍");
      this.teamList = (ItemList)this.findCtrl(91001);
      this.teamList.addStyle(2);
      // The help text is added through addIfFits on the list control 91001.
      this.teamList.addIfFits("*91、你目前尚未组队，你可以点击_*3【创建按钮】*9自行创建一个队伍，也可以点击_*3【申请加入】*9按钮加入他人队伍中_*92、点击*3【自动加入】*9可以自动申请附近的队伍加入_*93、点击*3【自动拒绝】*9可以自动拒绝其他队伍对你的邀请");
      this.createButton = (UiLabel)this.findCtrl(91002);
      this.createButton.setLabel(GameConstants.keyHints[1] + "创建队伍", 1, 3);
      // Keys 10 to 13 trigger the create, apply, auto join and auto reject ids in turn, the same
      // order as the keyHints 1 to 4 shown in the labels.
      this.bindKey(10, 91002);
      this.applyButton = (UiLabel)this.findCtrl(91003);
      this.applyButton.setLabel(GameConstants.keyHints[2] + "申请加入", 1, 3);
      this.bindKey(11, 91003);
      this.autoJoinButton = (UiLabel)this.findCtrl(91004);
      this.autoJoinButton.setLabel(GameConstants.keyHints[3] + "自动加入", 1, 3);
      this.bindKey(12, 91004);
      this.autoRejectButton = (UiLabel)this.findCtrl(91005);
      this.autoRejectButton.setLabel(GameConstants.keyHints[4] + "自动拒绝", 1, 3);
      this.bindKey(13, 91005);
   }
}
