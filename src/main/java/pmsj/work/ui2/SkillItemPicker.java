/*
 * Picks what goes into one hotkey slot: a skill, a bag item or a function entry, one kind per tab
 * of tabList, for the category (0, 1 or 2) and slot passed to open. Each tab's candidate list is
 * built on first view and kept in filteredSkills, skills or items, and topFocusCtrl redraws
 * actionButtons from the current tab's list. Choosing the set option adds a per-tab prefix to the
 * picked id and sends packet 1523 with the category's action byte (3, 7 or 11) and the slot, then
 * closes. open must run after onInit, because it uses tabList and actionButtons, which onInit
 * looks up.
 */
package pmsj.work.ui2;

import app.net.CommonUtil;
import java.util.Vector;
import game.work.main.PacketHelper;
import game.work.main.RewardCalendar;
import game.work.main.TimeSlot;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.Skill;
import game.work.skill.SkillList;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

/**
 * 技能物品选择器 - 按战斗内/外/宠物分类展示可用技能和物品
 */
public final class SkillItemPicker extends CtrlContainer {
   /**
    * Holds bag Item entries, not Skill objects; visibleTop fills it.
    */
   private Vector skills;
   private RewardCalendar items;
   /**
    * The slot index given to open, sent as the last field of the set packet.
    */
   private byte currentMode;
   private ListBox tabList;
   private ItemList actionButtons;
   private byte category;
   private Vector filteredSkills;
   final int tabListId = 313001;
   final int actionButtonId = 313002;
   private final byte defaultPrice = 25;

   /**
    * Reports whether an item with the same slotY is already in skills, so each slotY is added only
    * once.
    */
   private boolean handleKeyEvent(int slotY) {
      boolean found = false;

      for(int i = 0; i < this.skills.size(); ++i) {
         if(((Item)this.skills.elementAt(i)).slotY == slotY) {
            found = true;
            break;
         }
      }

      return found;
   }

   private void visibleTop() {
      this.skills = new Vector();
      Vector bag = ItemBook.getBag();
      int i;
      Item item;
      // Category 0 keeps bag items with flag 2, and categories 1 and 2 keep items with flag 1,
      // skipping any repeated slotY. Any other category leaves the list empty.
      if(this.category == 0) {
         for(i = 0; i < bag.size(); ++i) {
            item = (Item)bag.elementAt(i);
            if(item.hasFlag((byte)2) && !this.handleKeyEvent(item.slotY)) {
               this.skills.addElement(item);
            }
         }
      } else if(1 == this.category || 2 == this.category) {
         for(i = 0; i < bag.size(); ++i) {
            item = (Item)bag.elementAt(i);
            if(item.hasFlag((byte)1) && !this.handleKeyEvent(item.slotY)) {
               this.skills.addElement(item);
            }
         }
      }

   }

   private void visibleBottom() {
      // Function entries are a fixed list: 19 for category 0 from encodeDate, 12 for category 1
      // from lookupTableA and 5 for category 2 from lookupTableB. They are numbered from 1 and
      // tagged with the category as source.
      this.items = new RewardCalendar();
      int i;
      TimeSlot item;
      if(this.category == 0) {
         for(i = 1; i <= 19; ++i) {
            item = new TimeSlot();
            item.setSource(this.category);
            item.setValue(i, RewardCalendar.encodeDate(i));
            this.items.entries.addElement(item);
         }
      } else if(1 == this.category) {
         for(i = 1; i <= 12; ++i) {
            item = new TimeSlot();
            item.setSource(this.category);
            item.setValue(i, RewardCalendar.lookupTableA(i));
            this.items.entries.addElement(item);
         }
      } else if(2 == this.category) {
         for(i = 1; i <= 5; ++i) {
            item = new TimeSlot();
            item.setSource(this.category);
            item.setValue(i, RewardCalendar.lookupTableB(i));
            this.items.entries.addElement(item);
         }
      }

   }

