/*
 * Drives the system-settings list: onInit binds list control 23003 and fills it, visibleTop
 * renders one row per setting from static fields in WorldScreen and SavedSettings, onEvent opens a
 * choice popup for the selected row, and onMenuSelect writes the chosen value back and redraws.
 * The row index returned by optionList.getSelected() is the only link between rendering, popup and
 * write-back, so all three must keep the same row order. onBack packs the current values into one
 * pipe-separated string, stores it under KEY_SYSTEM, and closes the menu.
 */
package pmsj.work.ui2;

import app.net.PrefsHelper;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.SavedSettings;
import game.work.main.WorldScreen;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

public final class SettingsMenu extends CtrlContainer {
   private ItemList optionList;
   /**
    * Same id that onInit looks up and that onEvent matches, as the literal 23003, for list events.
    */
   private final int settingsListId = 23003;
   /**
    * Final fields with constant initializers are constant variables, which is why onEvent and
    * onMenuSelect can use indexEight, indexNine and indexTen as case labels.
    */
   private final byte indexZero = 0;
   private final byte indexOne = 1;
   private final byte indexTwo = 2;
   private final byte indexThree = 3;
   private final byte indexFour = 4;
   private final byte indexFive = 5;
   private final byte indexSix = 6;
   private final byte indexSeven = 7;
   private final byte indexEight = 8;
   private final byte indexNine = 9;
   private final byte indexTen = 10;
   private final byte indexEleven = 11;

   /**
    * Rebuilds the list from scratch: each addTextRow adds a row's label, and the following
    * appendToLast adds its current value to that same row. Rows come out in the order 0 chat
    * lines, 1 role display, 2 to 7 toggles, 8 and 9 panel shortcuts, 10 a final toggle, and
    * onEvent and onMenuSelect rely on exactly these indices.
    */
   private void visibleTop() {
      this.optionList.clear();
      StringBuffer text = new StringBuffer();
      text.append("*9").append("聊天条数");
      this.optionList.addTextRow(text.toString());
      text.setLength(0);
      // Any chatMode above 4 shows the full-screen label rather than a line count, because the
      // full-screen choice in onMenuSelect stores a computed line count instead of a fixed code.
      text.append("*3").append(WorldScreen.chatMode > 4?"全屏":WorldScreen.chatMode + "行");
      this.optionList.appendToLast(text.toString());
      text.setLength(0);
      text.append("*9").append("角色显示");
      this.optionList.addTextRow(text.toString());
      text.setLength(0);
      text.append("*3");
      // Values 0 to 4 follow the same order as displayOptions in onEvent; any other value leaves
      // the value part with only its *3 prefix.
      switch(WorldScreen.chatModeMax) {
      case 0:
         text.append("全部显示");
         break;
      case 1:
         text.append("不显名字");
         break;
      case 2:
         text.append("不显宠物");
         break;
      case 3:
         text.append("全部屏蔽");
         break;
      case 4:
         text.append("自动屏蔽");
      }

      this.optionList.appendToLast(text.toString());
      text.setLength(0);
      text.append("*9").append("地图NPC显示");
      this.optionList.addTextRow(text.toString());
      text.setLength(0);
      // Every toggle row uses the same pattern: the on text with the *3 prefix, or the off text
      // with the *2 prefix. Here the row at index 2 reads SavedSettings.showHornMessages.
      if(SavedSettings.showHornMessages) {
         text.append("*3").append("[开]");
      } else {
         text.append("*2").append("[关]");
      }

      this.optionList.appendToLast(text.toString());
      text.setLength(0);
      text.append("*9").append("战斗名字显示");
      this.optionList.addTextRow(text.toString());
      text.setLength(0);
      if(SavedSettings.showSystemMessages) {
         text.append("*3").append("[开]");
      } else {
         text.append("*2").append("[关]");
      }

      this.optionList.appendToLast(text.toString());
      text.setLength(0);
      text.append("*9").append("游戏帮助");
      this.optionList.addTextRow(text.toString());
      text.setLength(0);
      if(SavedSettings.autoSaveEnabled) {
         text.append("*3").append("[开]");
      } else {
         text.append("*2").append("[关]");
      }

      this.optionList.appendToLast(text.toString());
      text.setLength(0);
      text.append("*9").append("显示系统时间");
      this.optionList.addTextRow(text.toString());
      text.setLength(0);
      if(SavedSettings.showEffectMessages) {
         text.append("*3").append("[开]");
      } else {
         text.append("*2").append("[关]");
      }

      this.optionList.appendToLast(text.toString());
      text.setLength(0);
      text.append("*9").append("显示战斗外快捷键");
      this.optionList.addTextRow(text.toString());
      text.setLength(0);
      if(SavedSettings.showObjectMessages) {
         text.append("*3").append("[开]");
      } else {
         text.append("*2").append("[关]");
      }

      this.optionList.appendToLast(text.toString());
      text.setLength(0);
      text.append("*9").append("显示战斗内快捷键");
      this.optionList.addTextRow(text.toString());
      text.setLength(0);
      if(SavedSettings.showSurfaceMessages) {
         text.append("*3").append("[开]");
      } else {
         text.append("*2").append("[关]");
      }

      this.optionList.appendToLast(text.toString());
      text.setLength(0);
      // Rows 8 and 9 get no appended value, since selecting them opens another panel instead of a
      // popup.
      text.append("*9").append("自动战斗设置");
      this.optionList.addTextRow(text.toString());
      text.setLength(0);
      text.append("*9").append("系统快捷键设置");
      this.optionList.addTextRow(text.toString());
      text.setLength(0);
      text.append("*9").append("切磋");
      this.optionList.addTextRow(text.toString());
      text.setLength(0);
      if(SavedSettings.showWhisperMessages) {
         text.append("*3").append("[开]");
      } else {
         text.append("*2").append("[关]");
      }

      this.optionList.appendToLast(text.toString());
      text.setLength(0);
   }

