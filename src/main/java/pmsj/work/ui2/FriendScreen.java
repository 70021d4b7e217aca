/*
 * Shows the friends held in PetRegistry.friends as rows with two columns, the name and entry[3],
 * and runs actions on the selected friend. Selecting a row opens a text menu; the invite option
 * appears only when the player can invite. onMenuSelect dispatches on the chosen label. The
 * removal label opens a confirmation window with code 2, and onDialogResult then sends packet 1019
 * sub-command 14 with the friend's id and name. A separate button adds a friend by the name typed
 * into the input field.
 */
package pmsj.work.ui2;

import java.util.Vector;

import app.net.ByteValue;
import app.net.IntValue;
import app.net.StringParam;
import app.net.Value;
import game.work.main.GameCore;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.TeamManager;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.TextField;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

/**
 * Friend list panel with actions to view, chat with, remove or invite a friend, and an input field
 * to add a friend by name.
 */
public final class FriendScreen extends CtrlContainer {
  private ItemList friendList;
  private UiLabel addFriendButton;
  private TextField nameInput;
  private final int headerId = 610001;
  private final int tableId = 610002;
  private final int columnHeaderId = 610003; // first of the column title labels
  private final int friendListId = 610006;
  private final int nameInputId = 610007; // edit box used for adding a new friend
  private final int addButtonId = 610008; // labeled button that triggers the add workflow
  private final byte deleteConfirmCode = 2; // dialog result used when removing a friend

  public FriendScreen() {
  }

  @Override
  public final void onInputPopupShown() {
    // Status text explaining how to use the input field and the list below it.
    UiManager.getInstance().setStatusText("*5\u597d\u53cb\u8bf4\u660e_*91.\u53ef\u4ee5\u5728\u8f93\u5165\u6846\u4e2d\u8f93\u5165\u73a9\u5bb6\u540d\u79f0\uff0c\u5e76\u4e14\u52a0\u4e3a\u597d\u53cb_*92.\u8f93\u5165\u6846\u7684\u4e0b\u9762\u663e\u793a\u81ea\u5df1\u597d\u53cb\u4fe1\u606f");
  }

  @Override
  protected final void onEvent(UiComponent b1) {
    switch(b1.groupId) {
    case 610006:
      // The menu opens only when the friend list exists and the selection lies within it.
      if(PetRegistry.friends != null && this.friendList.getSelected() < PetRegistry.friends.size()) {
        Vector options = new Vector();
        options.addElement("\u67e5\u770b");
        options.addElement("\u79c1\u804a");
        options.addElement("\u65ad\u4ea4");
        if(PlayerActor.getInstance().canInvite()) {
          options.addElement("\u9080\u8bf7");
        }

        UiManager.getInstance().openTextPanel(options, this);
      }
      break;
    case 610008:
      // An empty field, or one still holding the placeholder set in onInit, shows a prompt instead
      // of sending the add request.
      if(!this.nameInput.getText().equals("") && !this.nameInput.getText().equals("\u8f93\u5165\u73a9\u5bb6\u540d\u79f0")) {
        GameCore.addFriend(0, this.nameInput.getText());
      } else {
        UiManager.getInstance().createTextPanel("\u8bf7\u8f93\u5165\u73a9\u5bb6\u540d\u79f0\uff01");
      }
    }

  }

  @Override
  public final boolean onMenuSelect(String s) {
    // Friend rows hold the id in entry[0] and the name in entry[1]. The labels compared below are
    // those built in onEvent.
    Value[] entry = (Value[])PetRegistry.friends.elementAt(this.friendList.getSelected());
    if(entry != null) {
      String name = entry[1].toString();
      if(s.equals("\u9080\u8bf7")) {
        TeamManager.requestJoin(entry[0].intValue());
      } else if(s.equals("\u67e5\u770b")) {
        ServerPacketHandler.sendOnlineStatus(entry[0].intValue());
      } else if(s.equals("\u79c1\u804a")) {
        ((ChatWindow)UiManager.getInstance().getPanel(21)).openPrivateChat(name);
      } else if(s.equals("\u65ad\u4ea4")) {
        StringBuffer buffer = (new StringBuffer()).append("\u60a8\u786e\u5b9a\u8981\u5220\u9664").append(name).append("\u8fd9\u4f4d\u597d\u53cb\uff1f");
        // Code 2 is deleteConfirmCode; onDialogResult acts on it.
        UiManager.getInstance().createWindow(buffer.toString(), 2, this);
      }
    }

    return true;
  }

