/*
 * Dialog that shows a server message and four buttons. Each type-8 packet rebuilds the text panel,
 * stacks the buttons 6 pixels below it in two rows, then resizes and recenters the dialog, and
 * byte 1 of the packet decides whether the leave button can take focus.
 */
package pmsj.work.ui2;

import game.work.main.GameCore;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;

public final class EnterGameScreen extends CtrlContainer
{
  private ItemList infoPanel;
  private final int panelId = 395001;
  private final int enterButtonId = 395002;
  private final int leaveButtonId = 395003;
  private final int exitButtonId = 395004;
  private final int nextStepId = 395005;
  private final byte offset = 6;

  @Override
  public final void onPacket(PacketHelper reader) {
    switch (reader.getByteAt(0))
    {
    case 8:
      this.infoPanel.reset();
      String messageText = reader.getStringAt(2);
      // Style 8388608 is removed when the text fits and added when it does not.
      if (this.infoPanel.addIfFits(messageText))
        this.infoPanel.removeStyle(8388608);
      else {
        this.infoPanel.addStyle(8388608);
      }
      this.infoPanel.resetContentHeight();
      UiComponent enterButton = findCtrl(395002);
      // Enter and leave share one row under the panel; exit and next step form a second row under
      // enter.
      enterButton.posY = (short)(this.infoPanel.getBottom() + 6);
      UiComponent leaveButton = findCtrl(395003);
      leaveButton.posY = (short)(this.infoPanel.getBottom() + 6);
      UiComponent exitButton = findCtrl(395004);
      exitButton.posY = (short)(enterButton.getBottom() + 6);
      UiComponent nextStepButton = findCtrl(395005);
      nextStepButton.posY = (short)(enterButton.getBottom() + 6);
      // The height runs from the panel's top to the bottom of the next-step button, plus 12.
      setHeight(nextStepButton.getBottom() - this.infoPanel.posY + 12);
      super.centerVertically();
      UiComponent leaveButtonRef = findCtrl(395003);
      if (reader.getByteAt(1) > 0)
        leaveButtonRef.setFocusable(true);
      else
        leaveButtonRef.setFocusable(false);
      break;
    }
  }

  @Override
  protected final void centerVertically()
  {
    super.centerVertically();
  }

  @Override
  protected final void onEvent(UiComponent ctrl) {
    switch (ctrl.groupId) {
    case 395002:
      PacketHelper.sendPacket(1054, (byte)4);
      break;
    // After sending 1010 it falls through into closeCurrent, so leaving also closes the dialog.
    case 395003:
      PacketHelper.sendPacket(1010, (short)280);
    case 395005:
      closeCurrent();
      break;
    case 395004:
      PacketHelper.sendPacket(1003, 0);
      GameCore.setFlag(GameCore.bit128);
      GameScreen.beginLoading(true, true);
    }
  }

  @Override
  protected final void onInit()
  {
    addStyle2(8193);
    this.infoPanel = ((ItemList)findCtrl(395001));
    this.infoPanel.addStyle(262660);
    setFocusById(395005);
  }
}