   @Override
   protected final void onEvent(UiComponent event) {
      // Only events from the settings list react; which popup opens depends solely on the selected
      // row index.
      switch(event.groupId) {
      case 23003:
         switch(this.optionList.getSelected()) {
         case 0:
            String[] lineOptions = new String[]{"1行", "2行", "3行", "4行", "全屏"};
            UiManager.getInstance().showTipPanelDefault(lineOptions, this);
            break;
         case 1:
            String[] displayOptions = new String[]{"全部显示", "不显名字", "不显宠物", "全部屏蔽", "自动屏蔽"};
            UiManager.getInstance().showTipPanelDefault(displayOptions, this);
            break;
         case 2:
         case 3:
         case 5:
         case 6:
         case 7:
         // Rows 2, 3, 5, 6, 7 and 10 share the two-choice on/off popup; onMenuSelect later tells
         // them apart by the still-selected row.
         case indexTen:
            String[] toggleOptions = new String[]{"[开]", "[关]"};
            UiManager.getInstance().showTipPanelDefault(toggleOptions, this);
            break;
         case 4:
            // Row 4 has an extra first choice that opens a panel instead of changing the flag.
            String[] helpOptions = new String[]{"查看", "[开]", "[关]"};
            UiManager.getInstance().showTipPanelDefault(helpOptions, this);
            break;
         case indexEight:
            UiManager.getInstance().getPanel(107);
            break;
         case indexNine:
            ((HotkeySettingsPanel)UiManager.getInstance().getPanel(314)).refreshView();
         }
      }

   }