   private void topFocusCtrl() {
      this.actionButtons.reset();
      int size;
      int i;
      if(this.tabList.getCursor() == 0) {
         if(this.filteredSkills == null) {
            this.filteredSkills = new Vector();
            Skill skill;
            // Skill filters by category. Category 0 takes skills above level 0 with FLAG_2.
            // Category 1 takes skills above level 0 whose KIND_8 is not -1 and which lack FLAG_32.
            // Category 2 takes the same level and KIND_8 test over the active pet's nextTower
            // list.
            if(this.category == 0) {
               for(i = 0; i < PetRegistry.skills.size(); ++i) {
                  skill = PetRegistry.skills.get(i);
                  if(skill.getAttr(Skill.LEVEL) > 0 && skill.hasFlag(Skill.FLAG_2)) {
                     this.filteredSkills.addElement(skill);
                  }
               }
            } else if(1 == this.category) {
               for(i = 0; i < PetRegistry.skills.size(); ++i) {
                  skill = PetRegistry.skills.get(i);
                  if(skill.getAttr(Skill.LEVEL) > 0 && skill.getAttr(Skill.KIND_8) != -1 && !skill.hasFlag(Skill.FLAG_32)) {
                     this.filteredSkills.addElement(skill);
                  }
               }
            } else if(2 == this.category) {
               // With no active pet, the message shows and filteredSkills stays empty. Because the
               // list is now non-null, later visits to tab 0 reuse it without checking again.
               if(PetRegistry.activePet == null) {
                  UiManager.getInstance().createTextPanel("\u5f53\u524d\u6ca1\u6709\u51fa\u6218\u7684\u5ba0\u7269");
               } else if(PetRegistry.activePet.nextTower != null) {
                  SkillList petSkills = PetRegistry.activePet.nextTower;

                  for(i = 0; i < petSkills.size(); ++i) {
                     skill = petSkills.get(i);
                     if(skill.getAttr(Skill.LEVEL) > 0 && skill.getAttr(Skill.KIND_8) != -1) {
                        this.filteredSkills.addElement(skill);
                     }
                  }
               }
            }
         }

         for(i = 0; i < this.filteredSkills.size(); ++i) {
            Skill skill = (Skill)this.filteredSkills.elementAt(i);
            // The row icon comes from the skill's KIND_4 passed through CommonUtil.encodeCode, and
            // the title is appended with the argument 25.
            int code = CommonUtil.encodeCode(skill.getAttr(Skill.KIND_4));
            this.actionButtons.addSingleRow(code);
            this.actionButtons.appendLabel(skill.getTitle(), 25);
         }
      } else if(1 == this.tabList.getCursor()) {
         if(this.skills == null) {
            this.visibleTop();
         }

         size = this.skills.size();

         for(i = 0; i < size; ++i) {
            Item item = (Item)this.skills.elementAt(i);
            int code = CommonUtil.encodeCode(item.attack);
            this.actionButtons.addSingleRow(code);
            this.actionButtons.appendLabel(item.name, 25);
         }
      } else if(2 == this.tabList.getCursor()) {
         if(this.items == null) {
            this.visibleBottom();
         }

         size = this.items.entries.size();

         for(i = 0; i < size; ++i) {
            TimeSlot slot = (TimeSlot)this.items.entries.elementAt(i);
            // Function rows use 398161600 plus the last two decimal digits of amount, so an amount
            // of 1234 gives 398161634.
            this.actionButtons.addSingleRow(398161600 + slot.amount % 100);
            this.actionButtons.appendLabel(slot.label, 25);
         }
      }

   }

