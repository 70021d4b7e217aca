/*
 * Guild list screen. Pages of guilds are requested with packet 1136, and details for one guild
 * with packet 1107 subcommand 11. In onPacket, an int 11 at index 0 marks a details reply, which
 * fills detailsPanel from entries 4 to 7; any other reply is a page with the total at index 1, the
 * record count at 2 and records from index 3. Each new record is added to members and to
 * memberList at the same time, so a list row index also indexes its record. Focusing a row asks
 * for that guild's details, and onCtrlRemoved asks for another page when scrollModel reports the
 * current count as visible.
 */
package pmsj.work.ui2;

import app.net.Record;
import app.net.IntValue;
import app.net.ByteValue;
import app.net.StringParam;
import game.work.main.GameCore;
import game.work.main.PacketHelper;
import java.util.Vector;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ScrollModel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class GuildScreen extends CtrlContainer
{
  private ItemList titleLabel;
  private ItemList infoPanel;
  private ItemList memberList;
  private ItemList detailsPanel;
  private ScrollModel scrollModel;
  final int titleId = 94001;
  final int infoId = 94002;
  final int listId = 94003;
  final int detailsId = 94004;
  /**
   * Records in arrival order, kept in step with memberList rows.
   */
  private Vector members = new java.util.Vector();
  final int pageSize = 160;
  /**
   * Each ratio times a panel width gives a column x offset, e.g. width 220 times 25/55 = 100.
   */
  private double col1Ratio = 25 / 55.0D;
  private double col2Ratio = 45 / 55.0D;
  private double col3Ratio = 74 / 88.0D;

  final byte rankNone = 0;
  final byte rankOfficer = 1;
  final byte rankElder = 2;
  final byte rankLeader = 3;
  private double col4Ratio = 26 / 44.0D;

  private byte idIndex = 1;
  private byte nameIndex = 2;

  private byte countIndex = 3;

  /**
   * leaderIndex to activityIndex address the details reply fields at entries 4 to 7.
   */
  private byte leaderIndex = 4;

  private byte memberCountIndex = 5;

  private byte fundIndex = 6;

  private byte activityIndex = 7;

  private int nextMemberIndex = 0;

  /**
   * Linear search on record field 0, used to drop a record that is already in the list.
   */
  private boolean hasMember(int id) {
    int total = this.members.size();
    for (int i = 0; i < total; i++) {
      if (id == ((Record)this.members.elementAt(i)).getInt(0))
      {
        return true;
      }
    }
    return false;
  }

  private static void sendRequest(int id) {
    PacketHelper.sendPacket(1107, (short)11, id);
  }

  private void sendPageRequest() {
    // The page count and step are cast to byte, so values above 127 wrap.
    PacketHelper.sendPacket(1136, (byte)1, (byte)this.scrollModel.getPageCount(), (byte)this.scrollModel.getStep());
  }

  @Override
  public final void onPacket(PacketHelper reader) {
    if (reader.getIntValueAt(0) == 11) {
      this.detailsPanel.clear();
      // An empty leader string is shown with the "none" text.
      if (reader.entries.elementAt(this.leaderIndex).toString().equals(""))
        this.detailsPanel.addTextRow("*9帮主：*0无");
      else {
        this.detailsPanel.addTextRow("*9帮主：*0" + reader.entries.elementAt(this.leaderIndex).toString());
      }
      // Appended on the same row at width times 26/44.
      this.detailsPanel.appendLabel("*9成员数：*0" + reader.entries.elementAt(this.memberCountIndex).toString(), (int)(this.detailsPanel.width * this.col4Ratio));
      this.detailsPanel.addTextRow("*9资金：*0" + reader.entries.elementAt(this.fundIndex).toString());
      this.detailsPanel.appendLabel("*9活跃度：*0" + reader.entries.elementAt(this.activityIndex).toString(), (int)(this.detailsPanel.width * this.col4Ratio));
      this.detailsPanel.addTextRow("*9实力：*010000");
    } else {
      int total = reader.getIntValueAt(1);
      int n = reader.getIntValueAt(2);
      // When the page holds the whole total, style 8 is added to memberList.
      if (n == total) {
        this.memberList.addStyle(8);
      }
      int itemWidth = 0;
      // Record width comes from the reply size, e.g. 15 entries with n = 3 gives (15 - 3) / 3 = 4
      // fields, and record i starts at i * 4 + 3.
      if (n > 0)
        itemWidth = (reader.entries.size() - 3) / n;
      for (int i = 0; i < n; i++) {
        Record entryRecord = reader.getItemArray(itemWidth, i * itemWidth + 3);
        int entryId = entryRecord.getInt(0);
        Record record = entryRecord;
        if (!hasMember(entryId)) {
          this.members.addElement(record);
          // The row shows field 1, with fields 2 and 3 as further columns.
          this.memberList.addTextRow(record.getString(1));
          this.memberList.appendLabel(record.getString(2), (int)(this.infoPanel.width * this.col1Ratio));
          this.memberList.appendLabel(record.getString(3), (int)(this.infoPanel.width * this.col3Ratio));
        }
      }
      this.scrollModel.setUpper(total);
      // Only while nextMemberIndex is 0 and members is not empty does a reply ask for the first
      // record's details; after that each page just increments the counter.
      if (this.nextMemberIndex == 0) {
        if (this.nextMemberIndex >= this.members.size()) {
          return;
        }
        sendRequest(((Record)this.members.elementAt(this.nextMemberIndex)).getInt(0));
      }
      this.nextMemberIndex += 1;
    }
  }

  @Override
  protected final void onEvent(UiComponent ctrl) {
    // Activating the list opens a four-item menu with this screen as listener, and the chosen
    // label comes back through onMenuSelect.
    if (this.memberList == ctrl) {
      String[] actions = { "申请加入", "查看对方", "私       聊", "加为好友" };
      
      UiManager.getInstance().showTipPanelDefault(actions, this);
    }
  }

  /**
   * Labels are matched exactly, including the spaces inside the chat label, so they must stay the
   * same as in onEvent. The record's field 0 is the id and field 2 the name, and true is always
   * returned.
   */
  @Override
  public final boolean onMenuSelect(String selected) {
    int selectedIndex = this.memberList.getSelected();
    if (selectedIndex < this.members.size()) {
      Record record = (Record)this.members.elementAt(selectedIndex);
      int characterId = record.getInt(0);
      String characterName = record.getString(2);
      if (selected.equals("申请加入")) {
        PacketHelper.sendPacket(1107, (short)27, characterId);
      }
      else if (selected.equals("查看对方")) {
        PacketHelper.sendPacket(1303, new ByteValue((byte)2), new IntValue(0), new StringParam(characterName));
      }
      else if (selected.equals("私       聊")) {
        ChatWindow chatWindow = (ChatWindow)UiManager.getInstance().getPanel(21);
        chatWindow.openPrivateChat(characterName);
      } else if (selected.equals("加为好友")) {
        GameCore.addFriend(0, characterName);
      }

    }

    return true;
  }

  @Override
  protected final void onInit()
  {
    setTitle("帮派");
    this.titleLabel = ((ItemList)findCtrl(94001));
    this.titleLabel.addStyle(1024);
    this.infoPanel = ((ItemList)findCtrl(94002));
    this.infoPanel.setCaps(new Sprite(2061229, 0), new Sprite(2061029, 0));
    this.infoPanel.setSpacing(3);
    this.infoPanel.addTextRow("帮派");
    this.infoPanel.appendLabel("帮主", (int)(this.infoPanel.width * this.col1Ratio));
    this.infoPanel.appendLabel("人数", (int)(this.infoPanel.width * this.col2Ratio));
    this.memberList = ((ItemList)findCtrl(94003));
    this.memberList.addStyle(2);
    this.memberList.addStyle(8192);
    // The scroller must be taken before sendPageRequest, which reads its page count and step.
    this.scrollModel = this.memberList.getScroller();
    this.detailsPanel = ((ItemList)findCtrl(94004));
    this.detailsPanel.addStyle(2);
    this.detailsPanel.initTimers();
    sendPageRequest();
    setFocusById(94003);
  }

  @Override
  protected final void onCtrlFocus(UiComponent ctrl) {
    if (this.memberList == ctrl) {
      int selectedIndex = this.memberList.getSelected();
      // The bound check skips rows that have no record in members.
      if (selectedIndex < this.members.size())
        sendRequest(((Record)this.members.elementAt(selectedIndex)).getInt(0));
    }
  }

  @Override
  protected final void onCtrlRemoved(UiComponent ctrl) {
    if ((this.memberList == ctrl) && (this.scrollModel.isVisible(this.members.size())))
      sendPageRequest();
  }
}
