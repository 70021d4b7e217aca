/*
 * Runs a challenge-list panel driven by server packets of type 1094. onInit looks up the controls
 * and asks for the list with subtype 0. The case 0 reply fills the challengers Vector and redraws
 * the list, rank and win value. Focusing or refreshing the list starts refreshTimer, and onTick
 * then shows the selected challenger's cached detail text or requests it with subtype 2. The case
 * 2 reply stores that text in the Record and restarts the timer, so the next onTick displays it.
 * Menu and dialog choices send the challenge (subtype 1) or profile (1303) requests for the
 * selected row.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.Record;
import app.net.StringParam;
import app.net.Timeout;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.PlayerActor;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class ChallengeScreen2 extends CtrlContainer {
   /**
    * Set from the player's slot value for code 84 on each refresh; zero selects the alternate rank
    * text.
    */
   private int rank;
   /**
    * Read from the case 0 packet after the challenger records and shown in winLabel.
    */
   private int winValue;
   private ItemList countLabel;
   private ItemList infoList;
   private ItemList challengerList;
   private ItemList rankLabel;
   private ItemList winLabel;
   private final int countLabelId = 410001;
   private final int challengerListId = 410002;
   private final int infoListId = 410003;
   private final int startFightId = 410005;
   private final int detailPanelId = 410006;
   private final int headerId = 410007;
   private final int challengeId = 410008;
   private final int closeId = 410009;
   private final int rankLabelId = 410010;
   private final int winLabelId = 410011;
   /**
    * Records in server order; field 0 is the id sent in requests, 1 and 3 are shown as columns, 2
    * is the name label and 4 is a StringParam holding detail text that is filled lazily.
    */
   private Vector challengers = new Vector();
   /**
    * Started by refreshes, list focus and detail replies; onTick stops it once expired, so each
    * start leads to at most one detail update.
    */
   private Timeout refreshTimer = new Timeout();
   private final short refreshDelay = 200;
   private final byte modeOne = 1;
   private final byte modeZero = 0;
   private final byte modeOneAlt = 1;
   private final byte modeTwo = 2;
   private final byte modeThree = 3;
   private final byte modeFour = 4;
   private String lastMessage = "";

   /**
    * Rebuilds the rows in the same order as challengers, so a list index from getSelected can be
    * used directly as a Vector index elsewhere.
    */
   private void refreshChallengers() {
      this.challengerList.reset();

      for(int i = 0; i < this.challengers.size(); ++i) {
         Record item = (Record)this.challengers.elementAt(i);
         this.challengerList.addTextRow(String.valueOf(item.getInt(1))); // 将整数转换为字符串
         this.challengerList.appendLabel(item.getString(2), 20);
         StringBuffer buffer = new StringBuffer();
         // Produces e.g. " [35]" for a field value of 35, appended to the row just added.
         buffer.append(' ').append('[').append(item.getInt(3)).append(']');
         this.challengerList.appendToLast(buffer.toString());
      }

      this.rankLabel.reset();
      this.rank = PlayerActor.getInstance().getSlotWidth((byte)84);
      if (this.rank == 0) {
         this.rankLabel.setText("造型");
      } else {
         this.rankLabel.setText("*6当前排名：*0" + String.valueOf(this.rank));
      }
      this.winLabel.reset();
      this.winLabel.setText("*6可获得斗胜值：*0" + this.winValue);
      // Schedules onTick to refresh the info list for whatever row is now selected.
      this.refreshTimer.start(200);
   }

   @Override
   public final void onPacket(PacketHelper packet) {
      // Byte 0 selects the sub-command; the rest of the packet layout depends on it.
      switch(packet.getByteAt(0)) {
      case 0: {
         this.countLabel.clear();
         
         StringBuffer countBuffer = new StringBuffer();
         countBuffer.append("当日挑战次数：");
         // A count of zero or less gets the *2 prefix, a count up to the maximum gets *9, and a
         // count above the maximum gets no prefix; e.g. 3/5 is shown as *93/5.
         if (packet.getByteAt(1) <= 0) {
             countBuffer.append("*2");
         } else if (packet.getByteAt(1) <= packet.getByteAt(2)) {
             countBuffer.append("*9");
         }
         
         countBuffer.append(packet.getByteAt(1)).append("/").append(packet.getByteAt(2));
         this.countLabel.addTextRow(countBuffer.toString());
         
         int itemsCount = packet.getByteAt(3);
         int itemSize;
         if (itemsCount > 0) {
             // Entries after the first four are split evenly among the records; e.g. 24 entries
             // and 4 challengers give (24-4)/4 = 5 entries each, and integer division drops any
             // remainder.
             itemSize = (packet.entries.size() - 4) / itemsCount;
             // The old records are cleared only when new ones arrive; with a count of zero the
             // previous list is kept.
             challengers.removeAllElements();
         } else {
             itemSize = 0;
         }

         for(int i = 0; i < itemsCount; ++i) {
             // Record i starts at offset 4 + i*itemSize, e.g. 4, 9, 14, 19 for a size of 5.
             Record item = packet.getItemArray(itemSize, i * itemSize + 4);
             this.challengers.addElement(item);
         }

         this.winValue = packet.getIntAt(itemsCount * itemSize + 4 + 1);
         this.refreshChallengers();
         break;
      }
      // A detail reply is matched by the id in field 0, and the text is stored in that record's
      // StringParam for onTick to show.
      case 2:
         for(int i = 0; i < this.challengers.size(); ++i) {
            Record item = (Record)this.challengers.elementAt(i);
            if (item.getInt(0) == packet.getIntAt(1)) {
                StringParam detail = (StringParam) item.values[4];
                detail.setValue(packet.getStringAt(2)); // 将新值设置为指定位置的值
            }
        }
         
         this.refreshTimer.start(200);
         break;
      case 3:
         ((ItemListScreen)UiManager.getInstance().findByCode(340)).setOwner(this);
         this.setVisible(false);
         break;
      case 8:
         this.lastMessage = packet.getStringAt(1);
         // An empty message is stored but no dialog is shown; otherwise an open dialog with code 9
         // is reused, or panel 9 is fetched.
         if (this.lastMessage.length() > 0) {
            TextDialog dialog = (TextDialog)UiManager.getInstance().findByCode(9);
            if (dialog == null) {
               dialog = (TextDialog)UiManager.getInstance().getPanel(9);
            }

            dialog.showWarning(this.lastMessage);
         }
         break;
      default:
         break;
      }

      // Runs after every sub-command, including unknown ones.
      GameScreen.beginLoading(false, false);
   }

   @Override
   protected final void onEvent(UiComponent uiComponent) {
      switch (uiComponent.groupId) {
         case 410002:
            // Opening the menu only for an index that has a Record keeps onMenuSelect from reading
            // past the Vector.
            if (challengerList.getSelected() < challengers.size()) { // 确保选择的索引合法
                String[] options = new String[]{"开始挑战", "查看资料"};
                UiManager.getInstance().showTipPanelDefault(options, this);
            }
            break;
    
        case 410005:
            // Subtype 0 asks for the full list again; its reply is handled by onPacket case 0.
            PacketHelper.sendPacket(1094, (byte)0);
            GameScreen.beginLoading(true, true); // 显示加载界面
            break;
    
        case 410006:
            // The returned panel is not used here.
            UiManager.getInstance().getPanel(511); // 获取面板
            break;
    
        case 410008:
            // Subtype 3 is the same code that onPacket case 3 handles.
            PacketHelper.sendPacket(1094, (byte)3);
            GameScreen.beginLoading(true, true); // 显示加载界面
            break;
    
        case 410009:
            PacketHelper.sendPacket(1094, (byte)8);
            GameScreen.beginLoading(true, false); // 显示加载界面
            break;
    
        default:
            // 如果没有匹配的按钮，什么都不做
            break;
    }
    
   }

   @Override
   public final boolean onMenuSelect(String command) {
        if (command.equals("开始挑战")) {
            // The window reports result code 1, which onDialogResult turns into the challenge
            // request.
            UiManager.getInstance().createWindow("确认开始挑战？", 1, this);
        }
        else if (command.equals("查看资料")) {
            int selected = this.challengerList.getSelected();
            if (selected < this.challengers.size()) {
                // Asks for the profile of the selected challenger by its id.
                PacketHelper.sendPacket(1303, (byte)3, ((Record)this.challengers.elementAt(selected)).getInt(0));
                GameScreen.beginLoading(true, true);
            }
        }

        return true;
   }

   @Override
   protected final void onInit() {
        // Every control field is assigned here, so the list request is sent last and the reply can
        // rely on them.
        ItemList header = (ItemList)this.findCtrl(410007);
        header.addTextRow("排名");
        header.appendToLast("等级");
        this.rankLabel = (ItemList)this.findCtrl(410010);
        this.winLabel = (ItemList)this.findCtrl(410011);
        this.countLabel = (ItemList)this.findCtrl(410001);
        this.challengerList = (ItemList)this.findCtrl(410002);
        this.challengerList.addStyle(3);
        this.infoList = (ItemList)this.findCtrl(410003);
        this.infoList.addStyle(10);
        this.infoList.initTimers();
        this.setTitle("斗法道会");
        PacketHelper.sendPacket(1094, (byte)0);
   }

   @Override
   public final void onDialogResult(int choice) {
        switch(choice) {
            // Only result 1 sends anything; any other choice is ignored.
            case 1: {
                int selected = this.challengerList.getSelected();
                if (selected < this.challengers.size()) {
                    Record item = (Record)this.challengers.elementAt(selected);
                    if (choice == 1) {
                        // Subtype 1 carries the selected challenger's id.
                        PacketHelper.sendPacket(1094, (byte)1, item.getInt(0));
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
   }

   @Override
   protected final void onCtrlFocus(UiComponent component) {
      if (component.groupId == 410002) {
         // Moving focus onto the challenger list schedules a detail refresh.
         this.refreshTimer.start(200);
      }

   }

   @Override
   public final void onTick() {
        if (this.refreshTimer.isExpired()) {
            this.refreshTimer.stop();
            this.infoList.reset();
            int selected = this.challengerList.getSelected();
            if (selected < this.challengers.size()) {
                Record item = (Record)this.challengers.elementAt(selected);
                StringParam detail = (StringParam) item.values[4];
                // Cached text is shown directly; otherwise the detail is requested with the id and
                // the row index, and onPacket case 2 fills the cache.
                if (detail.getValue() != null && detail.getValue().length() > 0) {
                    this.infoList.addIfFits(detail.getValue());
                } else {
                    PacketHelper.sendPacket(1094, (byte)2, item.getInt(0), (byte)selected);
                }
            }
        }
    }
}
