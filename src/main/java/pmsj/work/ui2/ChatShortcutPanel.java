/*
 * Lets the player view, edit, clear and send quick chat phrases held in ChatManager's quickChats
 * vector, which this panel edits in place through a shared reference. visibleTop rebuilds the list
 * rows from that vector. Picking a row opens either a text input window, for a blank phrase, or a
 * three-option menu; their results come back through onDialogInput and onMenuSelect. A Timeout is
 * restarted on init, on redraw and on focus, and when it expires onTick shows a long phrase in
 * full as a tip. onBack joins every phrase with "|" and saves the result under KEY_LOADCHAT.
 */
package pmsj.work.ui2;

import app.net.PrefsHelper;
import app.net.Timeout;
import java.util.Vector;
import game.work.main.ChatManager;
import game.work.main.GameScreen;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

/**
 * 快捷聊天面板 - 聊天快捷语编辑界面
 */
public final class ChatShortcutPanel extends CtrlContainer {
   private ItemList listView;
   private final int editEntryId = 301002;
   private final int shortcutInputId = 301003;
   private Timeout refreshTimer;
   private int maxEntries;
   /**
    * Refers to the same Vector as ChatManager's quickChats, so changes made through setEntry are
    * seen there as well.
    */
   private Vector entries;
   private final byte maxEntryLength;
   private final byte defaultIndex;

   public ChatShortcutPanel() {
      this.refreshTimer = new Timeout();
      // Used only as the duration passed to refreshTimer.start, not as a limit on the number of
      // entries.
      this.maxEntries = 100;
      this.entries = ChatManager.getInstance().quickChats;
      this.maxEntryLength = 10;
      this.defaultIndex = 0;
   }

   /**
    * An index at or past the end of the vector is ignored, so editing never adds phrases and only
    * changes existing slots.
    */
   private void setEntry(String text, int index) {
      if(index < this.entries.size()) {
         this.entries.setElementAt(text, index);
         this.listView.setSelected(index);
      }
   }

   private void visibleTop() {
      this.listView.clear();
      StringBuffer buffer = new StringBuffer();
      byte count = (byte)this.entries.size();

      // Each row reads "n. text", numbered from 1. Text longer than 10 characters is cut to its
      // first 10 characters followed by "..", so a 14-character phrase shows 10 characters and
      // "..".
      for(byte idx = 0; idx < count; ++idx) {
         buffer.setLength(0);
         String text = (String)this.entries.elementAt((int)idx);
         buffer.append((int)(idx + 1));
         buffer.append(".");
         buffer.append(' ');
         if(text.length() > 10) {
            buffer.append(text.substring(0, 10));
            buffer.append("..");
         } else {
            buffer.append(text);
         }

         this.listView.addTextRow(buffer.toString());
      }

      this.listView.normalizeSelection();
      // Restarting the timer here means the long-text tip appears only after a full delay
      // following each redraw.
      this.refreshTimer.start(this.maxEntries);
   }

   @Override
   public final boolean onDialogInput(int eventType, String text) {
      if(eventType == 0) {
         // "|" is rejected because onBack uses it to separate the saved phrases.
         boolean isIllegal = text.indexOf("|") != -1;
         if(isIllegal) {
            UiManager.getInstance().createTextPanel("| \u975e\u6cd5\u5b57\u7b26,\u8bf7\u91cd\u65b0\u8f93\u5165");
            return true;
         }

         this.setEntry(text, this.listView.getSelected());
      }

      // Any eventType other than 0 skips the save but still redraws the list.
      this.visibleTop();
      return true;
   }

