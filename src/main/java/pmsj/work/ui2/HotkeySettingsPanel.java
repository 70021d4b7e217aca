/*
 * Edits the hotkey slots of one of three shortcut sets, chosen by slotList's cursor (0, 1 or 2),
 * and lists that set's RewardCalendar rows in listView. Selecting a row either assigns it
 * directly, when the slot is empty, or offers a two-option menu. Assigning sends packet 1523 when
 * a skill id was preset through handleKeyEvent; otherwise it opens SkillItemPicker (panel 313) for
 * the same set and row. The reset button asks for confirmation, and onDialogResult then sends a
 * set-specific reset byte (4, 9 or 13), reloads that set's calendar, and refreshes the world
 * shortcuts and this list.
 */
package pmsj.work.ui2;

import game.work.main.PacketHelper;
import game.work.main.RewardCalendar;
import game.work.main.TimeSlot;
import game.work.main.WorldScreen;
import game.work.skill.PetRegistry;
import game.work.skill.Skill;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

/**
 * 热键设置面板 - 槽位热键绑定、点击处理
 */
public final class HotkeySettingsPanel extends CtrlContainer {
   private int selectedSkillId;
   private ItemList listView;
   private ListBox slotList;
   private final int setHotkeyId = 314003;
   private final int clearHotkeyId = 314004;
   private final int slotRefreshId = 314005;
   private final byte closeId = 0;

   /**
    * With a preset skill, set 0 needs FLAG_2 and set 1 needs FLAG_32 to be absent. The id is
    * offset by 2000000000, so id 57 is sent as 2000000057, followed by the selected row. Every
    * other case, set 2 included, shows a text message and keeps the panel open. A skill id missing
    * from PetRegistry.skills does nothing at all.
    */
   private void visibleTop() {
      if(this.selectedSkillId != 0) {
         Skill skill = PetRegistry.skills.findById(this.selectedSkillId);
         if(skill != null) {
            if(this.slotList.getCursor() == 0 && skill.hasFlag(Skill.FLAG_2)) {
               PacketHelper.sendPacket(1523, (byte)3, this.selectedSkillId + 2000000000, (byte)this.listView.getSelected());
               this.closeCurrent();
            } else if(1 == this.slotList.getCursor() && !skill.hasFlag(Skill.FLAG_32)) {
               PacketHelper.sendPacket(1523, (byte)7, this.selectedSkillId + 2000000000, (byte)this.listView.getSelected());
               this.closeCurrent();
            } else {
               UiManager.getInstance().createTextPanel("\u8be5\u6280\u80fd\u53ea\u80fd\u8bbe\u7f6e\u4e3a\u6218\u6597\u5916\u5feb\u6377\u952e");
            }
         }
      } else {
         SkillItemPicker itemPicker = (SkillItemPicker)UiManager.getInstance().getPanel(313);
         itemPicker.open((byte)this.slotList.getCursor(), (byte)this.listView.getSelected());
      }

   }

   /**
    * Returns the calendar for the set currently under the slotList cursor.
    */
   private RewardCalendar visibleBottom() {
      return RewardCalendar.getCalendar((byte)this.slotList.getCursor());
   }

   /**
    * Stores the skill id that visibleTop assigns; 0 means no preset skill, which routes visibleTop
    * to the picker.
    */
   public final void handleKeyEvent(int skillId) {
      this.selectedSkillId = skillId;
   }

   public final void scrollDownBy(int index) {
      this.slotList.setCursor(index);
   }

   @Override
   public final void refreshView() {
      this.listView.clear();
      RewardCalendar calendar = this.visibleBottom();

      // The row count is the smaller of keyHints.length and the calendar size. Each row gets "*9"
      // plus its key hint as text, the slot's resolved code as its value, and the slot label
      // appended.
      for(int i = 0; i < GameConstants.keyHints.length && i < calendar.entries.size(); ++i) {
         TimeSlot slot = (TimeSlot)calendar.entries.elementAt(i);
         this.listView.addTextRow("*9" + GameConstants.keyHints[i]);
         this.listView.setLastRowValue(slot.resolveCode());
         this.listView.appendToLast(slot.label);
      }

   }