   public final void open(byte mode, byte slotIndex) {
      this.category = mode;
      this.currentMode = slotIndex;
      // slotIndex indexes keyHints directly, so it must fall within that array.
      String slotName = GameConstants.keyHints[slotIndex];
      if(this.category == 1) {
         this.setTitle("\u6218\u6597\u5185 " + slotName);
      } else if(this.category == 0) {
         this.setTitle("\u6218\u6597\u5916 " + slotName);
      } else if(this.category == 2) {
         this.setTitle("\u5ba0\u7269\u8bbe\u7f6e " + slotName);
      }

      String[] tabLabels = new String[]{"*9\u6280\u80fd", "\u7269\u54c1", "\u529f\u80fd"};
      this.actionButtons.addList(this.tabList);
      this.tabList.setItems(tabLabels);
      // The tab height is at least GameConstants.minHeight, and the width is split evenly among
      // the three labels.
      int height = this.tabList.height > GameConstants.minHeight?this.tabList.height:GameConstants.minHeight;
      this.tabList.setCellSize(this.tabList.width / tabLabels.length, height);
      this.tabList.createIcons();

      // Binds keys 10, 11 and 12 to the tabs.
      for(int i = 0; i < this.tabList.getItemCount(); ++i) {
         this.loadControls(i + 10, this.tabList);
      }

      this.topFocusCtrl();
   }

   @Override
   protected final void onEvent(UiComponent component) {
      if(this.tabList == component) {
         this.topFocusCtrl();
      } else if(this.actionButtons == component) {
         // Tabs 0 and 2 offer only the set option, while tab 1 offers both set and view.
         if(this.tabList.getCursor() != 0 && this.tabList.getCursor() != 2) {
            if(this.tabList.getCursor() == 1) {
               String[] options = new String[]{"\u8bbe\u7f6e", "\u67e5\u770b"};
               UiManager.getInstance().showTipPanelDefault(options, this);
            }
         } else {
            String[] options = new String[]{"\u8bbe\u7f6e"};
            UiManager.getInstance().showTipPanelDefault(options, this);
         }
      }

   }

   @Override
   public final boolean onMenuSelect(String action) {
      if(action.equals("\u8bbe\u7f6e")) {
         int index = this.actionButtons.getSelected();
         int itemId = 0;
         int mode = this.tabList.getCursor();
         switch(mode) {
         case 0:
            // Each case checks the bounds of its list. When nothing is picked or the index is out
            // of range, itemId stays 0 and no packet is sent.
            if(this.filteredSkills != null && index < this.filteredSkills.size()) {
               itemId = ((Skill)this.filteredSkills.elementAt(index)).getId();
            }
            break;
         case 1:
            if(this.skills != null && index < this.skills.size()) {
               itemId = ((Item)this.skills.elementAt(index)).slotY;
            }
            break;
         case 2:
            if(this.items != null && index < this.items.entries.size()) {
               itemId = ((TimeSlot)this.items.entries.elementAt(index)).value;
            }
         }

         if(itemId != 0) {
            byte[] contextTypes = new byte[]{2, 1, 0};
            // The prefix depends on the tab: skills add 2000000000, items 1000000000 and functions
            // 0. An item with slotY 345 becomes 1000000345, and function value 7 stays 7.
            int code = itemId + contextTypes[mode] * 1000000000;
            // Category 1 sends 7, category 2 sends 11 and any other category sends 3, the same
            // bytes HotkeySettingsPanel uses when clearing each set.
            byte action2 = this.category == 1?(byte)7:(this.category == 2?(byte)11:(byte)3);
            PacketHelper.sendPacket(1523, action2, code, this.currentMode);
            this.closeCurrent();
         }
      } else if(action.equals("\u67e5\u770b") && this.tabList.getCursor() != 0 && 1 == this.tabList.getCursor()) {
         PacketHelper.sendPacket(1032, (byte)2, ((Item)this.skills.elementAt(this.actionButtons.getSelected())).slotY);
      }

      return true;
   }

   @Override
   protected final void onInit() {
      this.tabList = (ListBox)this.findCtrl(313001);
      this.tabList.addStyle(8912912);
      this.actionButtons = (ItemList)this.findCtrl(313002);
      this.actionButtons.addStyle(3);
   }
}
