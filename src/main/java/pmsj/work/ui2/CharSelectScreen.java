/*
 * Character selection screen with three role slots, held in a KeyValueCursor keyed by slot index 0
 * to 2. Slot i uses three control ids: panel 14007+3i, text 14008+3i and icon 14009+3i.
 * selectedSlotId keeps the panel id of the chosen slot, and each handler turns it back into a slot
 * index. refreshView redraws the slots and fills the value column of the roleList grid from the
 * selected hero, so onInit must run first to look up roleList and write its header and colon
 * cells. Entering, creating and deleting all go out as packet 1080 with a short subcommand: 0
 * enters, 4 creates, 1 deletes once onDialogInput has the confirmation.
 */
package pmsj.work.ui2;

import app.net.CommonUtil;
import app.net.PrefsHelper;
import game.work.main.GameCore;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.SavedSettings;
import game.work.skill.Hero;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.KeyValueCursor;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class CharSelectScreen extends CtrlContainer
{
  private GridWidget roleList;
  private UiLabel serverLabel;
  private UiLabel enterButton;
  private UiLabel deleteButton;
  /**
   * refreshView overwrites this with the type id of the last non-empty slot it draws, and
   * removeHero compares against it.
   */
  int selectedRoleId;
  private Sprite slotIcon;
  private Sprite createIcon;
  private final int slot1PanelId = 14007;
  private final int slot1TextId = 14008;
  private final int slot1IconId = 14009;
  private final int slot2PanelId = 14010;
  private final int slot2TextId = 14011;
  private final int slot2IconId = 14012;
  private final int slot3PanelId = 14013;
  private final int slot3TextId = 14014;
  private final int slot3IconId = 14015;

  private final int enterButtonId = 14002;
  private final int roleListId = 14006;
  private final int deleteButtonId = 14005;
  private final int serverLabelId = 14016;
  private Sprite buttonBackground = null;
  private Sprite buttonHighlight = null;
  /**
   * Starts on the first slot's panel, matching the initial focus set in onInit.
   */
  private int selectedSlotId = 14007;
  /**
   * Both the loop bound over slots and the divisor that turns a panel id into a slot index.
   */
  private int slotCount = 3;
  KeyValueCursor roleStore = new KeyValueCursor();
  private final byte flags = 0;

  /**
   * Callers treat a null result as an empty slot.
   */
  private Hero heroAt(int index)
  {
    return (Hero)roleStore.get(index);
  }

  /**
   * Removes only the first slot whose hero has the given type id, then redraws; the break stops
   * the scan, so later matches stay.
   */
  public final void removeHero(int id)
  {
    if (this.selectedRoleId == id) {
      this.selectedRoleId = 5;
    }
    for (int i = 0; i < this.slotCount; i++) {
      Hero hero = (Hero)this.roleStore.get(i);
      if ((hero == null) || (id != hero.getTypeId())) continue;
      this.roleStore.remove(i);
      refreshView();
      break;
    }
  }

  /**
   * Stores without redrawing, so the caller has to call refreshView for the change to show.
   */
  public final void putRole(int slot, Hero hero)
  {
    this.roleStore.put(slot, hero);
  }

  /**
   * Status 0 is the delete confirmation opened from onEvent; the typed text must equal the
   * confirmation word exactly, and true is returned whatever happens.
   */
  @Override
  public final boolean onDialogInput(int status, String input)
  {
    if (status == 0) {
      if ((!input.equals("确认")) || (this.slotCount <= 0)) {
      	UiManager.getInstance().createTextPanel("*2输入错误，不能删除！");
      }
      else {
        // Panel id to slot index, e.g. selectedSlotId 14010 gives (14010 - 14007) / 3 = 1.
        int slot = (this.selectedSlotId - 14007) / this.slotCount;
        Hero hero = heroAt(slot);
        if (hero != null) {
          PacketHelper.sendPacket(1080, (short)1, hero.getTypeId());
        }
        else {
        	UiManager.getInstance().createTextPanel("*2输入错误，不能删除！");
        }
      }
    }
    return true;
  }

  @Override
  public final void refreshView()
  {
    // Both sprites are built once and reused by every later redraw.
    if (this.slotIcon == null) {
      this.slotIcon = new Sprite(1894371, 0);
    }
    if (this.createIcon == null) {
      this.createIcon = new Sprite(1530000, (byte)1);
    }

    // each slot uses three consecutive control ids: panel, text, icon
    for (int i = 0; i < this.slotCount; i++) {
      Hero hero = (Hero)this.roleStore.get(i);
      // For i = 1 this finds text 14011, icon 14012 and panel 14010.
      UiLabel textLabel = (UiLabel)findCtrl(i * 3 + 14008);
      UiLabel iconLabel = (UiLabel)findCtrl(i * 3 + 14009);
      UiLabel panelLabel = (UiLabel)findCtrl(i * 3 + 14007);
      textLabel.reset();
      iconLabel.reset();
      panelLabel.reset();
      textLabel.addStyle(8388608);
      if (hero == null) {
        textLabel.setLabel("创建角色", 1, 2);
        iconLabel.setCenterIcon(this.createIcon, (byte)1);
      } else {
        this.selectedRoleId = hero.getTypeId();
        panelLabel.setBadgeRenderer(hero.getImage());
        // Moves the badge left by half the slot icon width less 3, e.g. a 60-pixel icon gives -27.
        panelLabel.setShiftX(-this.slotIcon.getWidth() / 2 + 3);
      }
      panelLabel.setSprites(this.slotIcon, null);
      panelLabel.addStyle(16384);
      // Only the panel whose id equals selectedSlotId gets state 1; the others are set to 0.
      if (panelLabel.groupId == this.selectedSlotId)
        panelLabel.setState(1);
      else {
        panelLabel.setState(0);
      }

    }

    // Value cells sit at grid indices 2, 5, 8 and 11, the third cell of each header/colon/value
    // row.
    int slot = (this.selectedSlotId - 14007) / this.slotCount;
    Hero hero = heroAt(slot);
    if (hero != null) {
      UiLabel nameCell = new UiLabel("", GameConstants.labelStyle);
      nameCell.setText(hero.getText());
      this.roleList.setCell(nameCell, 2);
      UiLabel levelCell = new UiLabel("", GameConstants.labelStyle);
      levelCell.setLabel(hero.getSlotText((byte)11), 2, 2);
      this.roleList.setCell(levelCell, 5);
      UiLabel raceCell = new UiLabel("", GameConstants.labelStyle);
      // The hero's slot-39 width is used directly as the index into raceNames.
      raceCell.setLabel(GameConstants.raceNames[hero.getSlotWidth((byte)39)], 2, 10);
      this.roleList.setCell(raceCell, 8);
      UiLabel factionCell = new UiLabel("", GameConstants.labelStyle);
      factionCell.setLabel(hero.getSectName(), 2, 10);
      this.roleList.setCell(factionCell, 11);
    }
    else {
      // With no hero, every cell where i % 3 == 2 is cleared; headers and colons from onInit stay.
      for (int i = 0; i < this.roleList.getCellCount(); i++) {
        if (i % 3 != 2)
          continue;
        this.roleList.setCell(null, i);
      }
    }
  }

  /**
   * The hero is looked up from selectedSlotId as it stood before the event; onCtrlFocus usually
   * set it when the panel gained focus, and the new id is stored only after the switch.
   */
  @Override
  protected final void onEvent(UiComponent ctrl) {
    int id = ctrl.groupId;
    int slot = (this.selectedSlotId - 14007) / this.slotCount;
    Hero hero = heroAt(slot);
    switch (id) {
    case 14002:
      if (hero != null) {
        // Subcommand 0 with the hero's type id, then the loading screen is shown.
        PacketHelper.sendPacket(1080, (short)0, hero.getTypeId());
        GameScreen.beginLoading(true, true);
      }
      else {
      	UiManager.getInstance().createTextPanel("请选择角色！");
      }break;
    case 14005:
      if (hero != null) {
      	// The text typed into this window comes back through onDialogInput, with this screen as
      	// listener.
      	UiManager.getInstance().addWindow("*2确认删除请输入 [ 确认 ]", 0, this, 10, "输入“确认”即可删除", 0, "");
      }
      else {
      	UiManager.getInstance().createTextPanel("请选择角色！");
      }
      break;
    case 14007:
    case 14010:
    case 14013:
      // An empty slot opens panel 354 and asks the server, via subcommand 4, to start character
      // creation.
      if (hero == null) {
        UiManager.getInstance().getPanel(354);
        PacketHelper.sendPacket(1080, (short)4);
        GameScreen.beginLoading(true, true);
      } else {
        refreshView();
      }
      this.selectedSlotId = id;
      break;
    }
  }

  @Override
  protected final void onInit()
  {
    // The saved server string is split on "|", and its first part is shown as the server name.
    SavedSettings.loginServer = PrefsHelper.readValue("KEY_LOGIN_SERVER");
    if (SavedSettings.loginServer != null) {
      SavedSettings.loginServerParts = CommonUtil.split(SavedSettings.loginServer, "|");
    }
    this.serverLabel = ((UiLabel)findCtrl(14016));
    Sprite serverSprite = new Sprite(1580000);
    this.serverLabel.setIcon(serverSprite);
    if (SavedSettings.loginServerParts != null) {
      this.serverLabel.setText(SavedSettings.loginServerParts[0]);
      // Moves the text up by a sixth of the server icon's height.
      this.serverLabel.setOffset(-serverSprite.getHeight() / 6, 0);
    }
    this.roleList = ((GridWidget)findCtrl(14006));
    if (this.buttonBackground == null) {
      this.buttonBackground = new Sprite(1936034, 0);
    }
    if (this.buttonHighlight == null) {
      this.buttonHighlight = new Sprite(1932034, 0);
    }
    this.enterButton = ((UiLabel)findCtrl(14002));
    this.enterButton.setSprites(this.buttonBackground, this.buttonHighlight);
    this.enterButton.setLabel("进入游戏", 1, 2);
    this.enterButton.addStyle(8388608);
    this.deleteButton = ((UiLabel)findCtrl(14005));
    this.deleteButton.setSprites(this.buttonBackground, this.buttonHighlight);
    this.deleteButton.setLabel("删除角色", 1, 2);
    this.deleteButton.addStyle(8388608);

    // Header cells go in the first column, at indices 0, 3, 6 and 9.
    UiLabel nameHeader = new UiLabel("", GameConstants.labelStyle);
    nameHeader.setLabel("角色名称", 2, 2);
    this.roleList.setCell(nameHeader, 0);

    UiLabel levelHeader = new UiLabel("", GameConstants.labelStyle);
    levelHeader.setLabel("等级", 2, 20);
    this.roleList.setCell(levelHeader, 3);

    UiLabel raceHeader = new UiLabel("", GameConstants.labelStyle);
    raceHeader.setLabel("种族", 2, 20);
    this.roleList.setCell(raceHeader, 6);

    UiLabel factionHeader = new UiLabel("", GameConstants.labelStyle);
    factionHeader.setLabel("门派", 2, 20);
    this.roleList.setCell(factionHeader, 9);

    // Each cell where i % 3 == 1 gets a colon, between the header and the value.
    for (int i = 0; i < this.roleList.getCellCount(); i++) {
      if (i % 3 != 1)
        continue;
      UiLabel colonLabel = new UiLabel("", GameConstants.labelStyle);
      colonLabel.setLabel("：", 2, 0);
      this.roleList.setCell(colonLabel, i);
    }

    // Must come after roleList and the button sprites are set, since refreshView writes into
    // roleList.
    refreshView();
    addStyle2(16);
    setHint("OK键/左键选择角色");
    setFocusById(14007);
  }

  /**
   * Moving focus onto a slot panel selects it and redraws, so the grid follows the focus.
   */
  @Override
  protected final void onCtrlFocus(UiComponent ctrl) {
    int slotId = ctrl.groupId;
    switch (slotId) {
    case 14007:
    case 14010:
    case 14013:
      this.selectedSlotId = slotId;
      refreshView();
      break;
    }
  }

  @Override
  protected final void onBack()
  {
    // The calling thread is blocked for one second after packet 1003, and an interruption is
    // ignored, before it returns to login.
    GameCore.state = 0;
    PacketHelper.sendPacket(1003, 0);
    try {
      Thread.sleep(1000L);
    }
    catch (InterruptedException ex) {
    }
    GameCore.returnToLogin("");
    super.onBack();
  }

  /**
   * Maps panel ids 14007, 14010 and 14013 to 0, 1 and 2.
   */
  public final byte visibleTop() {
    return (byte)((this.selectedSlotId - 14007) / 3);
  }

  /**
   * On a slot panel this enters with an existing hero or starts creation for an empty slot; it
   * returns false in every case.
   */
  @Override
  protected final boolean handleRightKey()
  {
    int focusId = getFocusId();
    int slot = (this.selectedSlotId - 14007) / this.slotCount;
    Hero hero = heroAt(slot);
    switch (focusId) {
    case 14007:
    case 14010:
    case 14013:
      if (hero != null) {
        PacketHelper.sendPacket(1080, (short)0, hero.getTypeId());
        GameScreen.beginLoading(true, true);
      }
      if (hero == null) {
        UiManager.getInstance().getPanel(354);
        PacketHelper.sendPacket(1080, (short)4);
        GameScreen.beginLoading(true, true);
      } else {
        refreshView();
      }break;
    }
    return false;
  }

  /**
   * Only when the delete button has focus: keyCodes[2] jumps to the first slot and keyCodes[3] to
   * the second, and those keys are consumed; all other keys pass through.
   */
  @Override
  protected final boolean onPreKey(int key) {
    int focusId = getFocusId();
    boolean isConsumed = false;
    switch (focusId) {
    case 14005:
      if (GameConstants.keyCodes[2] == key) {
        setFocusById(14007);
        isConsumed = true; } else {
        if (GameConstants.keyCodes[3] != key) break;
        setFocusById(14010);
        isConsumed = true;
      }
    }

    return isConsumed;
  }
}