   @Override
   protected final void onEvent(UiComponent component) {
      switch(component.groupId) {
      case 314003:
         // Builds confirmation text that names the current set; a cursor outside 0 to 2 adds no
         // name. The answer arrives in onDialogResult.
         StringBuffer buffer = new StringBuffer();
         buffer.append("\u6062\u590d\u540e\u6240\u6709\u6309\u94ae\u4e3a\u9ed8\u8ba4\u503c\uff0c\u662f\u5426\u6062\u590d");
         buffer.append("\u3010");
         int mode = this.slotList.getCursor();
         if(mode == 1) {
            buffer.append("\u6218\u6597\u5185");
         } else if(mode == 0) {
            buffer.append("\u6218\u6597\u5916");
         } else if(mode == 2) {
            buffer.append("\u5ba0\u7269");
         }

         buffer.append("\u3011").append("\u5feb\u6377\u952e").append("?");
         UiManager.getInstance().createWindow(buffer.toString(), (byte)0, this);
         break;
      case 314004:
         // A null slot does nothing. A slot whose value is 0 goes straight to assignment, and any
         // other slot gets the menu.
         TimeSlot slot = this.visibleBottom().getEntry(this.listView.getSelected());
         if(slot != null) {
            if(slot.value == 0) {
               this.visibleTop();
            } else {
               // Applies only when a preset skill goes to set 0. It checks that the skill exists
               // and has FLAG_2 before the menu appears, so no menu is offered for a skill that
               // visibleTop would refuse.
               if(this.selectedSkillId != 0 && this.slotList.getCursor() == 0) {
                  Skill skill = PetRegistry.skills.findById(this.selectedSkillId);
                  if(skill == null || !skill.hasFlag(Skill.FLAG_2)) {
                     UiManager.getInstance().createTextPanel("\u8be5\u6280\u80fd\u53ea\u80fd\u8bbe\u7f6e\u4e3a\u6218\u6597\u5185\u5feb\u6377\u952e");
                     return;
                  }
               }

               String[] options = new String[]{"\u8bbe\u7f6e", "\u6e05\u7a7a"};
               UiManager.getInstance().showTipPanelDefault(options, this);
            }
         }
         break;
      case 314005:
         // Rebuilds the rows when the set list is activated.
         this.refreshView();
         break;
      default:
      }
   }

   @Override
   public final boolean onMenuSelect(String action) {
      if(action.equals("\u8bbe\u7f6e")) {
         this.visibleTop();
      } else if(action.equals("\u6e05\u7a7a")) {
         // Clearing sends 3, 7 or 11 for sets 0, 1 and 2 with code 0; any other cursor falls back
         // to 3.
         byte code = 3;
         int mode = this.slotList.getCursor();
         if(mode == 1) {
            code = 7;
         } else if(mode == 2) {
            code = 11;
         }

         PacketHelper.sendPacket(1523, code, 0, (byte)this.listView.getSelected());
      }

      return true;
   }

   @Override
   protected final void onInit() {
      this.setTitle("\u7cfb\u7edf\u5feb\u6377\u952e\u8bbe\u7f6e");
      this.slotList = (ListBox)this.findCtrl(314005);
      this.listView = (ItemList)this.findCtrl(314004);
      this.listView.addStyle(3);
      this.listView.addList(this.slotList);
      this.slotList.addStyle(8388624);

      // Binds keys 10, 11 and so on to the set list, one key per set.
      for(int i = 0; i < this.slotList.getItemCount(); ++i) {
         this.loadControls(i + 10, this.slotList);
      }

      this.slotList.createIcons();
      this.slotList.addStyle(524288);
   }

   @Override
   public final void onDialogResult(int option) {
      // Only option 0 acts. Each set has its own reset byte and calendar loader, and each branch
      // then refreshes the world shortcuts and this list.
      if(option == 0) {
         int mode = this.slotList.getCursor();
         if(mode == 0) {
            PacketHelper.sendPacket(1523, (byte)4);
            RewardCalendar.loadCalendarA();
            WorldScreen.getInstance().refreshShortcuts();
            this.refreshView();
         } else if(1 == mode) {
            PacketHelper.sendPacket(1523, (byte)9);
            RewardCalendar.loadCalendarB();
            WorldScreen.getInstance().refreshShortcuts();
            this.refreshView();
         } else if(2 == mode) {
            PacketHelper.sendPacket(1523, (byte)13);
            RewardCalendar.loadCalendarC();
            WorldScreen.getInstance().refreshShortcuts();
            this.refreshView();
         }
      }

   }
}
