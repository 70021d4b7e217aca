/*
 * Lists teams and offers actions on the chosen one. Each onPacket call adds at most one row to
 * teamList and stores its raw fields in teamRows. onEvent opens a four-option menu for a valid
 * row, and onMenuSelect maps the chosen text back to that row's team id and leader name.
 */
package pmsj.work.ui2;

import app.net.CommonUtil;
import app.net.IntValue;
import app.net.StringParam;
import app.net.ByteValue;
import app.net.Value;
import game.work.main.GameCore;
import game.work.main.PacketHelper;
import game.work.skill.Hero;
import game.work.skill.TeamManager;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;
import java.util.Vector;

public final class TeamListPanel extends CtrlContainer {
   final int ID_TEAMS = 301002;
   final int ID_HEADER = 301003;
   private ItemList teamList;
   private ItemList headerList;
   /**
    * Holds one Value[] per row added to teamList, in the same order, so a list index is also an
    * index into this vector.
    */
   private Vector teamRows = new Vector();
   private StringBuffer textBuffer = new StringBuffer();
   private byte maxRank = 5;

   @Override
   public final void onPacket(PacketHelper packet) {
      Value[] fields = CommonUtil.getItemRange(5, 1, packet);
      int rank = fields[4].intValue();
      if(rank <= this.maxRank && rank > 0) {
         byte color = rank == this.maxRank? GameConstants.highlightColor:GameConstants.colorNormal;
         this.teamList.addTextRow(fields[1].toString());
         this.teamList.appendLabel(Hero.sectNameOf(fields[3].intValue()), this.width / 3);
         this.textBuffer.setLength(0);
         this.textBuffer.append(fields[2]);
         this.textBuffer.append("/*");
         this.textBuffer.append(color);
         this.textBuffer.append(rank);
         this.teamList.appendToLast(this.textBuffer.toString());
         this.teamRows.addElement(fields);
      }
   }

   @Override
   protected final void onEvent(UiComponent component) {
      // The size check skips the menu when the selection lies past the stored rows.
      if(component.groupId == 301002 && this.teamList.getSelected() < this.teamRows.size()) {
         String[] options = new String[]{"申请加入", "查看对方", "私       聊", "加为好友"};
         UiManager.getInstance().showTipPanelDefault(options, this);
      }

   }

   @Override
   public final boolean onMenuSelect(String choice) {
      Value[] team = (Value[])this.teamRows.elementAt(this.teamList.getSelected());
      if(team != null) {
         int teamId = team[0].intValue();
         String leaderName = ((StringParam)team[1]).getValue();
         // Choices are matched by exact text, including the spaces inside the private-chat label,
         // so these strings must stay equal to the options built in onEvent.
         if(choice.equals("申请加入")) {
            TeamManager.requestJoin(teamId);
         } else if(choice.equals("查看对方")) {
            PacketHelper.sendPacket(1303, new ByteValue((byte)1), new IntValue(0), new StringParam(leaderName));
         } else if(choice.equals("私       聊")) {
            ((ChatWindow)UiManager.getInstance().getPanel(21)).openPrivateChat(leaderName);
         } else if(choice.equals("加为好友")) {
            GameCore.addFriend(teamId, leaderName);
         }
      }

      return true;
   }

   @Override
   protected final void onInit() {
      this.setTitle("队伍列表");
      this.headerList = (ItemList)this.findCtrl(301003);
      this.headerList.addTextRow("名称");
      // The header's column values line up with the team rows: the sect column sits at two fifths
      // of the width and the level/count text is appended last.
      this.headerList.appendLabel("门派", this.width * 2 / 5);
      this.textBuffer.setLength(0);
      this.textBuffer.append("等级");
      this.textBuffer.append("/");
      this.textBuffer.append("人数");
      this.headerList.appendToLast(this.textBuffer.toString());
      this.teamList = (ItemList)this.findCtrl(301002);
      this.teamList.addStyle(3);
   }
}
