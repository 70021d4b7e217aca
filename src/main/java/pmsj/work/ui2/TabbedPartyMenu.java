/*
 * Runs a four-tab menu with labels 31001 to 31004 over child panels built by populateTabs from a
 * list of page ids. The mode passed there changes both layout and switching: in mode 2 a tab focus
 * only shows its panel, while in the other modes onCtrlFocus restyles the labels through
 * handleKeyEvent and may load a pet target or request data. currentTarget is the Station that the
 * panels read through visibleTop, and it is filled from the active pet when empty. Many helpers
 * cast panels at fixed indices to specific types, so they only work with the matching id list.
 */
package pmsj.work.ui2;

import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.Station;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class TabbedPartyMenu extends CtrlContainer {
   private String[] tabLabels;
   private int selectedTab;
   private CtrlContainer[] tabPanels;
   /**
    * Shared Station the tabs work on; it is set by scrollDownBy, setStation or initStation and
    * read back by visibleTop.
    */
   private Station currentTarget;
   private int[] tabIds;
   private UiLabel tabBar;
   final int firstTabId = 31001;
   final int secondTabId = 31002;
   final int thirdTabId = 31003;
   final int fourthTabId = 31004;
   private final int indexTwo = 2;
   private final int indexZero = 0;
   private final int indexOne = 1;
   private int mode = -1;
   private Sprite normalSprite = new Sprite(1111638, 0);
   private Sprite pressedSprite = new Sprite(1111238, 0);

   /**
    * First resets all four labels to style 3 with a 2-pixel offset and state -1, then gives the
    * chosen one style 4 and state 2 and shows its panel. It needs tabLabels, so populateTabs must
    * run first.
    */
   public final void handleKeyEvent(int tabId) {
      for(int i = 0; i < 4; ++i) {
         UiLabel label = (UiLabel)this.findCtrl(31001 + i);
         label.setLabel(this.tabLabels[i], 3, 0);
         label.setOffset(0, 2);
         label.setState(-1);
      }

      UiLabel selected = (UiLabel)this.findCtrl(tabId);
      selected.setLabel(this.tabLabels[tabId - 31001], 4, 0);
      selected.setState(2);
      this.scrollUpBy(tabId - 31001);
   }

   public final void scrollDownBy(int stationId) {
      this.currentTarget = new Station(stationId);
   }

   public final void scrollUpBy(int index) {
      for(int i = 0; i < this.tabPanels.length; ++i) {
         if(i == index) {
            this.tabPanels[i].setVisible(true);
         } else {
            this.tabPanels[i].setVisible(false);
         }
      }

   }

   public final void setPanelValue(int value) {
      // Assumes the third panel is a PetPanel2; a value of 0 leaves its selection as it was.
      PetPanel2 panel = (PetPanel2)this.tabPanels[2];
      if(value != 0) {
         panel.selectedIndex = value;
      }

   }

   public final CtrlContainer getPanel(int index) {
      // Returns null before populateTabs or for an index past the end.
      return this.tabPanels != null && index < this.tabPanels.length?this.tabPanels[index]:null;
   }

   @Override
   public final void onInputPopupShown() {
      // Forwards the popup notice only to the first visible panel.
      for(int i = 0; i < this.tabPanels.length; ++i) {
         if(this.tabPanels[i].isVisible()) {
            this.tabPanels[i].onInputPopupShown();
            break;
         }
      }

   }

   public final void setStation(Station target) {
      this.currentTarget = target;
   }

   public final void setListItems(int[] values) {
      ((LevelUpPanel)this.tabPanels[1]).setBonusValues(values);
   }

   public final void populateTabs(int[] panelIds, String[] labels, int tabMode) {
      this.tabIds = panelIds;
      // Tab x positions scale a 240-wide layout to the current width: width 240 gives 6, 63, 120
      // and 177, and width 480 gives 12, 126, 240 and 354.
      int[] tabX = new int[]{width * 6 / 240, width * 63 / 240, width * 120 / 240, width * 177 / 240};
      this.mode = tabMode;
      if(tabMode == 2) {
         this.setTitle("社交");
      } else {
         // Outside mode 2 the top bar ends 3 pixels below the tab labels, measured from this
         // container's posY.
         this.setTopBarHeight(this.tabBar.getBottomBound() - this.posY + 3);
         this.addStyle2(16);
      }

      for(int i = 0; i < 4; ++i) {
         UiLabel label = (UiLabel)this.findCtrl(31001 + i);
         label.setSprites(this.normalSprite, this.pressedSprite);
         if(tabMode == 2) {
            label.posY += 32;
            label.setLabel(labels[i], 1, 3);
            label.posX = (short)tabX[i];
         } else {
            label.setLabel(labels[i], 3, 3);
         }

         label.maxState = 1;
      }

      this.tabLabels = labels;
      int count = panelIds.length;
      // An existing array from an earlier call is reused, so a later call must not pass more ids
      // than the first one did.
      if(this.tabPanels == null) {
         this.tabPanels = new CtrlContainer[count];
      }

      for(int i = 0; i < count; ++i) {
         CtrlContainer panel = UiManager.createPanelById(panelIds[i]);
         panel.loadPage(panelIds[i]);
         panel.refreshView();
         this.addChildCtrl(panel);
         panel.setFocusById(-1);
         this.tabPanels[i] = panel;
      }

      // Mode 2 expects the fourth panel to be an ItemShopScreen.
      if(tabMode == 2) {
         ((ItemShopScreen)this.tabPanels[3]).handleKeyEvent(9);
      }

      this.scrollUpBy(0);
      super.initScroll();
   }

   @Override
   public final void refreshView() {
      for(int i = 0; i < this.tabPanels.length; ++i) {
         this.tabPanels[i].refreshView();
      }

   }

   public final void showInfo(Item item) {
      EquipPanel panel = (EquipPanel)this.tabPanels[2];
      panel.setEquipData(PlayerActor.getInstance(), ItemBook.getEquipped());
      panel.openReplaceFor(item);
   }

   public final void sendToPanel(PacketHelper packet) {
      // Packets go only to the first panel whose page id is 607, and only when every tab has a
      // recorded id.
      if(this.tabPanels != null && this.tabIds != null && this.tabPanels.length == this.tabIds.length) {
         for(int i = 0; i < this.tabPanels.length; ++i) {
            if(607 == this.tabIds[i]) {
               this.tabPanels[i].onPacket(packet);
               return;
            }
         }

      }
   }

   private void initTabs() {
      this.selectedTab = 31001;
   }

   // Without a target the tabs show the current pet.
   private void initStation() {
      this.currentTarget = PetRegistry.activePet;
   }

   @Override
   protected final void onInit() {
      this.tabBar = (UiLabel)this.findCtrl(31001);
      this.setFocusById(31001);
      this.initTabs();
      this.addStyle2(256);
   }

   @Override
   protected final void initScroll() {
   }

   @Override
   protected final void onCtrlFocus(UiComponent event) {
      if(this.tabIds != null) {
         int ctrlId = event.groupId;
         int panelId;
         // When key 4 is pending or current, focus is redirected to a tab label. selectedTab /
         // 1000 reduces a label id to its prefix, e.g. 31002 / 1000 = 31, and that prefix is
         // compared with the page ids. When nothing matches, the label that raised the event is
         // refocused.
         if(GameScreen.getInstance().pendingKey == GameConstants.keyCodes[4] || GameScreen.getInstance().keyCode == GameConstants.keyCodes[4]) {
            panelId = this.selectedTab / 1000;
            if(this.tabIds[0] == panelId) {
               ctrlId = 31001;
            } else if(this.tabIds[1] == panelId) {
               ctrlId = 31002;
            } else if(this.tabIds[3] == panelId) {
               ctrlId = 31004;
            }

            this.findCtrl(ctrlId).setFocused(true);
         }

         if(this.tabLabels != null) {
            this.selectedTab = ctrlId;
            // In mode 2 a tab focus only swaps the visible panel and, when the third panel is an
            // EnemyPanel, redraws it.
            if(this.mode == 2 && ctrlId >= 31001 && ctrlId <= 31004) {
               this.scrollUpBy(ctrlId - 31001);
               if(this.tabPanels[2] instanceof EnemyPanel) {
                  ((EnemyPanel)this.tabPanels[2]).visibleTop();
               }
            } else {
               switch(ctrlId) {
               case 31001:
               case 31002:
                  this.handleKeyEvent(ctrlId);
                  this.refreshLayout();
                  this.setHint("");
                  break;
               case 31003:
                  // The third tab falls back to the active pet when no target is set yet.
                  if(this.currentTarget == null) {
                     this.initStation();
                     this.setHint("");
                  }

                  this.handleKeyEvent(ctrlId);
                  break;
               case 31004:
                  this.handleKeyEvent(ctrlId);
                  // With no active pet, a 1132 packet is sent before the fourth tab falls back to
                  // the pet target.
                  if(PetRegistry.activePet == null) {
                     PacketHelper.sendPacket(1132, (byte)0);
                  }

                  if(this.currentTarget == null) {
                     this.initStation();
                     this.setHint("");
                  }
               }

            }
         }
      }
   }

   @Override
   protected final boolean onPreKey(int keyCode) {
      int tabId = -1;

      // Key codes 10..13 select the four tabs.
      for(int index = 10; index <= 13; ++index) {
         if(keyCode == GameConstants.keyCodes[index]) {
            tabId = 31001 + (index - 10);
            break;
         }
      }

      boolean handled;
      // The key is consumed only when it names a tab other than selectedTab; the current tab's key
      // falls through to normal handling.
      if(tabId != -1 && tabId != this.selectedTab) {
         this.findCtrl(tabId).setFocused(true);
         handled = true;
      } else {
         handled = false;
      }

      return handled;
   }

   @Override
   protected final void onTick() {
      UiManager.getInstance().findByCode(31);
   }

   @Override
   protected final void onBack() {
      // In mode 1 a pet list screen (code 47) that is open but hidden is closed together with this
      // menu.
      if(this.mode == 1) {
         PetListScreen petList = (PetListScreen)UiManager.getInstance().findByCode(47);
         if(petList != null && !petList.isVisible()) {
            petList.closeCurrent();
         }
      }

      this.closeCurrent();
   }

   public final Station visibleTop() {
      return this.currentTarget;
   }

   public final void visibleBottom() {
      int count = 0;
      // When no menu with code 31 is open, the width comes from currentTarget's slot 37; otherwise
      // it comes from the player's slot 38. A positive result moves to the second tab, and
      // otherwise the first tab is shown unless focus is on control 137000.
      if((TabbedPartyMenu)UiManager.getInstance().findByCode(31) == null) {
         if(this.currentTarget != null) {
            count = this.currentTarget.getSlotWidth((byte)37);
         }
      } else {
         count = PlayerActor.getInstance().getSlotWidth((byte)38);
      }

      if(count > 0) {
         this.handleKeyEvent(31002);
         this.setFocusById(31002);
      } else if(this.getFocusId() != 137000) {
         this.handleKeyEvent(31001);
      }

   }

   public final void topFocusCtrl() {
      ((EquipPanel)this.tabPanels[2]).reloadEquipData(PlayerActor.getInstance(), ItemBook.getEquipped());
   }

   public final void prepareScroll() {
      ((LevelUpPanel)this.tabPanels[1]).visibleTop();
   }

   public final void scrollBarHeight() {
      CtrlContainer panel = this.tabPanels[3];
      if(panel instanceof PetGrowthPage) {
         ((PetGrowthPage)panel).visibleTop();
      }

   }

   public final void refreshLayout() {
      // Each page is redrawn only when its panel has the expected type, so other layouts skip it
      // silently.
      CtrlContainer secondPanel = this.tabPanels[1];
      if(secondPanel instanceof PetAttributePage) {
         ((PetAttributePage)secondPanel).visibleTop();
      }

      CtrlContainer firstPanel = this.tabPanels[0];
      if(firstPanel instanceof PetInfoPage) {
         ((PetInfoPage)firstPanel).visibleTop();
      }

   }
}