   @Override
   public final boolean onMenuSelect(String choice) {
      switch(this.optionList.getSelected()) {
      case 0:
         if(choice.equals("1行")) {
            WorldScreen.chatMode = 1;
         } else if(choice.equals("2行")) {
            WorldScreen.chatMode = 2;
         } else if(choice.equals("3行")) {
            WorldScreen.chatMode = 3;
         } else if(choice.equals("4行")) {
            WorldScreen.chatMode = 4;
         } else if(choice.equals("全屏")) {
            // Full screen stores how many item rows fit, minus one. For example, a screenHeight of
            // 320 and an itemHeight of 20 give 320 / 20 - 1 = 15, which visibleTop then shows with
            // the full-screen label because 15 > 4.
            WorldScreen.chatMode = GameScreen.screenHeight / GameConstants.itemHeight - 1;
         }

         // The chat view is refreshed after any choice on row 0, even one that matched no option.
         WorldScreen.getInstance().refreshChat();
         break;
      case 1:
         if(choice.equals("全部显示")) {
            WorldScreen.chatModeMax = 0;
         } else if(choice.equals("不显名字")) {
            WorldScreen.chatModeMax = 1;
         } else if(choice.equals("不显宠物")) {
            WorldScreen.chatModeMax = 2;
         } else if(choice.equals("全部屏蔽")) {
            WorldScreen.chatModeMax = 3;
         } else if(choice.equals("自动屏蔽")) {
            WorldScreen.chatModeMax = 4;
         }
         break;
      case 2:
         if(choice.equals("[开]")) {
            SavedSettings.showHornMessages = true;
         } else if(choice.equals("[关]")) {
            SavedSettings.showHornMessages = false;
         }
         break;
      case 3:
         if(choice.equals("[开]")) {
            SavedSettings.showSystemMessages = true;
         } else if(choice.equals("[关]")) {
            SavedSettings.showSystemMessages = false;
         }
         break;
      case 4:
         if(choice.equals("查看")) {
            UiManager.getInstance().getPanel(12);
         } else if(choice.equals("[开]")) {
            SavedSettings.autoSaveEnabled = true;
            // Besides the local flag, a 1167 packet with bytes 2 and 1 (on) or 2 and 0 (off) is
            // sent, so the server gets the same state.
            PacketHelper.sendPacket(1167, (byte)2, (byte)1);
         } else if(choice.equals("[关]")) {
            SavedSettings.autoSaveEnabled = false;
            PacketHelper.sendPacket(1167, (byte)2, (byte)0);
         }
         break;
      case 5:
         if(choice.equals("[开]")) {
            SavedSettings.showEffectMessages = true;
         } else if(choice.equals("[关]")) {
            SavedSettings.showEffectMessages = false;
         }
         break;
      case 6:
         if(choice.equals("[开]")) {
            // refreshShortcuts runs only when the flag actually flips, so picking the current
            // value does no redraw.
            if(!SavedSettings.showObjectMessages) {
               SavedSettings.showObjectMessages = true;
               WorldScreen.getInstance().refreshShortcuts();
            }
         } else if(choice.equals("[关]") && SavedSettings.showObjectMessages) {
            SavedSettings.showObjectMessages = false;
            WorldScreen.getInstance().refreshShortcuts();
         }
         break;
      case 7:
         if(choice.equals("[开]")) {
            SavedSettings.showSurfaceMessages = true;
         } else if(choice.equals("[关]")) {
            SavedSettings.showSurfaceMessages = false;
         }
         break;
      case indexTen:
         if(choice.equals("[开]")) {
            SavedSettings.showWhisperMessages = true;
         } else if(choice.equals("[关]")) {
            SavedSettings.showWhisperMessages = false;
         }
      }

      // Redraws every row so the value just chosen appears at once.
      this.visibleTop();
      return true;
   }

   @Override
   protected final void onInit() {
      // optionList must be bound before visibleTop, which dereferences it on its first line.
      this.optionList = (ItemList)this.findCtrl(23003);
      this.setTitle("系统设置");
      this.visibleTop();
   }

   @Override
   protected final void onBack() {
      // Reads every setting once so the saved string reflects the state at the moment the menu
      // closes.
      int chatLines = WorldScreen.chatMode;
      boolean showWhisper = SavedSettings.showWhisperMessages;
      boolean showSystem = SavedSettings.showSystemMessages;
      boolean autoSave = SavedSettings.autoSaveEnabled;
      int roleDisplay = WorldScreen.chatModeMax;
      boolean showSurface = SavedSettings.showSurfaceMessages;
      boolean showObject = SavedSettings.showObjectMessages;
      boolean showEffect = SavedSettings.showEffectMessages;
      boolean showHorn = SavedSettings.showHornMessages;
      StringBuffer text = new StringBuffer();

      try {
         // The field order is the stored format: chatMode, showWhisperMessages,
         // showSystemMessages, autoSaveEnabled, chatModeMax, showSurfaceMessages,
         // showObjectMessages, showEffectMessages, showHornMessages. For example 3, true, false,
         // true, 0, true, true, false, true becomes "3|true|false|true|0|true|true|false|true".
         PrefsHelper.saveValue("KEY_SYSTEM", text.append(chatLines).append("|").append(showWhisper).append("|").append(showSystem).append("|").append(autoSave).append("|").append(roleDisplay).append("|").append(showSurface).append("|").append(showObject).append("|").append(showEffect).append("|").append(showHorn).toString());
      } catch (Exception ignored) {
         ;
      }

      this.closeCurrent();
   }
}
