/*
 * Runs a level-up panel with several parts: a four-column grid where the player spreads pending
 * attribute points, bars for hp, attack and experience, a grid of combat stats, and buttons for
 * upgrade, reset, auto or manual mode, save and preview. onInit looks up each control by id and
 * fills it once. refreshView later rebuilds the grid cells and bars from PlayerActor plus the
 * pending counts held in allocator. Pending points stay local until save or preview sends them in
 * packet 1128, and visibleTop and a successful save clear them. While previewing is true, both
 * click handlers refuse every control except the preview button.
 */
package pmsj.work.ui2;

import app.net.IntValue;
import app.net.ShortParam;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.ServerPacketHandler;
import game.work.skill.PlayerActor;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class LevelUpPanel
  extends CtrlContainer
{
  private UiLabel upgradeButton;
  private UiLabel resetButton;
  private UiLabel autoModeButton;
  private UiLabel saveButton;
  private UiLabel hpBar;
  private UiLabel hpLabel;
  private UiLabel attackBar;
  private UiLabel powerLabel;
  private UiLabel expBar;
  private UiLabel expLabel;
  private UiLabel progressBar;
  private UiLabel goldBar;
  private UiLabel moneyButton;
  private UiLabel previewButton;
  private GridWidget statGrid;
  private GridWidget pointGrid;
  /**
   * The handlers below compare groupId and focus ids against these same numbers written as
   * literals, so renumbering a control means changing both places.
   */
  private final int idPanel = 133001;
  private final int idUpgradeBar = 133002;
  private final int idGold = 133003;
  private final int idMoney = 133044;
  private final int idUpgrade = 133005;
  private final int idAutoMode = 133006;
  private final int idReset = 133007;
  private final int idSave = 133008;
  private final int idHpBar = 133031;
  private final int idHpLabel = 133024;
  private final int idAttackBar = 133032;
  private final int idPowerLabel = 133025;
  private final int idExpBar = 133033;
  private final int idExpLabel = 133026;
  private final int idStatGrid = 133011;
  private final int idStatRow1 = 133012;
  private final int idStatRow2 = 133013;
  private final int idStatRow3 = 133014;
  private final int idStatRow4 = 133015;
  private final int idStatRow5 = 133016;
  private final int idPreview = 133004;
  private final int idPointGrid = 133022;
  private final int idPreviewCommit = 133045;
  private PlayerActor player = PlayerActor.getInstance();
  /**
   * Holds pending per-row point counts. Grid row r (r ≥ 1) edits counter r-1, whose value is added
   * to player slot 33+(r-1), and save and preview send counters 0 to 4.
   */
  private CounterArray allocator = new CounterArray();
  private int[] savedBonuses = null;
  private Sprite normalFrame = null;
  private Sprite pressedFrame = null;
  /**
   * Shared scratch buffer for every label. Each writer leaves it empty with setLength(0), because
   * updatePointLabels appends without clearing it first.
   */
  private StringBuffer textBuffer = new StringBuffer("");
  /**
   * Grid cell index i sits in row i / columns and column i % columns. Row 0 is a header row, and
   * in later rows column 1 is minus, column 2 is the value and column 3 is plus.
   */
  private int columns = 4;
  final byte mode = 0;
  private boolean previewing = false;
  /**
   * Seven values read from player slots 41 and 43 to 48. Index 0 pairs with hp max, 1 with attack
   * max, and 2 to 6 with the combat stats in slots 44 to 48.
   */
  private int[] bonusValues = null;
  int pointsPerStep = 16;
  /**
   * This aliases allocator.values, so the value column always shows base attribute plus the points
   * pending in this panel. Reset and increment change it without any copy.
   */
  private short[] rowCosts = this.allocator.values;
  private Sprite greenTint = new Sprite(1242020, 0);
  private Sprite greyTint = new Sprite(1242020, 1);
  private Sprite activeTint = new Sprite(1242020, 2);
  private Sprite inactiveTint = new Sprite(1242020, 3);
  private Sprite hpFillLow = new Sprite(1320917, 1);
  private Sprite hpFillHigh = new Sprite(1321017, 1);
  private Sprite attackFillLow = new Sprite(1310917, 1);
  private Sprite attackFillHigh = new Sprite(1311017, 1);
  private Sprite expFillLow = new Sprite(1360816, 1);
  private Sprite expFillHigh = new Sprite(1361016, 1);
  
  /**
   * Allocates the array on first use and then overwrites it in place, so an array passed in
   * through setBonusValues is refilled rather than replaced.
   */
  private void loadBonusValues()
  {
    if (this.bonusValues == null) {
      this.bonusValues = new int[7];
    }
    this.bonusValues[0] = this.player.getSlotWidth((byte)41);
    this.bonusValues[1] = this.player.getSlotWidth((byte)43);
    this.bonusValues[2] = this.player.getSlotWidth((byte)44);
    this.bonusValues[3] = this.player.getSlotWidth((byte)45);
    this.bonusValues[4] = this.player.getSlotWidth((byte)46);
    this.bonusValues[5] = this.player.getSlotWidth((byte)47);
    this.bonusValues[6] = this.player.getSlotWidth((byte)48);
  }
  
  private void updateProgressBar()
  {
    // progressBar is assigned only in onInit, so the guard lets refreshView run before then
    // without failing.
    if (this.progressBar != null)
    {
      this.progressBar.setNumber(this.player.getLevel());
      this.progressBar.setSpacing(this.pointsPerStep);
    }
  }
  
  private void updateAutoModeLabel()
  {
    this.autoModeButton.clearText();
    // Chooses the button text from the PlayerActor status flag: "手动" (manual) when
    // MANUAL_UPGRADE_FLAG is set, otherwise "自动" (auto).
    if (PlayerActor.getInstance().hasStatus(PlayerActor.MANUAL_UPGRADE_FLAG)) {
      this.autoModeButton.setLabel("手动", 1, 10);
    } else {
      this.autoModeButton.setLabel("自动", 1, 10);
    }
  }
  
  private void updateExpBars()
  {
    int hpCurrent = this.player.getSlotWidth((byte)40);
    int hpMax = this.player.getSlotWidth((byte)41);
    int atkCurrent = this.player.getSlotWidth((byte)42);
    int atkMax = this.player.getSlotWidth((byte)43);
    long expCurrent = this.player.getLongAttr((byte)31);
    long expMax = this.player.getLongAttr((byte)32);
    this.textBuffer.setLength(0);
    // At or above max the bar is drawn full, which also covers max 0 with current 0 without
    // dividing. Otherwise the width is width*current/max; for example, width 120 with hp 45 of 180
    // gives 30.
    if (hpCurrent >= hpMax) {
      this.hpBar.setFillWidth(this.hpBar.width);
    } else {
      this.hpBar.setFillWidth(this.hpBar.width * hpCurrent / hpMax);
    }
    this.textBuffer.append(hpCurrent + "/" + hpMax);
    this.hpBar.setLabel(this.textBuffer.toString(), 7, 2);
    this.textBuffer.setLength(0);
    if (atkCurrent >= atkMax) {
      this.attackBar.setFillWidth(this.attackBar.width);
    } else {
      this.attackBar.setFillWidth(this.attackBar.width * atkCurrent / atkMax);
    }
    this.textBuffer.append(atkCurrent + "/" + atkMax);
    this.attackBar.setLabel(this.textBuffer.toString(), 7, 2);
    this.textBuffer.setLength(0);
    if (expCurrent >= expMax) {
      this.expBar.setFillWidth(this.expBar.width);
    } else {
      // Long arithmetic keeps width*exp from overflowing int before the division, and the result
      // is cast back afterwards.
      this.expBar.setFillWidth((int) (this.expBar.width * expCurrent / expMax));
    }
    this.expBar.setFillSprites(this.expFillLow, this.expFillHigh);
    this.textBuffer.append(expCurrent + "/" + expMax);
    this.expBar.setLabel(this.textBuffer.toString(), 7, 2);
    this.textBuffer.setLength(0);
  }
  
  /**
   * Requires textBuffer to be empty on entry. Each label shows current/max, plus a "+n" suffix
   * where bonusValues exceeds the live value.
   */
  private void updatePointLabels()
  {
    int hpCurrent = this.player.getSlotWidth((byte)40);
    int hpMax = this.player.getSlotWidth((byte)41);
    int atkCurrent = this.player.getSlotWidth((byte)42);
    int atkMax = this.player.getSlotWidth((byte)43);
    // A null array (for example, after setBonusValues(null)) is reloaded from the player here
    // before any index is read.
    if (this.bonusValues == null) {
      loadBonusValues();
    }
    int hpMaxNow = this.player.getSlotWidth((byte)41);
    this.textBuffer.append("_7*");
    this.textBuffer.append(hpCurrent + "/" + hpMax);
    // Bonus 250 against hp max 200 appends +50, while an equal or lower bonus adds no suffix.
    if (this.bonusValues[0] > hpMaxNow)
    {
      this.textBuffer.append("_9*+");
      this.textBuffer.append(this.bonusValues[0] - hpMaxNow);
    }
    this.hpBar.setLabel(this.textBuffer.toString(), 7, 2);
    this.textBuffer.setLength(0);
    int atkMaxNow = this.player.getSlotWidth((byte)43);
    this.textBuffer.append("_7*");
    this.textBuffer.append(atkCurrent + "/" + atkMax);
    if (this.bonusValues[1] > atkMaxNow)
    {
      this.textBuffer.append("_9*+");
      this.textBuffer.append(this.bonusValues[1] - atkMaxNow);
    }
    this.attackBar.setLabel(this.textBuffer.toString(), 7, 2);
    this.textBuffer.setLength(0);
    // Odd cells hold values: cell i shows slot (i-1)/2+44 and compares it with
    // bonusValues[(i+1)/2+1]. So cell 1 pairs slot 44 with bonusValues[2] and cell 9 pairs slot 48
    // with bonusValues[6], matching loadBonusValues. Cell 11 is skipped, as in onInit.
    for (int index = 0; index < this.pointGrid.getCellCount(); index++) {
      if (index % 2 == 1)
      {
        UiLabel cell = new UiLabel("", 0, 0);
        if (index != 11)
        {
          int statId = (index - 1) / 2 + 44;
          int statValue = this.player.getSlotWidth((byte)statId);
          this.textBuffer.append("_7*");
          this.textBuffer.append(statValue);
          if (this.bonusValues[((index + 1) / 2 + 1)] > statValue)
          {
            this.textBuffer.append("_9*+");
            this.textBuffer.append(this.bonusValues[((index + 1) / 2 + 1)] - statValue);
          }
          cell.setLabel(this.textBuffer.toString(), 7, 0);
          this.textBuffer.setLength(0);
          this.pointGrid.setCell(cell, index);
        }
      }
    }
  }
  
  @Override
  public final void onInputPopupShown()
  {
    // Shows help text in Chinese explaining available points, the five attributes, upgrading, the
    // auto and manual modes, reset, save, the combat stats and the exp bar.
    UiManager.getInstance().setStatusText("*5【属性界面说明】_*91.可用指的是当前可分配的点数还有多少，力量指的是当前拥有多少力量值，智力指的是当前拥有多少智力值，耐力值的是当前拥有多少耐力值，精神指的是当前拥有多少精神值，敏捷指的是当前拥有多少敏捷值。_*92.当前经验值超过升级所需经验时，点击升级按钮即可升级。_*93.游戏中可以选择自动升级或者手动升级，点击自动或者手动按钮时可以跳出【自动】【手动】菜单按钮，2者可供玩家自行选择。_*94.点击洗点按钮可以重置已经分配好的点数，这样可以重新再分配点数。_*95.分配好的点数点击保存按钮就可以保存了。_*96.物攻表示目前物理攻击值，物防表示目前物理防御值，法功表示当前法术攻击值，法防表示目前法术防御值，速度表示目前速度值。_*97.经验条左边数字表示当前经验值，右边数字表示升级所需经验值，百分比表示当前可以升级的百分比。 _  _  _");
  }
  
  @Override
  protected final void onCtrlSelected(UiComponent ctrl)
  {
    int eventId = ctrl.groupId;
    // In preview mode only the preview toggle may pass; every other control gets the "cannot
    // operate in preview mode" notice.
    if ((!this.previewing) || (eventId == 133045)) {
      switch (eventId)
      {
        case 133004: 
          // column 3 of a row adds a point, column 1 removes one
          int cursor = this.statGrid.getCursor();
          if (cursor % this.columns == 3)
          {
            // Plus acts only while allocator still reports points available out of the player's
            // slot 38 value.
            int granted = this.allocator.getRemaining(this.player.getSlotWidth((byte)38));
            if ((granted > 0) && (granted > 0))
            {
              // Row 0 is the header, so cursor 7 (row 1, column 3) increments counter 0.
              int index = this.statGrid.getCursor() / this.columns;
              if (index > 0) {
                this.allocator.increment(index - 1);
              }
            }
          }
          else if (cursor % this.columns == 1)
          {
            int index = this.statGrid.getCursor() / this.columns;
            // Minus acts only on a positive counter, so counts never go below zero.
            if ((index > 0) && (this.allocator.getCount(index - 1) > 0)) {
              this.allocator.decrement(index - 1);
            }
          }
          refreshView();
          break;
      }
    } else {
      UiManager.getInstance().createTextPanel("加点预览模式下，无法操作！");
    }
  }
  
  public final void setBonusValues(int[] values)
  {
    // Keeps the caller's array itself. Passing null just clears it, and the next updatePointLabels
    // reloads the values from the player.
    this.bonusValues = values;
    if (this.bonusValues != null) {
      updatePointLabels();
    }
  }
  
  @Override
  public final void refreshView()
  {
    // Computed once per pass, so the header number and every plus icon agree.
    int remaining = this.allocator.getRemaining(this.player.getSlotWidth((byte)38));
    for (int index = 0; index < this.statGrid.getCellCount(); index++)
    {
      UiLabel cell = new UiLabel("", 0, 0);
      // Minus icons for rows 1 and up, tinted active when that row has pending points. Index 5
      // reads counter (5-4)/4 = 0, and the test index > columns skips header cell 1.
      if ((index % this.columns == 1) && (index > this.columns))
      {
        if (this.allocator.getCount((index - this.columns) / this.columns) > 0) {
          cell.setIcon(this.activeTint);
        } else {
          cell.setIcon(this.inactiveTint);
        }
        cell.addStyle(262144);
        this.statGrid.setCell(cell, index);
      }
      else if (index % this.columns == 2)
      {
        byte slot;
        int value;
        if (index < this.columns)
        {
          // Header value cell (index 2) shows the remaining points.
          this.textBuffer.append(remaining);
          this.textBuffer.append("_9*");
          cell.setLabel(this.textBuffer.toString(), 7, 1);
        }
        else
        {
          // Index 6 shows slot 33 plus rowCosts[0], and index 10 shows slot 34 plus rowCosts[1].
          // The prefix is added only when pending points raise the value.
          slot = (byte)((index - 6) / this.columns + 33);
          value = this.player.getSlotWidth(slot) + this.rowCosts[((index - 6) / this.columns)];
          if (value > this.player.getSlotWidth(slot)) {
            this.textBuffer.append("_9*");
          }
          this.textBuffer.append(value);
          cell.setLabel(this.textBuffer.toString(), 7, 1);
        }
        this.textBuffer.setLength(0);
        cell.removeStyle(262144);
        this.statGrid.setCell(cell, index);
      }
      else if ((index % this.columns == 3) && (index > this.columns))
      {
        // Plus icons turn green while any points remain, whatever the row.
        if (remaining > 0) {
          cell.setIcon(this.greenTint);
        } else {
          cell.setIcon(this.greyTint);
        }
        cell.addStyle(262144);
        this.statGrid.setCell(cell, index);
      }
    }
    // updateExpBars runs after updatePointLabels and sets the hp and attack bar labels again, so
    // its plain current/max text is what those bars are left showing.
    updatePointLabels();
    updateExpBars();
    updateAutoModeLabel();
    updateProgressBar();
  }
  
  @Override
  protected final void onEvent(UiComponent ctrl)
  {
    int eventId = ctrl.groupId;
    if ((!this.previewing) || (eventId == 133045)) {
      switch (eventId)
      {
        case 133005: 
          // Opens a confirmation window with this panel as listener; the answer comes back through
          // onDialogResult.
          UiManager.getInstance().createWindow("您确定要升级？", 0, this);
          break;
        case 133006: 
          // The chosen entry returns through onMenuSelect.
          UiManager.getInstance().showTipPanelDefault(new String[] { "自动", "手动" }, this);
          break;
        case 133007: 
          this.savedBonuses = null;
          // Sends sub-code 4 for this player's type id; the local allocator is left as it is.
          PacketHelper.sendPacket(1128, new IntValue(PlayerActor.getInstance().getTypeId()), new ShortParam((short)4));
          break;
        case 133008: 
          if (!this.allocator.hasPositive())
          {
            UiManager.getInstance().createTextPanel("当前并未分配剩余点数！");
          }
          else
          {
            loadBonusValues();
            short[] counts = this.allocator.values;
            // Packet layout is type id, sub-code 1, then counters 0 to 4 in row order. The bonus
            // values are reloaded just before sending.
            PacketHelper.sendPacket(1128, new IntValue(PlayerActor.getInstance().getTypeId()), new ShortParam((short)1), new ShortParam(counts[0]), new ShortParam(counts[1]), new ShortParam(counts[2]), new ShortParam(counts[3]), new ShortParam(counts[4]));
            GameScreen.beginLoading(true, false);
            // Counters are cleared right after sending, so the next refresh shows base values
            // only.
            this.allocator.reset();
          }
          break;
        case 133045: 
          if (!this.allocator.hasPositive())
          {
            UiManager.getInstance().createTextPanel("当前并未分配剩余点数！");
          }
          else
          {
            // The allocator is kept during preview, so leaving preview returns to the same pending
            // counts.
            this.previewing = (!this.previewing);
            if (this.previewing)
            {
              short[] counts = this.allocator.values;
              // Same layout as save, but with sub-code 5.
              PacketHelper.sendPacket(1128, new IntValue(PlayerActor.getInstance().getTypeId()), new ShortParam((short)5), new ShortParam(counts[0]), new ShortParam(counts[1]), new ShortParam(counts[2]), new ShortParam(counts[3]), new ShortParam(counts[4]));
              GameScreen.beginLoading(true, true);
              this.previewButton.setLabel("取消", 1, 5);
            }
            else
            {
              this.previewButton.setLabel("预览", 1, 5);
              // Zeroes bonusValues in place and redraws, which drops every "+n" suffix because no
              // live value is below zero.
              if (this.bonusValues != null) {
                for (int index = 0; index < this.bonusValues.length; index++) {
                  this.bonusValues[index] = 0;
                }
              }
              setBonusValues(this.bonusValues);
            }
          }
          break;
      }
    } else {
      UiManager.getInstance().createTextPanel("加点预览模式下，无法操作！");
    }
  }
  
  @Override
  public final boolean onMenuSelect(String s)
  {
    if (s.equals("自动"))
    {
      // Clears only the manual flag bit (x ^ 0xFFFFFFFF is ~x). Both branches update slot 76
      // locally and send action 36 with 0 for auto or 1 for manual.
      int mask = PlayerActor.getInstance().getSlotWidth((byte)76) & (PlayerActor.MANUAL_UPGRADE_FLAG ^ 0xFFFFFFFF);
      PlayerActor.getInstance().setStat((byte)76, mask);
      ServerPacketHandler.sendActionRequest((short)36, 0);
      updateAutoModeLabel();
      UiManager.getInstance().createTextPanel("您已经将升级切换为自动升级模式，累计经验达到升级条件时将自动升级！");
    }
    else if (s.equals("手动"))
    {
      int mask = PlayerActor.getInstance().getSlotWidth((byte)76) | PlayerActor.MANUAL_UPGRADE_FLAG;
      PlayerActor.getInstance().setStat((byte)76, mask);
      ServerPacketHandler.sendActionRequest((short)36, 1);
      updateAutoModeLabel();
      UiManager.getInstance().createTextPanel("您已经将升级切换为手动升级模式，累计经验达到升级条件时需要您手动点击升级提升等级！");
    }
    // Returns true for every string, including unmatched ones.
    return true;
  }

  @Override
  protected final void onInit()
  {
    int slot;
    // The frame sprites are created once and shared by all five buttons.
    if (this.normalFrame == null) {
      this.normalFrame = new Sprite(1341328, 0);
    }
    if (this.pressedFrame == null) {
      this.pressedFrame = new Sprite(1341028, 0);
    }
    this.saveButton = ((UiLabel)findCtrl(133008));
    this.saveButton.setSprites(this.normalFrame, this.pressedFrame);
    this.saveButton.setLabel("保存", 1, 5);
    this.autoModeButton = ((UiLabel)findCtrl(133006));
    this.autoModeButton.setSprites(this.normalFrame, this.pressedFrame);
    this.autoModeButton.setLabel("自动", 1, 5);
    updateAutoModeLabel();
    this.upgradeButton = ((UiLabel)findCtrl(133005));
    this.upgradeButton.setSprites(this.normalFrame, this.pressedFrame);
    this.upgradeButton.setLabel("升级", 1, 5);
    this.resetButton = ((UiLabel)findCtrl(133007));
    this.resetButton.setSprites(this.normalFrame, this.pressedFrame);
    this.resetButton.setLabel("洗点", 1, 5);
    this.previewButton = ((UiLabel)findCtrl(133045));
    this.previewButton.setSprites(this.normalFrame, this.pressedFrame);
    this.previewButton.setLabel("预览", 1, 5);
    addStyle2(8);
    addStyle2(16);
    addStyle2(512);
    this.hpLabel = ((UiLabel)findCtrl(133024));
    this.hpLabel.setLabel("生命", 0, 10);
    this.hpBar = ((UiLabel)findCtrl(133031));
    this.hpBar.setSprites(new Sprite(1320917, 0), new Sprite(1321017, 0));
    this.hpBar.addStyle(4096);
    this.hpBar.setFillSprites(this.hpFillLow, this.hpFillHigh);
    this.powerLabel = ((UiLabel)findCtrl(133025));
    this.powerLabel.setLabel("法力", 0, 10);
    this.attackBar = ((UiLabel)findCtrl(133032));
    this.attackBar.setSprites(new Sprite(1310917, 0), new Sprite(1311017, 0));
    this.attackBar.addStyle(4096);
    this.attackBar.setFillSprites(this.attackFillLow, this.attackFillHigh);
    this.expLabel = ((UiLabel)findCtrl(133026));
    this.expLabel.setLabel("经验", 0, 10);
    this.expBar = ((UiLabel)findCtrl(133033));
    this.expBar.setSprites(new Sprite(1360816, 0), new Sprite(1361016, 0));
    this.expBar.addStyle(4096);
    // Must run after hpBar, attackBar and expBar are looked up, since it dereferences all three.
    updateExpBars();
    this.statGrid = ((GridWidget)findCtrl(133004));
    this.statGrid.addStyle(1052160);
    int remaining = this.allocator.getRemaining(this.player.getSlotWidth((byte)38));
    // each row: name, minus button, value, plus button
    for (int index = 0; index < this.statGrid.getCellCount(); index++)
    {
      UiLabel cell = new UiLabel("", 0, 0);
      cell.removeStyle(262144);
      byte slot2;
      int value;
      if (index % this.columns == 0)
      {
        // Column 0 takes its name from ATTR_NAMES by row, so cell 8 (row 2) uses ATTR_NAMES[2].
        cell.setLabel(GameConstants.ATTR_NAMES[(index / 4)], 0, 10);
      }
      else if (index % this.columns == 1)
      {
        if (index < this.columns)
        {
          cell.setLabel(":", 8, 0);
        }
        else
        {
          if (this.allocator.getCount((index - this.columns) / this.columns) > 0) {
            cell.setIcon(this.activeTint);
          } else {
            cell.setIcon(this.inactiveTint);
          }
          cell.addStyle(262144);
        }
      }
      else if (index % this.columns == 2)
      {
        if (index < this.columns)
        {
          this.textBuffer.append(remaining);
          cell.setLabel(this.textBuffer.toString(), 7, 1);
        }
        else
        {
          slot2 = (byte)((index - 6) / this.columns + 33);
          value = this.player.getSlotWidth(slot2) + this.rowCosts[((index - 6) / this.columns)];
          this.textBuffer.append(value);
          cell.setLabel(this.textBuffer.toString(), 7, 1);
        }
        this.textBuffer.setLength(0);
      }
      else if ((index % this.columns == 3) && (index > this.columns))
      {
        if (remaining > 0) {
          cell.setIcon(this.greenTint);
        } else {
          cell.setIcon(this.greyTint);
        }
        cell.addStyle(262144);
      }
      this.statGrid.setCell(cell, index);
    }
    this.pointGrid = ((GridWidget)findCtrl(133022));
    // Marks value cells with 1 and name cells with 0. Cell 11 gets 0 and no setCell call, matching
    // the exclusion in updatePointLabels.
    int[] flags = new int[this.pointGrid.getCellCount()];
    for (int index = 0; index < this.pointGrid.getCellCount(); index++)
    {
      UiLabel cell = new UiLabel("", 0, 0);
      if (index % 2 == 0)
      {
        cell.setLabel(GameConstants.combatStatNamesWithSpeed[(index / 2)], 0, 10);
        this.pointGrid.setCell(cell, index);
      }
      else if (index % 2 == 1)
      {
        flags[index] = 1;
        if (index == 11)
        {
          flags[index] = 0;
          continue;
        }
        int statId = (index - 1) / 2 + 44;
        int statValue = this.player.getSlotWidth((byte)statId);
        this.textBuffer.append(statValue);
        cell.setLabel(this.textBuffer.toString(), 7, 0);
        this.textBuffer.setLength(0);
      }
      this.pointGrid.setCell(cell, index);
    }
    this.pointGrid.setBarImages(null, null, flags);
    this.pointGrid.addStyle(65536);
    ((ItemList)findCtrl(133001)).addStyle(2);
    this.goldBar = ((UiLabel)findCtrl(133002));
    this.goldBar.setSprites(new Sprite(1130000), new Sprite(1140000));
    this.goldBar.addStyle(4096);
    StringBuffer buffer = new StringBuffer();
    buffer.append(this.player.getText());
    this.goldBar.setText(buffer.toString());
    buffer.setLength(0);
    this.progressBar = ((UiLabel)findCtrl(133003));
    this.progressBar.setIcon(new Sprite(1170000));
    updateProgressBar();
    this.moneyButton = ((UiLabel)findCtrl(133044));
    this.moneyButton.setIcon(new Sprite(1370000 + this.player.getSlotWidth((byte)39)));
    // Fills bonusValues with the current values, so no "+n" suffix shows until they change.
    loadBonusValues();
    Sprite sprite1 = new Sprite(2341229, 0);
    Sprite sprite2 = new Sprite(2341029, 0);
    // Styles ids 133011 to 133016; any id that findCtrl does not return is skipped.
    for (slot = 0; slot < 6; slot++)
    {
      UiLabel cell = (UiLabel)findCtrl(133011 + slot);
      if (cell != null)
      {
        cell.setSprites(sprite1, sprite2);
        cell.addStyle(4096);
      }
    }
  }

  @Override
  public final void onDialogResult(int index)
  {
    // Index 0 is the confirming choice of the upgrade window.
    if (index == 0) {
      // Refuses when slot 11 is at least 5 and slot 12 is 0, with the message that the player has
      // joined no sect and cannot level up. Otherwise it sends request 1129 with 3.
      if ((PlayerActor.getInstance().getSlotWidth((byte)11) >= 5) && (PlayerActor.getInstance().getSlotWidth((byte)12) == 0)) {
        UiManager.getInstance().createTextPanel("暂未加入任何门派，无法升级！");
      } else {
        PacketHelper.sendPacket(1129, (short)3);
      }
    }
  }
  
  public final void visibleTop()
  {
    // Discards pending counts each time the panel comes to the top, then redraws.
    this.allocator.reset();
    refreshView();
  }
  
  @Override
  protected final boolean onPreKey(int key)
  {
    // Moves focus between controls on a matching key; returning true consumes the key, and false
    // lets default handling run.
    switch (getFocusId())
    {
        case 133002:
            if (GameConstants.keyCodes[4] == key) {
                setFocusById(133005);
                return true;
            }
            break;
        case 133004:
            if (this.statGrid.getCursor() % 3 == 0)
            {
                if (GameConstants.keyCodes[2] == key) {
                    setFocusById(133002);
                    return true;
                }
            }
            break;
        case 133005:
        case 133006:
            if (GameConstants.keyCodes[4] == key) {
                setFocusById(133002);
                return true;
            }
            break;
        case 133007:
            if (GameConstants.keyCodes[4] == key)
            {
                setFocusById(133004);
                // Cursor 12 is row 3, column 0, and the save branch's cursor 14 is row 3, column
                // 2.
                this.statGrid.setCursor(12);
                return true;
            }
            break;
        case 133008:
            if (GameConstants.keyCodes[4] == key)
            {
                setFocusById(133004);
                this.statGrid.setCursor(14);
                return true;
            }
            break;
    }
    return false;
  }
}
