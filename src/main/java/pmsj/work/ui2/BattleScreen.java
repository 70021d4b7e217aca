/*
 * Runs the player's side of a turn-based battle on screen: it places the fighters, times each
 * round, lets the player and then the pet pick a command, and sends that command with its target
 * through `Fighter.sendCommand`. `scrollDownBy` sets up the fighters and calls `startRound`. From
 * then on `onTick` drives the round timer, rebuilds the target info panel, advances the battle
 * between rounds and starts the next round. Menu commands, shortcut slots, skills and items all
 * put their targets into `selectedTargets` and set the `command*` fields. Keys, taps or the soft
 * keys then confirm through `resendCommand`. Who is acting is tracked by comparing `activePos` by
 * reference with `playerPos` and `petPos`. Controls are looked up in `onInit`, so it must run
 * before anything that touches the panels.
 */
package pmsj.work.ui2;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.map.Animation;
import app.net.CommonUtil;
import app.net.Record;
import app.net.Timeout;
import game.work.main.AutoBattleState;
import game.work.main.BattleManager;
import game.work.main.GameController;
import game.work.main.GameScreen;
import game.work.main.RewardCalendar;
import game.work.main.SavedSettings;
import game.work.main.TimeSlot;
import game.work.skill.Action;
import game.work.skill.Actor;
import game.work.skill.BattleCell;
import game.work.skill.Fighter;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.Skill;
import game.work.skill.SkillList;
import game.work.skill.Station;
import game.work.skill.TeamManager;
import game.work.skill.TileMap;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.NumberLabel;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class BattleScreen
    extends CtrlContainer {
  /**
   * When true, the target info panel shows life and mana for every listed target, not only when
   * the first listed target is on side 0.
   */
  public boolean autoBattle;

  //主角位置索引
  private Record playerPos;

  //宠物位置索引
  private Record petPos;

  //当前操作对象的位置索引
  private Record activePos;

  //上次操作的角斗士位置索引
  private Record lastActivePos;

  /**
   * Copied from `Skill.FLAG_1` in `prepareSkill` and passed to the world's target searches so they
   * can select more than one cell.
   */
  private boolean multiTarget;
  /**
   * Command code that `resendCommand` sends for the current selection. 99 means a skill, so the
   * target is sent as a position id together with the skill id and level. Other codes set here
   * include 1 attack, 3 capture, 4 item, 9 protect and 13 view.
   */
  private short commandType;
  /**
   * Skill id or item slot for the pending command. Capture stores 4096 here and also passes it to
   * `hasTarget` in the flags position.
   */
  private int commandArg1;
  private int commandArg2;
  /**
   * Set only by the protect command, to the protector's type id, and reset to 0 by `resetCommand`.
   * It is passed as the last argument to every target search, so the search knows who is
   * protecting.
   */
  private int commandArg3;
  /**
   * Menu restriction bits last given to `setStatusFlags`. Each known bit colours one command red,
   * and bit 2048 swaps the whole menu for the short list.
   */
  private short statusMask;
  private short extraMask;
  /**
   * Per-label colours handed to `showMenu`, index-aligned with `menuLabels`. A null value means
   * default colours.
   */
  private int[] menuColors;

  //当前位置索引
  private int playerTargetIndex;
  /**
   * Last index chosen while the pet was the active actor. It is recorded by `handleKeyEvent` and
   * read back by `getEffectValue`, kept separately from the player's.
   */
  private int petTargetIndex;

  /**
   * Created on first use and reused with `setLength(0)` for each info panel row, so rebuilding the
   * panel creates no new buffers.
   */
  private StringBuffer textBuilder;
  /**
   * Icon slots for the full command menu, filled once from calendar 1 the first time that menu
   * opens.
   */
  private byte[] menuIconCache;

  /**
   * Control ids looked up in the loaded page by `onInit`.
   */
  private final int infoPanelId = 20003;
  private final int logPanelId = 20004;
  private final int listId = 20005;
  private ItemList infoPanel;
  private ItemList logPanel;
  private GridWidget selectionList;

  /**
   * Shortcut slot chosen this frame, or -1. `paint` passes it to `drawPageDots` and then resets
   * it, so the highlight lasts one frame.
   */
  private byte pendingKey = -1;
  private OptionPopup commandMenu;

  private BattleManager world = BattleManager.getInstance();
  private AutoBattleState turnManager = AutoBattleState.getInstance();
  /**
   * Grid positions currently highlighted as targets. A non-empty list means the screen is in
   * target selection. The soft key labels, arrow keys, taps and `resendCommand` all act on its
   * first element or on every element.
   */
  private Vector selectedTargets = new Vector();
  /**
   * Decision time in milliseconds for each new round started by `onTick`. 30900 makes `turnBar`
   * first show 30900 / 1000 = 30.
   */
  private int roundDelay = 30900;
  /**
   * Runs while the player may give orders. While it runs, `onTick` does not call
   * `world.updateBattle`, and `paint` draws the countdown and fighter markers.
   */
  private Timeout roundTimer = new Timeout();

  /**
   * 操作倒计时
   */
  private Timeout roundTimerTicks = new Timeout(900);
  /**
   * Shows the whole seconds left on `roundTimer`. It is refreshed at most once per
   * `roundTimerTicks` period.
   */
  private NumberLabel turnBar;
  private Sprite turnCountdown;

  /**
   * While a round runs, `paint` draws `allySprite` over fighters whose facing flag is set and this
   * sprite over the rest. `sendBattleCommand` sets the flag on the actor that just gave an order,
   * and `visibleTop` clears it on all fighters.
   */
  private Animation monsterSprite;

  /**
   * Drawn above the active fighter's head.
   */
  private Animation cursorSprite;
  private Animation allySprite;

  /**
   * Target category handed to the world's target searches. In `prepareSkill`, 0 and 1 pick the
   * player's or pet's own cell and 2 and 3 pick a whole side. Attack and capture use 21, item and
   * view use 98, and protect uses 11. -1 means no command is prepared.
   */
  private byte commandKind = -1;
  /**
   * Target filter bits. 508 is the default that `resetCommand` restores, and `prepareSkill` clears
   * some of its bits for certain skill flags.
   */
  private int commandFlags;

  /**
   * 选取目标移动光标刷新时间。
   */
  private int menuTickLimit;

  private Timeout menuTimer;
  /**
   * Seconds per `actionTimer` period. 30 gives a 30000 ms log row lifetime.
   */
  private byte roundSeconds;

  /**
   * Header row written at the top of the info panel when `onTick` rebuilds it, such as the skill
   * or item being used.
   */
  private String lastMessage;
  /**
   * The order here is the one `runMenuSlot` relies on for 1-based command shortcuts, and the one
   * `setStatusFlags` relies on when it colours indexes 0 to 8.
   */
  private final String[] menuLabels;
  /**
   * Either the same array as `menuLabels` or the four-entry restricted menu. `openCommandMenu`
   * checks this by reference to decide whether to show icons.
   */
  private String[] activeMenuLabels;
  private Sprite hpBar;
  private Sprite mpBar;
  final byte idleState;
  final byte busyState;
  /**
   * Restarted by each `appendLog`. When a full period passes without new lines, `onTick` drops the
   * oldest log row.
   */
  private Timeout actionTimer;
  /**
   * Makes auto mode fill the shortcut grid from calendar 1 only once.
   */
  private boolean firstFrame;

  /**
   * Sets up sprites, labels and timers only. The panels that come from the loaded page stay null
   * until `onInit`.
   */
  public BattleScreen() {
    commandKind = -1;
    commandFlags = 508;
    menuTickLimit = 300;
    menuTimer = new Timeout();
    roundSeconds = 30;
    lastMessage = "";
    monsterSprite = Animation.create(2240000, false);
    allySprite = Animation.create(2250000, false);
    turnCountdown = new Sprite(5700000);
    turnBar = new NumberLabel(56, 27, 5542329);
    cursorSprite = Animation.create(2120000, false);
    menuLabels = new String[] {
        "攻击", "技能", "物品", "防御", "保护", "捕捉", "召宠", "召回", "逃跑", "聊天", "查看", "自动"
    };
    activeMenuLabels = menuLabels;
    hpBar = new Sprite(2041333, 0);
    mpBar = new Sprite(2051633, 0);

    idleState = 0;
    busyState = 1;
    actionTimer = new Timeout(roundSeconds * 1000);
    firstFrame = true;
  }

  /**
   * Sends a command that needs no target or arguments. Here it is used with code 2 for defend, 6
   * for escape and 12 for standby.
   */
  private void scrollUpBy(int stack) {
    sendBattleCommand(stack, 0, 0, 0, 0);
  }

  /**
   * Runs shortcut slot `slot` for whoever is acting, using calendar 1 for the player and calendar
   * 2 for the pet. It returns false only when there is no active actor of either kind or the slot
   * is empty. Any existing entry counts as handled, even when nothing happened.
   */
  private boolean runMenuSlot(int slot) {
    TimeSlot slotInfo;
    if (this.playerPos == this.activePos) {
      slotInfo = RewardCalendar.getCalendar( (byte) 1).getEntry(slot);
    }
    else if (this.petPos == this.activePos) {
      slotInfo = RewardCalendar.getCalendar( (byte) 2).getEntry(slot);
    }
    else {
      slotInfo = null;
    }
    boolean handled;
    if (slotInfo == null) {
      handled = false;
    }
    else {
      // Entry type 0 is a 1-based command index: value 3 becomes index 2, which is "物品". Values 10
      // and 11 map to chat and view for either actor. All other commands work only for the player
      // and only in the range 1 to 12.
      switch (slotInfo.type) {
        case 0:
          if (10 == slotInfo.value) {
            selectMenuLabel(slotInfo.value - 1, "聊天");
          }
          else if (11 == slotInfo.value) {
            selectMenuLabel(slotInfo.value - 1, "查看");
          }
          else if (activePos != null &&
                   slotInfo.value > 0 &&
                   playerPos == activePos &&
                   slotInfo.value <= menuLabels.length) {
            selectMenuLabel(slotInfo.value - 1, menuLabels[slotInfo.value - 1]);
          }
          else {
          }
          break;
        case 1:
          // Type 1 is an item id looked up in the bag, so a used-up item shows a message instead
          // of starting target selection.
          if (activePos != null) {
            Item bagEntry = ItemBook.findInBag(slotInfo.value);
            if (bagEntry == null) {
              UiManager.getInstance().createTextPanel("物品已用完");
            }
            else {
              canUseItem(bagEntry);
            }
          }
          else {
          }
          break;
        case 2:
          BattleScreen battleScreen = this;

          Fighter actor;
          boolean activeAlive;
          Skill selectedSkill;
          // Type 2 is a skill id. It is searched in the player's skill list when the player is
          // active and alive, and in the pet's list otherwise.
          if (battleScreen.playerPos == null) {
            activeAlive = false;
          }
          else if (battleScreen.playerPos != battleScreen.activePos) {
            activeAlive = false;
          }
          else {
            actor = battleScreen.getPlayerActor();
            activeAlive = actor == null ? false : !actor.isDead();
          }
          if (activeAlive) {
            selectedSkill = PetRegistry.skills.findById(slotInfo.value);
          }
          else if (PetRegistry.petSkills != null) {
            selectedSkill = PetRegistry.petSkills.findById(slotInfo.value);
          }
          else {
            selectedSkill = null;
          }

          if (selectedSkill != null) {
            this.useSkill(selectedSkill);
          }
          else {
          }
          break;
        default:
          break;
      }
      handled = true;
    }
    return handled;
  }

  /**
   * Returns a message when the skill cannot be used now, otherwise null. `KIND_9` divided by 10
   * gives the skill's category, so 35 becomes 3. Categories 3 and 4 are refused while the fighter
   * has status flag 4. A null fighter is never refused.
   */
  private static String checkSkillBlocked(Fighter fighter, Skill skill) {
    String result;
    if (fighter == null) {
      result = null;
    }
    else {
      int skillType = skill.getAttr(Skill.KIND_9)/10;
      result = ((3 == skillType) || (4 == skillType)) &&
          fighter.hasStatusFlag(4) ? "缴械状态下不可使用该技能" : null;
    }
    return result;
  }

  /**
   * Plain attack fallback for auto mode. It resets to the default filter, lets the world pick a
   * kind-21 target and sends command 1 at the first target's type id and group. If the world finds
   * nothing, nothing is sent.
   */
  private void finishTargetSelection(Fighter fighter) {
    resetCommand();
    world.hasTarget(selectedTargets, 21, commandFlags, 0);
    if (selectedTargets.size() > 0) {
      Fighter scrollTime = prepareScroll();
      fighter.sendCommand(1,
                          world.getActiveId(),
                          scrollTime.getTypeId(),
                          scrollTime.refreshIcons(),
                          0, 0);
      selectedTargets.removeAllElements();
    }
  }

  /**
   * Issues the queued auto action for one side. Action 99 uses the queued skill when it is usable.
   * A skill refused by `checkSkillBlocked` sends nothing, while an unusable or missing skill falls
   * back to an attack. Action 1 attacks, action 2 sends with no target, and any other action sends
   * nothing.
   */
  private void castOnTarget(Fighter fighter, byte roleIndex) {
    resetCommand();
    short actionType = this.turnManager.getSpeed(roleIndex);
    if (99 == actionType) {
      Skill queued = this.turnManager.getTarget(roleIndex);
      if ( (queued != null) && (queued.checkUsable() == null)) {
        String error = checkSkillBlocked(fighter, queued);
        if (error != null) {
          return;
        }

        prepareSkill(queued);
        // When the skill found no targets, the turn is not wasted: it becomes a normal attack.
        if (selectedTargets.size() <= 0) {
          finishTargetSelection(fighter);
        }
        else {

          Record dd = (Record) this.selectedTargets.firstElement();
          int targetId = world.positionToId(dd);
          fighter.sendCommand(actionType, world.getActiveId(), targetId, 0,
                              queued.getId(),
                              queued.getAttr(Skill.LEVEL));
          selectedTargets.removeAllElements();
          return;
        }
      }
      else {
        finishTargetSelection(fighter);
      }
    }
    else if (1 == actionType) {
      finishTargetSelection(fighter);
    }
    else if (2 == actionType) {
      fighter.sendCommand(actionType, world.getActiveId(), 0, 0, 0, 0);
    }
  }

  /**
   * Puts one icon per calendar entry into the grid cells. It stops at whichever is smaller, the
   * cell count or the entry count, so extra cells keep their old content.
   */
  private void populateMenu(RewardCalendar calendar) {
    int menuCount = this.selectionList.getCellCount();
    for (int i = 0; i < menuCount && i < calendar.entries.size(); ++i) {
      UiLabel label = new UiLabel("", 0);
      this.selectionList.setCell(label, i);
      TimeSlot slotInfo = (TimeSlot) calendar.entries.elementAt(i);
      label.setIcon(slotInfo.toSprite());
    }
  }

  /**
   * Starts a round with `plus` milliseconds to decide. A spectator only gets the countdown.
   * Otherwise the panel shows the round as `getActiveId() + 1`, so id 0 is shown as round 1, and
   * then the game either acts automatically or opens the command menu.
   */
  private void startRound(boolean resetAuto, int plus) {
    if (world.isSpectator()) {
      infoPanel.setVisible(false);
      this.roundTimer.start(plus);
      turnBar.setVisible(true);
      turnBar.setValue(plus / 1000);
    }
    else {
      infoPanel.setVisible(true);
      StringBuffer buffer = new StringBuffer("第").append(world.getActiveId() +
          1).append("回合");
      infoPanel.setText(buffer.toString());
      // When asked to reset and the world has a pending switch, auto mode is turned off so the
      // player chooses this round by hand.
      if (resetAuto && turnManager.isAuto()) {
        if (this.world.pendingSwitch) {
          this.turnManager.setAutoOn(false);
        }
        else {
        }
      }
      else {
      }
      roundTimer.start(plus);
      turnBar.setVisible(true);
      turnBar.setValue(plus / 1000);

      // In auto mode both actors' orders are sent at once, and the remaining auto round count is
      // lowered once per round.
      if (this.turnManager.isAuto()) {
        updateActorActions();
        this.turnManager.decrementRemaining();
        updateSelectionList();
        UiManager.refreshPanel(108);
      }
      else {
        infoPanel.setVisible(false);
        clearCommandState();
        topFocusCtrl();
        // A dead player cannot use the menu, so the round switches to auto mode and the pet's
        // queued action is sent instead.
        if (getPlayerActor().isDead()) {
          this.turnManager.setAutoOn(true);
          updateActorActions();
          topFocusCtrl();
        }
        else {
          openCommandMenu();
        }
      }

      // If panel 21 is present, it is reopened with a notice that a new round has started.
      CtrlContainer battleRoot = UiManager.getInstance().findByCode(21);
      if (battleRoot != null) {
        UiManager.getInstance().openPanel(21, battleRoot);
        UiManager.getInstance().createTextPanel("新的一回合开始了!");
      }
    }
  }

  /**
   * Paints `colors[index]` red when `flag` is set in `mask`. Otherwise the slot keeps the colour
   * already in it.
   */
  private static void applyFlag(int[] colors, int index,
                                short mask, short flag) {
    if ( (mask & flag) != 0) {
      colors[index] = GameConstants.RED;
    }
    else {
    }
  }

  /**
   * Makes the pet the active actor and shows the menu for it. `activePos` is cleared first, so on
   * failure, when there is no pet or it is dead, no one is active.
   */
  private boolean activatePet() {
    this.activePos = null;
    Fighter pet = getPetActor();
    boolean success;
    if (pet != null) {
      if (pet.isDead()) {
        success = false;
      }
      else {
        this.activePos = this.petPos;
        this.commandMenu.setVisible(true);
        this.commandMenu.setFocused(true);
        this.updateSelectionList();
        success = true;
      }
    }
    else {
      success = false;
    }
    return success;
  }

  /**
   * Confirms the prepared command against the first selected target. An empty selection sends
   * nothing. Skills send a position id with the skill id and level. Every other command sends the
   * target fighter's type id and group, or 0 for both when no fighter stands on the cell.
   */
  private void resendCommand() {
    int flags = 0;
    if (this.selectedTargets.size() == 0) {
    }
    else if (99 == this.commandType) {
      Record dd = (Record) this.selectedTargets.firstElement();
      int targetId = world.positionToId(dd);

      sendBattleCommand(this.commandType, targetId, 0, this.commandArg1,
                        this.commandArg2);
    }
    else {
      Fighter scrollTime = prepareScroll();
      int cc = scrollTime == null ? 0 : scrollTime.getTypeId();
      flags = scrollTime != null ? scrollTime.refreshIcons() : flags;
      sendBattleCommand(this.commandType, cc, flags, this.commandArg1,
                        this.commandArg2);
    }
  }

  private Fighter getPetActor() {
    return this.petPos == null ? null : world.getFighterByPos(petPos);
  }

  private Fighter getPlayerActor() {
    return this.playerPos == null ? null :
        world.getFighterByPos(playerPos);
  }

  /**
   * Returns the fighter who would give the next command. With no active position, a spectator
   * falls back to the player's entry in the world's reserve roster, so spectator commands still
   * have a sender.
   */
  private Fighter getActiveActor() {
    Fighter active;

    if (this.activePos != null) {
      if (this.playerPos == this.activePos) {
        active = getPlayerActor();
      }
      else if (this.petPos == this.activePos) {
        active = getPetActor();
      }
      else {
        active = null;
      }
    }
    else if (world.isSpectator() && world.reserveRoster != null) {
      active = (Fighter) world.reserveRoster.get(PlayerActor.
          getInstance().getTypeId());
    }
    else {
      active = null;
    }
    return active;
  }

  /**
   * Ends the actor's turn and drops any highlighted targets.
   */
  private void clearActive() {
    this.activePos = null;
    this.selectedTargets.removeAllElements();
  }

  /**
   * Lists the pets that may be summoned: not the pet already out, slot 9 at most the hero's level,
   * slot 7 at most 5 above it, and slot 38 positive. With the hero at level 20, a pet whose slot 7
   * is 25 passes and one with 26 is left out.
   */
  private void showSummonList() {
    Vector candidates = new Vector();
    int total = PetRegistry.stations.size();
    int activeId = PetRegistry.activePet == null ? 0 : PetRegistry.activePet.getTypeId();
    int heroLevel = PlayerActor.getInstance().getLevel();
    for (int idx = 0; idx < total; ++idx) {
      Station candidate = (Station) PetRegistry.stations.elementAt(idx);
      if (candidate.getTypeId() != activeId && candidate.getSlotWidth( (byte) 9) <= heroLevel &&
          candidate.getSlotWidth( (byte) 7) - heroLevel <= 5 && candidate.getSlotWidth( (byte) 38) > 0) {
        candidates.addElement(candidate);
      }
      else {
      }
    }

    UiManager.getInstance().createMessagePanel(candidates, null, 0, true, false, this);
  }

  /**
   * Hides the info panel and schedules `onTick` to rebuild it after `menuTickLimit` ms, so the
   * panel follows the cursor without being rebuilt on every move.
   */
  private void resetMenuTimer() {
    this.menuTimer.start(this.menuTickLimit);
    this.infoPanel.setVisible(false);
  }

  /**
   * Clears the target setup back to defaults. It leaves `commandType`, `commandArg2` and
   * `selectedTargets` alone, so callers set the command type after calling this.
   */
  private void resetCommand() {
    this.commandKind = -1;
    this.multiTarget = false;
    this.commandArg1 = 0;
    this.commandFlags = 508;

    this.commandArg3 = 0;
  }

  /**
   * Anchors the log panel's bottom 35 px above the screen bottom, with 7 px more when surface
   * messages are shown. For example, a 320 px screen with a 20 px tall log gives posY 320 - 42 -
   * 20 = 258.
   */
  private void layoutLog() {
    this.logPanel.resetContentHeight();
    int bottomY;
    if (SavedSettings.showSurfaceMessages) {
      bottomY = GameScreen.screenHeight - 35 - 7;
    }
    else {
      bottomY = GameScreen.screenHeight - 35;
    }

    this.logPanel.posY = (short) (bottomY - this.logPanel.height);
  }

  /**
   * Keeps the shortcut grid in step with the actor and hides it when surface messages are off. In
   * auto mode the player's calendar is loaded once. By hand, the grid is refilled only when the
   * active actor changes, and only the player has a calendar here, so the pet leaves the grid as
   * it was.
   */
  private void updateSelectionList() {
    if (SavedSettings.showSurfaceMessages) {

      if (this.turnManager.isAuto()) {
        // Forgetting the last actor makes the next manual turn refill the grid.
        this.lastActivePos = null;
        if (this.firstFrame) {
          this.populateMenu(RewardCalendar.getCalendar( (byte) 1));
          this.firstFrame = false;
        }
        else {
        }
      }
      else if (activePos == null || lastActivePos == activePos) {
      }
      else {
        this.lastActivePos = this.activePos;
        RewardCalendar calendar;
        if (this.playerPos == this.activePos) {
          calendar = RewardCalendar.getCalendar( (byte) 1);
        }
        else {
          calendar = null;
        }

        if (calendar != null) {
          this.populateMenu(calendar);
        }

      }
    }
    else {
      this.selectionList.setVisible(false);
    }
  }

  /**
   * Sends a command for the active actor in the current round. Nothing happens when there is no
   * active actor. View (13) leaves the menu, targets and turn in place so the player can keep
   * looking. Any other code marks the actor, hides the menu and info panel, and ends the turn.
   */
  private void sendBattleCommand(int commandType, int targetId,
                                 int hasValue, int value1, int value2) {
    Fighter fighter = getActiveActor();
    if (fighter != null) {
      fighter.sendCommand(commandType, world.getActiveId(), targetId,
                                             hasValue, value1, value2);
      if (commandType != 13) {
        fighter.setFacingLeft(true);
        commandMenu.setVisible(false);
        selectedTargets.removeAllElements();
        infoPanel.setVisible(false);
        if (playerPos == activePos) {
          clearActive();
        }
        else if (petPos == activePos) {
          clearActive();
        }
        else {
        }
      }
      else {
      }
    }
    else {
    }
  }

  /**
   * Runs the command named `label`. If that returns false and the same actor is still active, the
   * slot key is passed on to the menu. The actor check stops a command that already ended the turn
   * from also driving the menu.
   */
  private void selectMenuLabel(int slot, String label) {
    Record active = this.activePos;
    if (!onMenuSelect(label) && active == this.activePos) {
      this.commandMenu.handleKeyEvent(slot);
    }
  }

  /**
   * Sets up a skill command and fills `selectedTargets` with default targets. Special skills take
   * their target kind from the equipped item, and with nothing equipped the method stops after
   * `resetCommand`.
   */
  private void prepareSkill(Skill skill) {
    resetCommand();
    int equipId;
    if (skill.isSpecial()) {
      equipId = ItemBook.getEquippedValue();
      if ( -1 == equipId) {
        return;
      }
      this.commandKind = Skill.getTypeCode(equipId);
    }
    else {
      this.commandKind = (byte) skill.getAttr(Skill.KIND_8);
    }

    this.commandArg1 = skill.getId();
    this.commandArg2 = skill.getAttr(Skill.LEVEL);
    this.commandType = 99;
    this.multiTarget = skill.hasFlag(Skill.FLAG_1);
    this.commandFlags = 508;
    // Each flag clears bits from the default 508. `FLAG_4` clears 4, 16 and 64, giving 424.
    // `FLAG_8` clears 8, 32 and 128. `FLAG_16` clears 256. With all three set, 508 drops to 0.
    if (skill.hasFlag(Skill.FLAG_4)) {
      this.commandFlags &= -85;
    }

    if (skill.hasFlag(Skill.FLAG_8)) {
      this.commandFlags &= -169;
    }

    if (skill.hasFlag(Skill.FLAG_16)) {
      this.commandFlags &= -257;
    }

    this.selectedTargets.removeAllElements();
    // Kinds 0 and 1 target the caster's own cell or the pet's cell, kinds 2 and 3 take every cell
    // of side 0 or 1, and other kinds let the world pick the best target.
    switch (this.commandKind) {
      case 0:
        this.selectedTargets.addElement(this.playerPos);
        break;
      case 1:
        if (getPetActor() != null) {
          this.selectedTargets.addElement(this.petPos);
        }

        break;
      case 2:
        this.world.listSideCells(this.selectedTargets, (byte) 0);
        break;
      case 3:
        this.world.listSideCells(this.selectedTargets, (byte) 1);
        break;
      default:
        this.world.findBestTarget(this.selectedTargets, this.commandKind,
                                  this.multiTarget, this.commandFlags);
    }
  }

  /**
   * Sets the soft keys for the current phase. Between rounds only the menu key is shown. During a
   * round with no selection the left key reads "操作", and while selecting it reads "选择" with "返回"
   * on the right.
   */
  private void topFocusCtrl() {
    if (!this.roundTimer.isRunning()) {
      setLeftSoftKeyLabel("");
      setRightSoftKeyLabel("菜单");
    }
    else if (this.selectedTargets.size() == 0) {
      setLeftSoftKeyLabel("操作");
      setRightSoftKeyLabel("菜单");
    }
    else {
      setLeftSoftKeyLabel("选择");
      setRightSoftKeyLabel("返回");
    }
  }

  /**
   * Returns the fighter on the first selected cell. It returns null when nothing is selected or
   * the cell is empty.
   */
  private Fighter prepareScroll() {
    Fighter fighter;

    if (this.selectedTargets.size() == 0) {
      fighter = null;
    }
    else {
      Record dd = (Record) this.selectedTargets.firstElement();
      fighter = world.getFighterByPos(dd);
    }

    return fighter;
  }

  /**
   * Places the info panel above the log panel, keeping a 4 px gap when the log has content. For
   * example, a 320 px screen with messages off gives 285. A 30 px log lowers that to 251, and a 40
   * px panel then sits at posY 211.
   */
  private void scrollBarHeight() {
    this.infoPanel.resetContentHeight();
    int bottomY;
    if (SavedSettings.showSurfaceMessages) {
      bottomY = GameScreen.screenHeight - 35 - 7;
    }
    else {
      bottomY = GameScreen.screenHeight - 35;
    }

    bottomY -= logPanel.getContentHeight() > 0 ?
        ( (logPanel.getContentHeight() + 4)) : 0;
    this.infoPanel.posY = (short) (bottomY - this.infoPanel.height);
  }

  /**
   * Sends the automatic orders for both actors. When auto capture is enabled and the pet count is
   * below the player's stamina, the player tries command 3 (capture) on a fighter the world
   * reports ready. Otherwise the player uses its queued action. The pet then acts if present.
   */
  private void updateActorActions() {
    Fighter fighter = getPlayerActor();
    if (fighter != null) {
      if (this.turnManager.isEnabled() &&
          PetRegistry.getPetCount() < PlayerActor.getInstance().getStamina()) {
        Fighter other = world.findReadyFighter();
        if (other != null) {
          fighter.sendCommand(3,
                              world.getActiveId(),
                              other.getTypeId(),
                              other.refreshIcons(),
                              0, 0);
        }
        else {
          castOnTarget(fighter, AutoBattleState.SIDE_MAIN);
        }
      }
      else {
        castOnTarget(fighter, AutoBattleState.SIDE_MAIN);
      }
    }
    else {
    }

    fighter = getPetActor();
    if (fighter != null) {
      castOnTarget(fighter, AutoBattleState.SIDE_PET);
    }
    else {
    }
  }

  /**
   * Setting `commandType` to 0 and emptying the targets leaves `resendCommand` nothing to send.
   */
  private void clearCommandState() {
    this.commandType = 0;
    this.selectedTargets.removeAllElements();
    this.infoPanel.setVisible(false);
  }

  private void closeMenus() {
    commandMenu.setVisible(false);
    UiManager.getInstance().closePanel(47);
    UiManager.getInstance().closePanel(11);
    UiManager.getInstance().closePanel(26);
    UiManager.getInstance().closePanel(108);
    UiManager.getInstance().closePanel(107);
  }

  /**
   * Makes the player active and shows the command menu. A missing or dead player hands the turn to
   * the pet instead, and false means neither can act.
   */
  private boolean openCommandMenu() {
    Fighter player = getPlayerActor();
    boolean roleMenu;
    if (player == null || player.isDead()) {
      roleMenu = activatePet();
    }
    else {

      this.activePos = playerPos;

      this.commandMenu.setVisible(true);
      this.commandMenu.setFocused(true);

      byte[] icons;
      String[] labels;
      labels = this.activeMenuLabels;
      // Icons only match the full label list, so the restricted menu is shown without them.
      if (this.menuLabels == this.activeMenuLabels) {

        if (menuIconCache == null) {
          menuIconCache = new byte[menuLabels.length];
          RewardCalendar.getCalendar( (byte) 1).
              fillSlots(menuIconCache);
        }
        icons = menuIconCache;
      }
      else {
        icons = null;
      }
      commandMenu.showMenu(labels, 3, false, icons,
                           menuColors);
      this.updateSelectionList();
      roleMenu = true;
    }
    return roleMenu;
  }

  /**
   * Records the index chosen in a list for whichever actor is active, so `getEffectValue` can
   * restore it for that actor.
   */
  public final void handleKeyEvent(int selected) {
    if (this.activePos == null) {
    }
    else if (this.playerPos == this.activePos) {
      this.playerTargetIndex = selected;
    }
    else if (this.petPos == this.activePos) {
      this.petTargetIndex = selected;
    }
    else {
    }
  }

  /**
   * Sets up the battle and starts the first round with `length` ms to decide. The player is placed
   * at (0, 0, 0), and the pet's cell is the next one along the second axis, (0, 1, 0). All other
   * fighters are placed by the world.
   */
  public final void scrollDownBy(int length) {
    this.world.initUserSide();
    int fighterCount = world.fighters.open();
    for (byte i = 0; i < fighterCount; ++i) {
      Fighter fighter = (Fighter) world.fighters.nextKey();
      if (fighter.getTypeId() == PlayerActor.getInstance().getTypeId()) {
        this.playerPos = BattleManager.makePosition(0, 0, 0);
        world.placeFighter(fighter, this.playerPos);
        this.petPos = BattleManager.makePosition(this.playerPos.getInt(0),
            this.playerPos.getInt(1) + 1, this.playerPos.getInt(2));
      }
      else {
        world.placeFighter(fighter, null);
      }
    }
    if (world.isSpectator()) {
      setRightSoftKeyLabel("观战");
    }
    else {
    }

    this.startRound(true, length);
  }

  /**
   * Finds the index in `currentMenu` of the value last recorded for the active actor. It returns
   * -1 when no one is active.
   */
  public final int getEffectValue(SkillList currentMenu) {
    int activeIndex;
    if (activePos != null) {

      int targetIndex = 0;
      if (playerPos == activePos) {
        targetIndex = playerTargetIndex;
      }
      else if (petPos == activePos) {
        targetIndex = petTargetIndex;
      }
      else {}

      activeIndex = currentMenu.indexOfId(targetIndex);
    }
    else {
      activeIndex = -1;
    }
    return activeIndex;
  }

  /**
   * Handles a tap during target selection. It is ignored while the menu is open or nothing is
   * selected. Tapping a highlighted cell confirms the command. Otherwise the first cell near the
   * tap asks the world to select targets there, and the info panel is refreshed if any were found.
   */
  @Override
  protected final void onPointerFallback(int x, int y) {
    if (this.commandMenu.isVisible()) {}
    else {
      int count = this.selectedTargets.size();
      if (count == 0) {}
      else {
        BattleCell[][][] grid = this.world.grid;
        for (int i = 0; i < count; ++i) {
          Record dd = (Record) this.selectedTargets.elementAt(i);
          BattleCell cell = grid[dd.getInt(0)][dd.getInt(1)][dd.getInt(2)];
          if (cell.isNear(x, y)) {
            resendCommand();
            return;
          }
          else {}
        }

        for (int gridX = 0; gridX < grid.length; ++gridX) {

          BattleCell[][] planes = grid[gridX];
          for (int planeZ = 0; planeZ < planes.length; ++planeZ) {

            BattleCell[] lines = planes[planeZ];
            for (int lineY = 0; lineY < lines.length; ++lineY) {

              BattleCell cell = lines[lineY];
              if (cell.isNear(x, y)) {
                int targetCount = this.world.collectTargets(
                    this.selectedTargets,
                    this.commandKind,
                    this.multiTarget,
                    this.commandFlags,
                    gridX,
                    planeZ,
                    lineY,
                    this.commandArg3);
                if (targetCount > 0) {
                  this.resetMenuTimer();
                }
                else {}
                return;
              }
              else {}
            }
          }
        }
      }
    }
  }

  /**
   * Adds a battle log row. Restarting `actionTimer` puts off the removal of the oldest row.
   */
  public final void appendLog(StringBuffer line) {
    this.logPanel.addTextRow(line.toString());
    this.actionTimer.restart();
    this.layoutLog();
  }

  /**
   * Starts target selection for a skill, showing a message instead when the skill is unusable,
   * refused for the actor, or has no targets. It only prepares the skill: `resendCommand` sends it
   * once the player confirms.
   */
  public final void useSkill(Skill skill) {
    String error;

    error = skill.checkUsable();

    if (error != null) {
      UiManager.getInstance().createTextPanel(error);
    }
    else {
      Fighter microAttacker = getActiveActor();
      String microIssue = checkSkillBlocked(microAttacker, skill);

      if (microIssue != null) {
        UiManager.getInstance().createTextPanel(microIssue);
      }
      else {
        this.prepareSkill(skill);
        if (this.selectedTargets.size() == 0) {
          UiManager.getInstance().createTextPanel("该技能当前没有可以使用的对象!");
        }
        else {
          this.topFocusCtrl();
          UiManager.getInstance().closePanel(26);
          this.commandMenu.setVisible(false);
          StringBuffer buffer = new StringBuffer("使用技能:");

          buffer.append(skill.getAttrText(Skill.KIND_0));

          // At most one warning suffix is added. The mana check comes before the life check.
          if (PetRegistry.ItemText.getRange() < skill.getAttr(Skill.KIND_6)) {
            buffer.append("*2(法力不足)");
          }
          else if (PetRegistry.ItemText.getPriority() <=
                   skill.getAttr(Skill.KIND_5)) {
            buffer.append("*2(生命不足)");
          }
          else {
          }

          this.lastMessage = buffer.toString();
          this.resetMenuTimer();
        }
      }
    }
  }

  /**
   * Updates the menu restrictions when `mask` changes. The new labels and colours only show the
   * next time the menu is opened. Bit 2048 gives the four-entry menu. Otherwise each set bit turns
   * one command red: a mask of 5, for example, reddens attack and skill.
   */
  public final void setStatusFlags(short mask, short flags) {
    if (this.statusMask != mask) {
      this.statusMask = mask;
      if ( (this.statusMask & 2048) == 0) {
        this.activeMenuLabels = menuLabels;
        if (this.statusMask == 0) {
          this.menuColors = null;
        }
        else {
          this.menuColors = new int[menuLabels.length];
          for (int i = 0; i < this.menuColors.length; ++i) {
            this.menuColors[i] = 16316576;
          }

          applyFlag(this.menuColors, 0, this.statusMask, (short) 1); //KEY_ATTACK=>1
          applyFlag(this.menuColors, 1, this.statusMask, (short) 4); //KEY_SKILL=>4
          applyFlag(this.menuColors, 2, this.statusMask, (short) 32); //KEY_ITEM=>32
          applyFlag(this.menuColors, 3, this.statusMask, (short) 2); //KEY_DEFENSE=>2
          applyFlag(this.menuColors, 4, this.statusMask, (short) 512); //KEY_PROTECT=>512
          applyFlag(this.menuColors, 5, this.statusMask, (short) 64); //KEY_CAPTURE=>64
          applyFlag(this.menuColors, 6, this.statusMask, (short) 16); //KEY_SUMMON=>16
          applyFlag(this.menuColors, 7, this.statusMask, (short) 256); //KEY_RECALL
          applyFlag(this.menuColors, 8, this.statusMask, (short) 128); //KEY_ESCAPE=>128
        }
      }
      else {
        this.activeMenuLabels = new String[4];
        this.activeMenuLabels[0] = "待机";
        this.activeMenuLabels[1] = "聊天";
        this.activeMenuLabels[2] = "查看";
        this.activeMenuLabels[3] = "自动";
        this.menuColors = null;
      }
    }
    else {
    }

    if (this.extraMask != flags) {
      this.extraMask = flags;
    }
  }

  /**
   * Starts target selection for an item, using command 4 and target kind 98 with the item's own
   * flags as filter. Returns true when at least one target exists.
   */
  @Override
  public final boolean canUseItem(Item item) {
    this.commandKind = 98;
    this.commandType = 4;
    this.commandArg1 = item.slotX;
    this.commandFlags = item.flags;
    boolean matched = this.world.hasTarget(this.selectedTargets,
                                           commandKind, commandFlags, 0);
    if (matched) {
      this.commandMenu.setVisible(false);
      this.lastMessage = "使用物品:" + item.name;
      this.resetMenuTimer();
    }
    else {
      UiManager.getInstance().createTextPanel("该物品当前没有可使用的对象!");
    }

    this.topFocusCtrl();
    return matched;
  }

  /**
   * Turns a key into a shortcut slot: codes 10 and up become `keyCode - 10`, so 12 becomes slot 2,
   * and codes 7, 9 and 8 become slots 9, 10 and 11. Returns false for other keys or empty slots.
   */
  @Override
  public final boolean dispatchKeyAction(int keyCode) {
    this.pendingKey = -1;
    if (keyCode >= 10) {
      this.pendingKey = (byte) (keyCode - 10);
    }
    else if (7 == keyCode) {
      this.pendingKey = (byte) 9;
    }
    else if (9 == keyCode) {
      this.pendingKey = (byte) 10;
    }
    else if (8 == keyCode) {
      this.pendingKey = (byte) 11;
    }
    else {}

    return -1 != this.pendingKey ? this.runMenuSlot(this.pendingKey) : false;
  }

  /**
   * Drawing order matters here. Target markers are drawn under the battlefield, the battlefield
   * next, then the round markers for each fighter except those in group 4, the cursor over the
   * active fighter, then the child controls. The countdown and the auto-mode label are drawn last
   * so they stay on top.
   */
  @Override
  public final void paint(Graphics graphics, int x, int y) {
    int count = this.selectedTargets.size();
    for (int i = 0; i < count; ++i) {
      Record dd = (Record) this.selectedTargets.elementAt(i);
      BattleCell cell = this.world.grid[dd.getInt(0)][dd.getInt(1)][dd.getInt(2)];
      Actor.sharedImage.drawAndAdvance(cell.x, cell.y, graphics);
    }

    this.world.draw(graphics);
    if (this.roundTimer.isRunning()) {

      int fighterCount = this.world.fighters.open();
      for (byte battleX = 0; battleX < fighterCount; ++battleX) {
        Fighter fighter = (Fighter) this.world.fighters.nextKey();

        int group = fighter.refreshIcons();
        if (4 != group) {

          Animation actorImage =
              fighter.isFacingLeft() ? this.allySprite :
              this.monsterSprite;
          actorImage.drawAndAdvance(fighter.screenX + 12, fighter.screenY,
                                    graphics);
        }
      }
    }

    if (this.activePos != null) {
      Fighter activeFighter = world.getFighterByPos(activePos);
      if (activeFighter != null) {

        this.cursorSprite.drawAndAdvance(activeFighter.screenX,
                                         activeFighter.screenY -
                                         activeFighter.getImageHeight(),
                                         graphics);
      }
      else {
      }
    }
    else {
    }

    super.paint(graphics, x, y);
    if (this.selectionList.isVisible()) {
      GameController.drawPageDots(graphics, this.selectionList, this.pendingKey);
    }

    this.pendingKey = -1;
    if (!world.isSpectator()) {

      // The centred countdown appears only while the round runs and no one is active, which is
      // when the orders have been given.
      if ((activePos == null) && roundTimer.isRunning()) {
        int width = posX + ((this.width - this.turnCountdown.getWidth()) / 2);
        this.turnCountdown.draw(graphics, width, 5);
      }

      if (this.turnManager.isAuto()) {
        String label = this.turnManager.describe();
        // The auto-mode text is right-aligned and drawn three quarters down the screen: a 320 px
        // screen puts it at y = 240.
        int xx = GameScreen.screenWidth - GameConstants.defaultFont.stringWidth(label) +
            this.posX;
        int yy = GameScreen.screenHeight - ( (GameScreen.screenHeight / 4));
        CommonUtil.drawShadowText(graphics, label, xx, yy, GameConstants.WHITE_TEXT);
      }
    }
  }

  /**
   * A tap on a grid cell runs the same shortcut as the matching key.
   */
  @Override
  protected final void onEvent(UiComponent selected) {
    if (this.selectionList == selected) {
      this.pendingKey = (byte) this.selectionList.getCursor();
      this.runMenuSlot(this.pendingKey);
    }
  }

  /**
   * Runs a command by its label. It returns true when the command moved on to target selection and
   * closed the menu. It returns false when the command was sent at once or opened another panel. A
   * true return also updates the soft keys.
   */
  @Override
  public final boolean onMenuSelect(String commandName) {
    boolean arg1 = false;
    boolean flag2 = false;
    if (commandName.equals("攻击")) {
      resetCommand();
      commandKind = 21;
      this.commandType = 1;
      world.hasTarget(selectedTargets, commandKind, commandFlags, 0);

      arg1 = true;
      lastMessage = "攻击目标";
      resetMenuTimer();
    }
    else if (commandName.equals("技能")) {
      // The "no skills learned" message applies only when the player is active and its skill list
      // exists but is empty.
      if ( (playerPos == activePos) && PetRegistry.skills != null &&
          PetRegistry.skills.size() == 0) {
        UiManager.getInstance().createTextPanel("人物没有学会技能！");
        return true;
      }

      byte roleIndex = AutoBattleState.SIDE_MAIN;
      UiManager.getInstance().getPanel(26).setScrollIndex(roleIndex);
    }
    else if (commandName.equals("物品")) {
      // Only bag items with flag 1 are offered.
      Vector places = new Vector(2);
      Vector bag = ItemBook.getBag();
      for (int i = 0; i < bag.size(); ++i) {
        Item item = (Item) bag.elementAt(i);
        if (item.hasFlag(1)) {
          places.addElement(item);
        }
      }
      UiManager.getInstance().createListPanel(this, places);
    }
    else if (commandName.equals("防御")) {
      this.scrollUpBy(2);
      flag2 = true;
    }
    else if (commandName.equals("自动")) {
      this.turnManager.setAutoOn(true);
      updateActorActions();
      arg1 = true;

      topFocusCtrl();
    }
    else if (commandName.equals("捕捉")) {
      // The pet bag is full when the pet count reaches the player's stamina, the same limit that
      // auto capture checks.
      if (PetRegistry.getPetCount() >=
          PlayerActor.getInstance().getStamina()) {
        UiManager.getInstance().createTextPanel("宠物背包已满");
      }
      else {
        resetCommand();
        this.commandType = 3;
        commandKind = 21;
        commandArg1 = 4096;
        boolean di = this.world.hasTarget(selectedTargets, commandKind,
                                          this.commandArg1, 0);
        if (di) {
          arg1 = true;
          lastMessage = "捕捉目标";
          resetMenuTimer();
        }
        else {
          UiManager.getInstance().createTextPanel("当前没有可以捕捉的对象!");
        }
      }
    }
    else if (commandName.equals("召宠")) {
      this.showSummonList();
    }
    else if (commandName.equals("召回")) {
      Fighter pet = getPetActor();
      if (pet != null) {
        sendBattleCommand(8, pet.getTypeId(), 0, 0, 0);
        flag2 = true;
      }
      else {
        UiManager.getInstance().createTextPanel("当前没有出战的宠物");
      }
    }
    else if (commandName.equals("逃跑")) {
      // On maps with either flag, escaping first asks for confirmation, and the answer arrives in
      // `onDialogResult` as event 0. On other maps the escape command is sent straight away.
      if (TileMap.getInstance().hasMapFlag(4096) ||
          TileMap.getInstance().hasMapFlag(4194304)) {
        UiManager.getInstance().createWindow(
            "确定要逃跑吗?", 0, this);
      }
      else {
        this.scrollUpBy(6);
        scrollUpBy(2);
      }
      flag2 = true;
    }
    else if (commandName.equals("聊天")) {
      UiManager.getInstance().getPanel(21);
    }
    else if (commandName.equals("保护")) {
      this.resetCommand();
      this.commandType = 9;
      commandKind = 11;

      String char_name;
      if (playerPos == activePos) {
        char_name = "您";
      }
      else {
        char_name = "宠物";
      }

      // The protector's own id goes into the search, together with the "您" or "宠物" wording chosen
      // above.
      this.commandArg3 = playerPos == activePos ?
          PlayerActor.getInstance().getTypeId() :
          PetRegistry.activePet.getTypeId();

      if (!this.world.hasTarget(this.selectedTargets,
                                this.commandKind,
                                this.commandFlags,
                                commandArg3)) {
        UiManager.getInstance().createTextPanel("当前没有" +
            char_name + "可保护的对象");
      }
      else {
        arg1 = true;
        this.lastMessage = char_name + "保护目标:";
        this.resetMenuTimer();
      }
    }
    else if (commandName.equals("查看")) {
      this.resetCommand();
      this.commandType = 13;
      commandKind = 98;
      this.world.hasTarget(this.selectedTargets, commandKind, commandFlags, 0);
      arg1 = true;
      this.lastMessage = "查看目标";
      this.resetMenuTimer();
    }
    else if (commandName.equals("退出")) {
      UiManager.getInstance().createWindow(
          "确定要退出观战吗？", 1, this);
    }
    else if (commandName.equals("待机")) {
      // Standby comes from the restricted menu and sends command 12 with no target.
      scrollUpBy(12);
    }

    if (arg1) {
      topFocusCtrl();
    }

    boolean flag3;
    if (flag2) {
      flag3 = false;
    }
    else if (arg1) {
      // When a command has already been sent, `flag2` forces false even if `arg1` was also set.
      this.commandMenu.setVisible(false); //普通的执行动作，关闭菜单
      flag3 = arg1;
    }
    else {
      flag3 = arg1;
    }

    return flag3;
  }

  /**
   * Sends command 7 at the actor picked from a list.
   */
  @Override
  public final boolean acceptTarget(Actor actor) {
    sendBattleCommand(7, actor.getTypeId(), 0, 0, 0);
    return true;
  }

  /**
   * Must run before the other methods, because the panels and grid they use are found here. It
   * also creates the command menu from panel 28, makes this screen its owner and adds it as a
   * child.
   */
  @Override
  protected final void onInit() {
    enableSoftKeys();
    this.setSoftKeyFonts(this.hpBar, this.mpBar);
    this.infoPanel = (ItemList) this.findCtrl(infoPanelId);
    this.logPanel = (ItemList) this.findCtrl(logPanelId);
    // With the log limited to one item, each new line replaces the one shown before.
    this.logPanel.addStyle(0x100);
    this.logPanel.setMaxItems(1);
    this.selectionList = (GridWidget) this.findCtrl(listId);
    selectionList.addStyle(0x80000);

    this.turnBar.addStyle(0x400000);
    this.turnBar.setPosition(10, 10);
    turnBar.setVisible(false);
    this.addChildCtrl(turnBar);
    commandMenu = (OptionPopup) UiManager.createPanelById(28);
    this.commandMenu.loadPage(28);

    this.commandMenu.setVisible(false);
    this.commandMenu.setOwner(this);
    this.addChildCtrl(commandMenu);

    this.infoPanel.addStyle(256);
    this.infoPanel.setVisible(false);
    updateSelectionList();
    this.addStyle2(8);
    this.topFocusCtrl();
    this.layoutLog();
  }

  /**
   * Event 0 confirms an escape and sends command 6. Event 1 confirms leaving as a spectator and
   * sends a spawn request for the player in the current round.
   */
  @Override
  public final void onDialogResult(int eventType) {
    switch (eventType) {
      case 0:
        this.scrollUpBy(6);
        scrollUpBy(6);
        break;
      case 1:
        Fighter.sendSpawn(world.getActiveId(),
                                      PlayerActor.getInstance().getTypeId());

        break;
      default:

    }
  }

  /**
   * Runs each frame in a fixed order: the number display toggle, the round countdown, the delayed
   * info panel rebuild, the battle playback between rounds, and finally the log expiry.
   */
  @Override
  protected final void onTick() {
    if (Fighter.pathCache.tryRestart()) {
      Fighter.showNumbers = !Fighter.showNumbers;
    }
    else {}

    if (this.roundTimer.isRunning()) {
      if (this.roundTimerTicks.tryRestart()) {
        int timeout = this.roundTimer.getRemaining() / 1000;
        // When time runs out while someone still has to choose, the round switches to auto mode.
        // The queued orders are sent and the turn ends, so the player does not lose the round.
        if (timeout > 0) {
          this.turnBar.setValue(timeout);
        }
        else {
          if (this.activePos != null) {
            this.turnBar.setVisible(false);
            this.turnManager.setAutoOn(true);
            updateActorActions();
            this.activePos = null;
          }
          else {}
        }
      }
    }

    // Rebuilds the info panel once per `resetMenuTimer` call, after the cursor has stayed still
    // for `menuTickLimit` ms.
    if (this.menuTimer.isRunning() && this.menuTimer.isExpired()) {
      int length = this.selectedTargets.size();
      if (length != 0) {
        infoPanel.setVisible(true);
        this.infoPanel.reset();
        infoPanel.addTextRow(lastMessage);
        boolean flag = false;
        int i = 0;
        // Skips empty cells until it finds the first selected fighter, and notes whether that
        // fighter is on side 0. `i` stays at that index, so the listing below starts there.
        while (true) {
          if (i >= length) {
            break;
          }
          Record dd = (Record) this.selectedTargets.elementAt(i);
          Fighter fighter = world.getFighterByPos(dd);
          if (fighter == null) {
            ++i;
          }
          else {
             flag = fighter.getSide() == 0;
             break;
          }
        }

        boolean deepMenu = autoBattle || flag;
        for (; i < length; ++i) {
          Record dd = (Record) this.selectedTargets.elementAt(i);
          Fighter fighter = world.getFighterByPos(dd);
          if (fighter == null) {}
          else {
            if (this.textBuilder == null) {
              this.textBuilder = new StringBuffer();
            }
            else {}

            this.textBuilder.setLength(0);
            this.textBuilder.append(fighter.getText());
            this.textBuilder.append("  Lv:");
            this.textBuilder.append(fighter.getLevel());
            // Each stat is shown as one value over another: slot 3 over slot 11 plus
            // `getHpDamage()`, and slot 10 over slot 12 plus `getMpDamage()`.
            if (deepMenu) {
              this.textBuilder.append(' ');
              this.textBuilder.append("生命:");
              this.textBuilder.append(fighter.getSlotWidth( (byte) 3));
              this.textBuilder.append("/");
              this.textBuilder.append(fighter.getSlotWidth( (byte) 11) +
                                      fighter.getHpDamage());
              this.textBuilder.append(' ');
              this.textBuilder.append("法力:");
              this.textBuilder.append(fighter.getSlotWidth( (byte) 10));
              this.textBuilder.append("/");
              this.textBuilder.append(fighter.getSlotWidth( (byte) 12) +
                                      fighter.getMpDamage());
            }
            else {}

            this.infoPanel.addTextRow(this.textBuilder.toString());
            // Debug rows read slots 22 to 24 for fighters in group 1 and slots 14 to 16 for all
            // others. The damage and defence rows are left out for the player and the pet that is
            // out.
            if (Action.debugMode) {
              this.textBuilder.setLength(0);
              this.textBuilder.append("*3");
              this.textBuilder.append("神通：");
              this.textBuilder.append("*0");

              int group = fighter.refreshIcons();
              if (1 == group) {
                this.textBuilder.append(fighter.getSlotWidth( (byte) 22));
              }
              else {
                this.textBuilder.append(fighter.getSlotWidth( (byte) 14));
              }

              if (deepMenu) {
                this.infoPanel.addTextRow(this.textBuilder.toString());
              }
              else {
                this.infoPanel.setCentered(this.textBuilder.toString());
              }

              if (fighter.getTypeId() == PlayerActor.getInstance().getTypeId() ||
                  (PetRegistry.activePet != null &&
                   fighter.getTypeId() == PetRegistry.activePet.getTypeId())) {}
              else {
                this.textBuilder.setLength(0);
                this.textBuilder.append("*3对其伤害");
                this.textBuilder.append("：");
                this.textBuilder.append("*0");
                if (1 == group) {
                  this.textBuilder.append(fighter.getSlotWidth( (byte) 23));
                }
                else {
                  this.textBuilder.append(fighter.getSlotWidth( (byte) 15));
                }
                this.textBuilder.append("%");
                this.infoPanel.addTextRow(this.textBuilder.toString());
                this.textBuilder.setLength(0);
                this.textBuilder.append("*3对其防御");
                this.textBuilder.append("：");
                this.textBuilder.append("*0");
                if (1 == group) {
                  this.textBuilder.append(fighter.getSlotWidth( (byte) 24));
                }
                else {
                  this.textBuilder.append(fighter.getSlotWidth( (byte) 16));
                }
                this.textBuilder.append("%");
                this.infoPanel.setCentered(this.textBuilder.toString());
              }
            }
            else {
            }
          }
        }
        // When the first target is on side 0, the panel sits at the top of the screen. Otherwise
        // it is stacked above the log.
        if (flag) {
          infoPanel.resetContentHeight();
          infoPanel.posY = 5;
        }
        else {
          scrollBarHeight();
        }

      }
      else {
        infoPanel.setVisible(false);
      }

      menuTimer.stop();
    }
    else {}

    if (!this.roundTimer.isRunning()) {

      // Between rounds the battle plays out. A non-empty message is shown. An empty one hides the
      // panel, and once no effects remain and the side index is 0, the round id goes up and a new
      // round starts with `roundDelay` ms.
      String singleMessage = this.world.updateBattle();
      if (singleMessage != null) {

        if (singleMessage.length() > 0) {
          this.infoPanel.setVisible(true);
          this.infoPanel.setText(singleMessage);
          this.scrollBarHeight();
        }
        else {
          infoPanel.setVisible(false);
          if (this.world.hasNoEffects() &&
              this.world.m_sideIndex == 0) {
            world.setActiveId(world.getActiveId() + 1);
            this.startRound(false, roundDelay);
          }
          else {
          }
        }
      }
      else {
      }
    }
    else {}
    // Removes the oldest log row once a full period has passed without a new line, then lays the
    // log out again.
    if (this.actionTimer.tryRestart()) {
      if (this.logPanel.removeFirstItem()) {
        this.layoutLog();
        return;
      }
    }

  }

  /**
   * Toggles the menus for the back key. A spectator gets a chat, view and exit menu. In auto mode
   * the game toggles the menu or refreshes round panel 108, which loses one focusable control when
   * the player is dead. By hand, the key steps back through the turn: from target selection back
   * to the actor's menu, between pet and player, or opens the menu.
   */
  @Override
  protected final void onBack() {
    if (world.isSpectator()) {

      if (this.commandMenu.isVisible()) {
        this.commandMenu.setVisible(false);
      }
      else {
        String[] spectatorEntries = new String[] {
        "聊天", "查看", "退出"};

        this.commandMenu.setVisible(true);
        this.commandMenu.setFocused(true);
        this.commandMenu.showMenu(spectatorEntries,
                                  3, false,
                                  null, null);
      }
    }
    else {
      boolean handled;
      if (this.playerPos != null && this.turnManager.isAuto()) {
        if (this.commandMenu.isVisible()) {
          this.commandMenu.setVisible(false);
        }
        else {
          RoundPanel roundPanel = (RoundPanel) UiManager.getInstance()
              .getPanel(108);
          if (getPlayerActor().isDead()) {
            roundPanel.findCtrl(108004).setFocusable(false);
          }
          roundPanel.refreshView();
        }
      }
      else {
        // With no one active, the pet is tried first, then the player.
        if (this.activePos == null) {
          handled = this.activatePet();
          if (!handled) {
            handled = this.openCommandMenu();
          }
        }
        else if (this.selectedTargets.size() > 0) {
          this.clearCommandState();
          if (this.playerPos == this.activePos) {
            this.openCommandMenu();
            handled = true;
          }
          else if (this.petPos == this.activePos) {
            this.activatePet();
            handled = true;
          }
          else {
            handled = true;
          }
        }
        else if (this.petPos == this.activePos) {
          handled = this.openCommandMenu();
        }
        else if (this.playerPos == this.activePos) {
          if (this.commandMenu.isVisible()) {
            this.commandMenu.setVisible(false);
            handled = true;
          }
          else {
            handled = this.openCommandMenu();
          }
        }
        else {
          handled = true;
        }

        // When neither actor can act, a chat-only menu is still offered.
        if (!handled) {
          String[] commandEntries = new String[] {"聊天"};
          commandMenu.setVisible(true);
          commandMenu.setFocused(true);
          commandMenu.showMenu(commandEntries, 3, false, null, null);
        }
      }
    }
  }

  /**
   * Stops taking orders and starts the world's effects. Stopping `roundTimer` is what lets
   * `onTick` begin calling `updateBattle`. The markers are also reset, so every fighter shows as
   * not yet ordered in the next round.
   */
  public final void visibleTop() {
    this.world.startEffects();
    this.closeMenus();
    this.activePos = null;
    this.clearCommandState();
    this.turnBar.setVisible(false);
    this.roundTimer.stop();
    int fighterCount = world.fighters.open();
    for (byte i = 0; i < fighterCount; ++i) {
      Fighter fighter = (Fighter) world.fighters.nextKey();
      fighter.setFacingLeft(false);
    }
    if (!world.isSpectator()) {
    this.topFocusCtrl();
    } else {
    }
  }

  /**
   * Leaves the battle: stats are clamped, menus and the screen are closed, and the map is resumed
   * before the player's auto route is tried.
   */
  public final void visibleBottom() {
    TeamManager.clampStats();
    this.closeMenus();
    this.closeCurrent();

    TileMap.getInstance().resume();
    PlayerActor.getInstance().tryAutoRoute();
  }

  /**
   * While the menu is hidden, this soft key confirms the selected target. Returning false lets the
   * open menu handle the key.
   */
  @Override
  protected final boolean handleLeftKey() {
    if (!this.commandMenu.isVisible()) {
      resendCommand();
      return true;
    }
    else {
      return false;
    }
  }

  @Override
  protected final boolean handleRightKey() {
    if (!this.commandMenu.isVisible()) {
      resendCommand();
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Resizes the screen to the display. The grid sits 2 px above the bottom edge and is centred
   * across. The subtraction binds before `>> 1`, so a 240 px screen with a 200 px grid gives posX
   * 20.
   */
  @Override
  protected final void initScroll() {
    if (GameScreen.screenHeight != this.height) {
      this.setHeight(GameScreen.screenHeight);
      this.selectionList.posY = (short) (GameScreen.screenHeight -
                                         this.selectionList.height - 2);
    }
    else {}
    if (GameScreen.screenWidth != this.width) {
      this.width = GameScreen.screenWidth;
      this.selectionList.posX = (short) (GameScreen.screenWidth -
                                         this.selectionList.width >> 1);
    }
  }

  /**
   * While the menu is hidden, the four keys at `keyCodes[2..5]` are always consumed. When targets
   * are selected they move the selection from the first target through `findTargetInDirection`,
   * and the info panel is refreshed after a successful move.
   */
  @Override
  protected final boolean onPreKey(int key) {
    boolean overConsume;

    if (this.commandMenu.isVisible()) {
       overConsume = false;
    }
    else {
      if (GameConstants.keyCodes[2] == key || GameConstants.keyCodes[3] == key ||
          GameConstants.keyCodes[4] == key || GameConstants.keyCodes[5] == key) {
        if (this.selectedTargets.size() == 0) {

        }
        else {

          Record dd = (Record) this.selectedTargets.firstElement();
          if (this.world.findTargetInDirection(this.selectedTargets,
              this.commandKind,
              this.multiTarget,
              this.commandFlags,
              this.commandArg3, dd, key)) {
            this.resetMenuTimer();
          }
          else {}
        }
        overConsume = true;
      }
      else {
        overConsume = false;
      }
    }
    return overConsume;
  }
}
