/*
 * Hosts two sub-panels, a skill tree screen and a skill book panel, behind one tab selector, and
 * shows only one of them at a time. onInit loads both children from page ids 179 and 204 into
 * subPanels, and handleKeyEvent then toggles their visibility by index. onCtrlFocus maps the
 * selector cursor onto those two children: any cursor above zero selects the skill book and is
 * also passed to it as a scroll index. refreshView and onTick forward only to the visible or
 * selected child, so onInit must set the typed fields itemPanel and skillPanel before either of
 * them runs.
 */
package pmsj.work.ui2;

import game.work.main.PacketHelper;
import game.work.skill.PetRegistry;
import game.work.skill.Skill;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;

/**
 * 人物技能面板 - 标签页切换，标签选择逻辑
 */
public final class CharacterSkillPanel extends CtrlContainer {
   private ListBox tabSelector;
   private SkillBookPanel skillPanel;
   private SkillTreeScreen itemPanel;
   private CtrlContainer[] subPanels;
   private final int tabSelectorId = 203001;
   private final int skillPanelId = 204000;
   private final int itemPanelId = 179000;
   private final byte tabCount = 2;
   private int selectedTab = 0;

   /**
    * Makes exactly the child at tabIndex visible and hides every other one; an index outside the
    * array hides them all.
    */
   private void handleKeyEvent(int tabIndex) {
      for(int i = 0; i < this.subPanels.length; ++i) {
         if(i == tabIndex) {
            this.subPanels[i].setVisible(true);
         } else {
            this.subPanels[i].setVisible(false);
         }
      }

   }

   public final void onSkillAdded(Skill skill) {
      this.skillPanel.onItemChanged(skill);
   }

   @Override
   public final void refreshView() {
      for(int i = 0; i < this.subPanels.length; ++i) {
         if(this.subPanels[i].isVisible()) {
            this.subPanels[i].refreshView();
         }
      }

   }

   public final void onItemAdded(Skill skill) {
      this.itemPanel.showSkill(skill);
   }

   @Override
   protected final void onInit() {
      this.setTitle("\u4eba\u7269\u6280\u80fd");
      this.tabSelector = (ListBox)this.findCtrl(203001);
      int count = this.tabSelector.getItemCount();
      // Sized one smaller than the selector's item count, because every cursor value above zero
      // maps to the same child at index 1.
      this.subPanels = new CtrlContainer[count - 1];

      for(int i = 0; i < count; ++i) {
         // Binds keys 10, 11, 12 and so on to the selector, one key per selector item.
         this.bindKey(i + 10, 203001);
      }

      this.tabSelector.createIcons();
      this.tabSelector.addStyle(8388656);
      // The page ids are loaded in this order, so slot 0 ends up as the skill tree screen and slot
      // 1 as the skill book; the casts after the loop depend on that order.
      int[] ids = new int[]{179, 204};

      for(int i = 0; i < 2; ++i) {
         CtrlContainer panel = UiManager.createPanelById(ids[i]);
         panel.loadPage(ids[i]);
         panel.setFocusById(-1);
         panel.addStyle2(1);
         this.addChildCtrl(panel);
         this.subPanels[i] = panel;
      }

      this.itemPanel = (SkillTreeScreen)this.subPanels[0];
      this.skillPanel = (SkillBookPanel)this.subPanels[1];
      // Starts with the skill tree child visible.
      this.handleKeyEvent(0);
   }

   @Override
   public final void onCtrlFocus(UiComponent component) {
      switch(component.groupId) {
      case 203001:
         int mode = this.tabSelector.getCursor();
         // Cursor 0 shows the tree, and cursors 1 and 2 both show the skill book. The raw cursor
         // is then forwarded as the book's scroll index, so cursor 2 shows the book scrolled to 2.
         this.handleKeyEvent(mode > 0?1:0);
         if(mode > 0) {
            SkillBookPanel skillPanel = (SkillBookPanel)this.findCtrl(204000);
            skillPanel.setScrollIndex(mode);
            // Only cursor 2 with no active pet sends packet 1132 with byte 0.
            if(mode == 2 && PetRegistry.activePet == null) {
               PacketHelper.sendPacket(1132, (byte)0);
            }
         }
      default:
      }
   }

   @Override
   protected final void onTick() {
      // Collapses the cursor to 0 or 1, the same way onCtrlFocus does, so that only the child on
      // screen ticks.
      this.selectedTab = this.tabSelector.getCursor();
      this.selectedTab = this.selectedTab > 0?1:0;
      if(this.selectedTab == 0) {
         this.itemPanel.onTick();
      } else if(this.selectedTab == 1) {
         this.skillPanel.onTick();
      }

   }

   public final void visibleTop() {
      this.skillPanel.visibleTop();
   }

   @Override
   protected final void initScroll() {
      super.initScroll();
      // itemPanel stays null until onInit runs, so this guard lets initScroll run before init.
      if(this.itemPanel != null) {
         this.itemPanel.initScroll();
      }

   }
}
