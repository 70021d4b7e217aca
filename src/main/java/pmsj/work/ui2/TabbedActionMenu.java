/*
 * Hosts up to four child panels behind tab labels 33001 to 33004 and shows only one at a time.
 * populateTabs must run first: it builds every panel from an id list and selects the first tab.
 * Tab switches, whether from a label event, the keys bound in onInit, or visibleTop, go through
 * scrollDownBy. It updates label states, panel visibility, the title and focus together. The other
 * public methods forward packets or refresh calls to panels at fixed indices, after checking the
 * array length where shown.
 */
package pmsj.work.ui2;

import game.work.main.PacketHelper;
import pmsj.work.tables.GameConstants;
import pmsj.work.tables.Sprite;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;

public final class TabbedActionMenu extends CtrlContainer {
   CtrlContainer[] tabPanels;
   private UiLabel tabBar;
   private final int firstTabId = 33001;
   private final int secondTabId = 33002;
   private final int thirdTabId = 33003;
   private final int fourthTabId = 33004;
   private int selectedTab = 33001;
   private Sprite normalSprite = new Sprite(1341328, 0);
   private Sprite pressedSprite = new Sprite(1341028, 0);
   private int indexZero = 0;
   private int indexOne = 1;
   private int indexTwo = 2;
   private int indexThree = 3;

   /**
    * Converts a label id to a panel index by subtracting 33001, e.g. 33003 gives index 2. The
    * selected label gets state 1 and the others state 0, then that panel is shown, titled from
    * taskMenuNames, focused and refreshed. The index must exist in tabPanels or the array access
    * throws.
    */
   private void scrollDownBy(int tabId) {
      for(int i = 0; i < 4; ++i) {
         int ctrlId = 33001 + i;
         UiLabel label = (UiLabel)this.findCtrl(ctrlId);
         if(tabId == ctrlId) {
            label.setState(1);
         } else {
            label.setState(0);
         }
      }

      this.handleKeyEvent(tabId - 33001);
      this.setTitle(GameConstants.taskMenuNames[tabId - 33001]);
      this.setFocusById(this.tabPanels[tabId - 33001].groupId);
      this.tabPanels[tabId - 33001].refreshView();
   }

   public final void handleKeyEvent(int index) {
      // Does nothing before populateTabs has created the array.
      if(this.tabPanels != null && index <= this.tabPanels.length) {
         for(int i = 0; i < this.tabPanels.length; ++i) {
            if(i == index) {
               this.tabPanels[i].setVisible(true);
            } else {
               this.tabPanels[i].setVisible(false);
            }
         }
      }

   }

   /**
    * An open PartyPanel found by panelCode is redrawn and then given the packet. Otherwise the
    * packet goes to the panel at index 1, but only when there are at least three panels.
    */
   public final void routeMessage(int panelCode, PacketHelper packet) {
      PartyPanel panel = (PartyPanel)UiManager.getInstance().findByCode(panelCode);
      if(panel != null) {
         panel.visibleTop();
         panel.onPacket(packet);
      } else if(this.tabPanels.length > this.indexTwo) {
         this.tabPanels[this.indexOne].onPacket(packet);
      }

   }

   /**
    * Each id both creates the panel and loads its page. Focus is set to -1 so no child control
    * starts focused, and the array order matches the tab order.
    */
   public final void populateTabs(int[] panelIds) {
      int count = panelIds.length;
      this.tabPanels = new CtrlContainer[count];

      for(int i = 0; i < count; ++i) {
         CtrlContainer panel = UiManager.createPanelById(panelIds[i]);
         panel.loadPage(panelIds[i]);
         panel.setFocusById(-1);
         this.addChildCtrl(panel);
         this.tabPanels[i] = panel;
      }

      // The first tab is selected before scrolling is set up. super is called explicitly because
      // this class's own initScroll is empty.
      this.scrollDownBy(33001);
      super.initScroll();
   }

   @Override
   public final void refreshView() {
      for(int i = 0; i < this.tabPanels.length; ++i) {
         this.tabPanels[i].refreshView();
      }

   }

   @Override
   protected final void initScroll() {
   }

   @Override
   protected final void onEvent(UiComponent event) {
      int ctrlId = event.groupId;
      switch(ctrlId) {
      case 33001:
      case 33002:
      case 33003:
      case 33004:
         this.scrollDownBy(ctrlId);
      default:
      }
   }

   public final void sendToPanelTwo(PacketHelper packet) {
      if(this.tabPanels.length > this.indexTwo) {
         this.tabPanels[this.indexTwo].onPacket(packet);
      }

   }

   public final void sendToPanelThree(PacketHelper packet) {
      if(this.tabPanels.length > this.indexThree) {
         this.tabPanels[this.indexThree].onPacket(packet);
      }

   }

   @Override
   protected final void onInit() {
      this.tabBar = (UiLabel)this.findCtrl(33001);

      for(int i = 0; i < 4; ++i) {
         UiLabel label = (UiLabel)this.findCtrl(33001 + i);
         label.setSprites(this.normalSprite, this.pressedSprite);
         label.setLabel(GameConstants.assistantCategoryNames[i], 1, 3);
         // Keys 10 to 13 are bound to the four tab labels in order.
         this.bindKey(i + 10, 33001 + i);
      }

   }

   public final void visibleTop() {
      // Selecting tab 33004 indexes tabPanels[3], so this needs four panels.
      this.scrollDownBy(33004);
   }

   public final void visibleBottom() {
      if(this.tabPanels.length > this.indexZero) {
         // Assumes the first panel is a TaskListScreen; any other type throws ClassCastException.
         TaskListScreen taskList = (TaskListScreen)this.tabPanels[this.indexZero];
         if(taskList != null) {
            taskList.visibleTop();
         }
      }

   }

   public final void topFocusCtrl() {
      if(this.tabPanels.length > this.indexTwo) {
         this.tabPanels[this.indexZero].refreshView();
      }

   }

   public final void prepareScroll() {
      if(this.tabPanels != null && this.tabPanels.length > 1) {
         // Assumes the second panel is a PartyPanel; its scroll is reset to the top.
         PartyPanel panel = (PartyPanel)this.tabPanels[1];
         if(panel != null) {
            panel.setScrollIndex(0);
         }
      }

   }
}
