/*
 * Shows guild details from the server and a set of action buttons chosen by the player's group
 * type. onPacket clears both text panels, fills them from packet entries 2 and 4 to 8, and keeps a
 * copy in infoRecords so onCtrlFocus can redraw when the picker cursor returns to 0. onInit loads
 * the buttons and, for group types 200 and 1000, sets which are visible, their labels and
 * positions. onEvent routes button clicks to other panels or dialogs. The edit dialog's text goes
 * out through onDialogInput and the leave confirmation through onDialogResult.
 */
package pmsj.work.ui2;

import app.net.CommonUtil;
import app.net.ShortParam;
import app.net.StringParam;
import app.net.Value;
import game.work.main.PacketHelper;
import game.work.skill.PetRegistry;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class GuildInfoWindow extends CtrlContainer {
   private ListBox logoPicker;
   private ItemList infoPanel;
   private ItemList noticeBox;
   private UiLabel recruitButton;
   private UiLabel memberButton;
   private UiLabel applyButton;
   private UiLabel editButton;
   private int noticeY;
   private int buttonsY;
   private final int idLogo;
   private final int idInfoPanel;
   private final int idNotice;
   private final int idRecruitButton;
   private final int idMemberButton;
   private final int idApplyButton;
   private final int idEditButton;
   private Sprite fundsHigh;
   private Sprite fundsLow;
   /**
    * Indexes into packet.entries; infoRecords is read with each index minus one.
    */
   private byte idxName;
   private byte idxGuildName;
   private byte idxUnused;
   private byte idxLeader;
   private byte idxMemberCount;
   private byte idxFunds;
   private byte idxActivity;
   private byte idxNotice;
   private final byte kindMember;
   private final byte kindOfficer;
   private final byte kindLeader;
   private Value[] infoRecords;
   /**
    * 13/22 of the panel width places the second label on a row, e.g. width 220 gives 130.
    */
   private double ratio;

   public GuildInfoWindow() {
      this.idLogo = 318001;
      this.idInfoPanel = 318002;
      this.idNotice = 318003;
      this.idRecruitButton = 318004;
      this.idMemberButton = 318005;
      this.idApplyButton = 318006;
      this.idEditButton = 318007;
      this.fundsHigh = null;
      this.fundsLow = null;
      this.idxName = 1;
      this.idxGuildName = 2;
      this.idxUnused = 3;
      this.idxLeader = 4;
      this.idxMemberCount = 5;
      this.idxFunds = 6;
      this.idxActivity = 7;
      this.idxNotice = 8;
      this.kindMember = 0;
      this.kindOfficer = 1;
      this.kindLeader = 2;
      this.infoRecords = null;
      this.ratio = 0.5909090909090909D;
   }

   @Override
   public final void onPacket(PacketHelper packet) {
      this.infoPanel.clear();
      this.noticeBox.clear();
      // Kept so onCtrlFocus can redraw without a new packet.
      this.infoRecords = CommonUtil.getItemRange(8, 1, packet);
      this.infoPanel.toggleCenteredText(packet.entries.elementAt(this.idxGuildName).toString());
      this.infoPanel.addTextRow("*9帮主：*0" + packet.entries.elementAt(this.idxLeader).toString());
      // The product is truncated to int before being used as the label's x position.
      this.infoPanel.appendLabel("*9成员数：*0" + packet.entries.elementAt(this.idxMemberCount).toString(), (int)((double)this.infoPanel.width * this.ratio));
      this.infoPanel.addTextRow("*9资金：*0" + packet.entries.elementAt(this.idxFunds).toString());
      this.infoPanel.appendLabel("*9活跃度：*0" + packet.entries.elementAt(this.idxActivity).toString(), (int)((double)this.infoPanel.width * this.ratio));
      // The strength line always shows the constant 10000 rather than a packet value.
      this.infoPanel.addTextRow("*9实力：*010000");
      String notice = packet.entries.elementAt(this.idxNotice).toString();
      // The notice is added only when its string is non-null.
      if (notice != null) {
         this.noticeBox.addIfFits(notice);
      }

   }

   @Override
   public final boolean onDialogInput(int type, String text) {
      // Type 2 matches the input dialog opened for group 1000 in onEvent; the entered text goes
      // out with code 1107, subcode 31.
      if (type == 2) {
         PacketHelper.sendPacket(1107, new ShortParam((short)31), new StringParam(text));
      }

      return true;
   }

   @Override
   protected final void onEvent(UiComponent component) {
      StringBuffer buffer;
      switch(component.groupId) {
      case 318004:
         ((NearbyPlayersPanel)UiManager.getInstance().getPanel(319)).handleKeyEvent(6);
         break;
      case 318005:
         UiManager.getInstance().getPanel(315);
         break;
      case 318006:
         // The panel shown depends on group type: 315 for 200, 316 for 1000, none otherwise.
         if (PetRegistry.ItemText.getGroupType() == 200) {
            UiManager.getInstance().getPanel(315);
         } else if (PetRegistry.ItemText.getGroupType() == 1000) {
            UiManager.getInstance().getPanel(316);
         }
         break;
      case 318007:
         // Group 1000 gets a text input dialog; any other type gets a type 0 confirmation handled
         // by onDialogResult.
         if (PetRegistry.ItemText.getGroupType() == 1000) {
            UiManager.getInstance().addWindow("*3请输入宗旨内容！", 2, this, 30, "请输入宗旨内容！", 0, "");
         } else {
            // The buffer returned from the first call, started from null, receives the remaining
            // parts.
            buffer = CommonUtil.appendString((StringBuffer)null, "您确定要");
            CommonUtil.appendString(buffer, "脱离帮派");
            CommonUtil.appendString(buffer, "?");
            UiManager.getInstance().createWindow(buffer.toString(), 0, this);
         }
         break;
      }

   }

   @Override
   protected final void onInit() {
      this.setTitle("帮派");
      // The two sprites are created only once and shared by all four buttons across later onInit
      // calls.
      if (this.fundsHigh == null) {
         this.fundsHigh = new Sprite(1341328, 0);
      }

      if (this.fundsLow == null) {
         this.fundsLow = new Sprite(1341028, 0);
      }

      this.logoPicker = (ListBox)this.findCtrl(318001);
      this.logoPicker.setItemsInMode(GameConstants.helperMenuNames);
      // Cells split the width evenly, e.g. 300 wide with 3 names gives 100 per cell.
      this.logoPicker.setCellSize(this.logoPicker.width / GameConstants.helperMenuNames.length, this.logoPicker.height);
      this.logoPicker.addStyle(8388624);
      this.infoPanel = (ItemList)this.findCtrl(318002);
      this.infoPanel.addStyle(2);
      this.infoPanel.initTimers();
      this.noticeBox = (ItemList)this.findCtrl(318003);
      this.noticeBox.addStyle(2);
      this.noticeBox.initTimers();
      this.noticeY = this.noticeBox.height;
      this.recruitButton = (UiLabel)this.findCtrl(318004);
      this.buttonsY = this.noticeY + this.recruitButton.height;
      this.recruitButton.setSprites(this.fundsHigh, this.fundsLow);
      this.loadControls(10, this.recruitButton);
      this.memberButton = (UiLabel)this.findCtrl(318005);
      this.memberButton.setSprites(this.fundsHigh, this.fundsLow);
      this.loadControls(11, this.memberButton);
      this.applyButton = (UiLabel)this.findCtrl(318006);
      this.applyButton.setSprites(this.fundsHigh, this.fundsLow);
      this.loadControls(12, this.applyButton);
      this.editButton = (UiLabel)this.findCtrl(318007);
      this.editButton.setSprites(this.fundsHigh, this.fundsLow);
      this.loadControls(13, this.editButton);
      // Group 200 hides recruit and member and shifts the other two left. Edit takes apply's x
      // before apply moves to member's x; reversing these assignments would put both at the same
      // spot.
      if (PetRegistry.ItemText.getGroupType() == 200) {
         this.applyButton.setLabel("帮派成员", 1, 2);
         this.editButton.setLabel("脱离帮派", 1, 2);
         this.editButton.posX = this.applyButton.posX;
         this.applyButton.posX = this.memberButton.posX;
         this.recruitButton.setVisible(false);
         this.memberButton.setVisible(false);
         this.applyButton.setVisible(true);
         this.editButton.setVisible(true);
      } else if (PetRegistry.ItemText.getGroupType() == 1000) {
         this.recruitButton.setLabel("招收成员", 1, 2);
         this.memberButton.setLabel("成员管理", 1, 2);
         this.applyButton.setLabel("申请人员", 1, 2);
         this.editButton.setLabel("修改宗旨", 1, 2);
         this.recruitButton.setVisible(true);
         this.memberButton.setVisible(true);
         this.applyButton.setVisible(true);
         this.editButton.setVisible(true);
      }

   }

   @Override
   public final void onDialogResult(int result) {
      // Result 0 comes from the leave confirmation and sends code 1107, subcode 3.
      if (result == 0) {
         PacketHelper.sendPacket(1107, (short)3);
      }

   }

   @Override
   protected final void onCtrlFocus(UiComponent component) {
      if (component.groupId == 318001) {
         // Cursor 0 redraws cached info when a packet has arrived; cursors 1 and 2 show a
         // not-available message and clear both panels.
         switch(this.logoPicker.getCursor()) {
         case 0:
            if (this.infoRecords != null) {
               this.infoPanel.clear();
               this.noticeBox.clear();
               this.infoPanel.toggleCenteredText(this.infoRecords[this.idxGuildName - 1].toString());
               this.infoPanel.addTextRow("*9帮主：*0" + this.infoRecords[this.idxLeader - 1].toString());
               this.infoPanel.appendLabel("*9成员数：*0" + this.infoRecords[this.idxMemberCount - 1].toString(), (int)((double)this.infoPanel.width * this.ratio));
               this.infoPanel.addTextRow("*9资金：*0" + this.infoRecords[this.idxFunds - 1].toString());
               this.infoPanel.appendLabel("*9活跃度：*0" + this.infoRecords[this.idxActivity - 1].toString(), (int)((double)this.infoPanel.width * this.ratio));
               this.infoPanel.addTextRow("*9实力：*010000");
               String notice = this.infoRecords[this.idxNotice - 1].toString();
               if (notice != null) {
                  this.noticeBox.addIfFits(notice);
               }
            }
            break;
         case 1:
         case 2:
            UiManager.getInstance().createTextPanelWithLimit("对不起，该功能暂未开放", 2000);
            this.infoPanel.clear();
            this.noticeBox.clear();
         }
      }

   }
}