  @Override
  protected final void onInit() {
    this.addStyle2(16);
    this.addStyle2(8200);
    ((ItemList)this.findCtrl(610001)).addStyle(2);
    UiLabel header = (UiLabel)this.findCtrl(610002);
    Sprite iconOn = new Sprite(2061229, 0);
    Sprite iconOff = new Sprite(2061029, 0);
    header.setSprites(iconOn, iconOff);
    header.addStyle(4096);
    String[] headers = new String[]{"\u540d\u79f0", "", "\u7b49\u7ea7"};

    // The titles go to the three consecutive labels 610003 to 610005; the middle title is empty.
    for(int i = 0; i < headers.length; ++i) {
      ((UiLabel)this.findCtrl(610003 + i)).setLabel(headers[i], 0, 2);
    }

    this.friendList = (ItemList)this.findCtrl(610006);
    this.friendList.addStyle(16384);
    Sprite friendOn = new Sprite(1341328, 0);
    Sprite friendOff = new Sprite(1341028, 0);
    this.addFriendButton = (UiLabel)this.findCtrl(610008);
    this.addFriendButton.setSprites(friendOn, friendOff);
    this.addFriendButton.setLabel("\u52a0\u4e3a\u597d\u53cb", 1, 3);
    this.nameInput = (TextField)this.findCtrl(610007);
    this.nameInput.setFieldId("\u8bf7\u8f93\u5165\u4fe1\u606f");
    // This placeholder is the same text that onEvent rejects as a name.
    this.nameInput.setText("\u8f93\u5165\u73a9\u5bb6\u540d\u79f0");
    this.nameInput.addStyle(1);
    this.visibleTop();
  }

  @Override
  public final void onDialogResult(int code) {
    Value[] entry = (Value[])PetRegistry.friends.elementAt(this.friendList.getSelected());
    if(entry != null) {
      switch(code) {
      case 2:
        // Sub-command 14 removes the friend by id and name. Other result codes do nothing.
        PacketHelper.sendPacket(1019, new ByteValue((byte)14), new IntValue(entry[0].intValue()), new StringParam(entry[1].toString()));
        this.friendList.toggleSelected();
      default:
      }
    }
  }

  /**
   * Rebuilds the whole list from PetRegistry.friends. Both columns use activeColor when entry[2]
   * is 1 and defaultColor otherwise, and the one buffer is emptied after each column.
   */
  public final void visibleTop() {
    this.friendList.clear();
    int size = PetRegistry.friends.size();
    if(size > 0) {
      StringBuffer buffer = new StringBuffer();

      for(int i = 0; i < size; ++i) {
        Value[] entry = (Value[])PetRegistry.friends.elementAt(i);
        buffer.append('*');
        if(entry[2].intValue() == 1) {
          buffer.append(GameConstants.activeColor);
        } else {
          buffer.append(GameConstants.defaultColor);
        }

        buffer.append(entry[1].toString());
        this.friendList.addTextRow(buffer.toString());
        buffer.setLength(0);
        buffer.append('*');
        if(entry[2].intValue() == 1) {
          buffer.append(GameConstants.activeColor);
        } else {
          buffer.append(GameConstants.defaultColor);
        }

        buffer.append(entry[3].intValue());
        this.friendList.appendToLast(buffer.toString());
        buffer.setLength(0);
      }
    }

  }
}