   @Override
   protected final void onEvent(UiComponent component) {
      switch(component.groupId) {
      case 301002:
         int index = this.listView.getSelected();
         if(index < this.entries.size()) {
            String content = (String)this.entries.elementAt(index);
            // A blank or whitespace-only phrase goes straight to the input window with empty
            // default text; any other phrase opens the three-option menu.
            if(content.trim().length() <= 0) {
               UiManager.getInstance().addWindow("\u8bf7\u7f16\u8f91\u60a8\u7684\u5feb\u6377\u5185\u5bb9\uff1a", (byte)0, this, 20, "\u5feb\u6377\u8f93\u5165", (byte)0, "");
            } else {
               UiManager.getInstance().showTipPanelDefault(new String[]{"\u9009\u53d6", "\u7f16\u8f91", "\u6e05\u7a7a"}, this);
            }
         }
      default:
      }
   }

   @Override
   public final boolean onMenuSelect(String action) {
      // The actions are compared against the same literal labels that onEvent passes to
      // showTipPanelDefault. An unknown action or an out-of-range index still returns true.
      int index = this.listView.getSelected();
      if(index < this.entries.size()) {
         if(action.equals("\u9009\u53d6")) {
            // Sends the phrase through panel 21 if that panel is open, and closes this panel
            // either way.
            ChatWindow chatWindow = (ChatWindow)UiManager.getInstance().getPanel((byte)21);
            if(null != chatWindow) {
               ChatManager.getInstance().sendChat(chatWindow.visibleBottom(), new StringBuffer((String)this.entries.elementAt(index)));
            }

            this.closeCurrent();
            return true;
         }

         if(action.equals("\u7f16\u8f91")) {
            // Opens the same input window as onEvent, but prefilled with the current phrase.
            UiManager.getInstance().addWindow("\u8bf7\u7f16\u8f91\u60a8\u7684\u5feb\u6377\u5185\u5bb9\uff1a", (byte)0, this, 20, "\u5feb\u6377\u8f93\u5165", (byte)0, (String)this.entries.elementAt(index));
            return true;
         }

         if(action.equals("\u6e05\u7a7a")) {
            // Clearing keeps the slot as an empty string, so the numbering of later phrases does
            // not shift.
            this.setEntry("", index);
            this.visibleTop();
            return true;
         }
      }

      return true;
   }

   @Override
   protected final void onInit() {
      this.listView = (ItemList)this.findCtrl(301002);
      this.listView.posY = (short)(this.listView.posY + 7);
      this.listView.addStyle(3);
      this.addStyle2(8);
      this.visibleTop();
      this.refreshTimer.start(this.maxEntries);
   }

   @Override
   protected final void onCtrlFocus(UiComponent component) {
      if(component.groupId == 301002) {
         this.refreshTimer.start(this.maxEntries);
      }

   }

   @Override
   public final void onTick() {
      if(this.refreshTimer.isExpired()) {
         // Stopping the timer means the tip check runs once per timer start.
         this.refreshTimer.stop();
         int index = this.listView.getSelected();
         if(index < this.entries.size()) {
            String content = (String)this.entries.elementAt(index);
            // Only phrases longer than 10 characters after trimming get a tip, placed at
            // screenWidth - 10; shorter phrases clear any existing tip.
            if(content.trim().length() > 10) {
               this.showTipAt(new String[]{content}, GameScreen.screenWidth - 10);
            } else {
               this.setTips((String[])null);
            }
         }
      }

   }

   @Override
   protected final void onBack() {
      StringBuffer buffer = new StringBuffer();

      try {
         byte count = (byte)this.entries.size();

         for(byte idx = 0; idx < count; ++idx) {
            buffer.append((String)this.entries.elementAt((int)idx));
            buffer.append("|");
         }

         // Drops the trailing separator, so ["hi","ok"] is saved as "hi|ok". With an empty vector,
         // deleteCharAt(-1) throws, the catch absorbs the exception and nothing is saved.
         PrefsHelper.saveValue("KEY_LOADCHAT", buffer.deleteCharAt(buffer.length() - 1).toString());
      } catch (Exception e) {
      }

      // Runs after the save attempt whether or not the save succeeded.
      super.onBack();
   }
}
