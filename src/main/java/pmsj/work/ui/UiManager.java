/*
 * Keeps one shared stack of UI panels, each registered under a numeric panel id, and provides
 * helpers that open, find, refresh or feed those panels. Most helpers call getPanel, which returns
 * the open panel with that id or builds a new one through createPanelById. It then passes the
 * panel to openPanel, which converts the id with remapPanelId and pushes both ids onto the
 * ScreenStack. Tabbed menus are built from lists of child panel ids and tab labels. Quantity
 * windows always occupy id 1, and tip popups take the first free id from 28 to 30, offset by the
 * shared offsetX/offsetY pair.
 */
package pmsj.work.ui;

import java.util.Vector;

import game.work.main.GameCore;
import game.work.main.GameScreen;
import game.work.main.PacketHelper;
import game.work.main.WorldScreen;
import game.work.skill.Equipment;
import game.work.skill.ItemBook;
import pmsj.work.ui2.ItemPickPanel;
import pmsj.work.ui2.QuantityScreen;
import pmsj.work.ui2.GiftListScreen;
import pmsj.work.ui2.TradePanel;
import pmsj.work.ui2.OrderBoard;
import pmsj.work.ui2.EnemyPanel;
import pmsj.work.ui2.EquipPanel;
import pmsj.work.ui2.EquipSocketScreen;
import pmsj.work.ui2.ForgeWindow;
import pmsj.work.ui2.PetStorageWindow;
import pmsj.work.ui2.CrystalPurchaseWindow;
import pmsj.work.ui2.BlessingPanel;
import pmsj.work.ui2.ForgeScreen;
import pmsj.work.ui2.CraftScreen;
import pmsj.work.ui2.FriendScreen;
import pmsj.work.ui2.ItemListScreen;
import pmsj.work.ui2.OptionMenuScreen;
import pmsj.work.ui2.PagedListScreen;
import pmsj.work.ui2.ShopPanel;
import pmsj.work.ui2.TextDialog;
import pmsj.work.ui2.BagPanel;
import pmsj.work.ui2.TradePanel2;
import pmsj.work.ui2.ItemListScreen2;
import pmsj.work.ui2.ChallengeScreen;
import pmsj.work.ui2.LifeSkillPanel;
import pmsj.work.ui2.SkillRecipePanel;
import pmsj.work.ui2.SkillUpgradePanel;
import pmsj.work.ui2.Logger;
import pmsj.work.ui2.LoginScreen;
import pmsj.work.ui2.RewardScreen;
import pmsj.work.ui2.MainMenuScreen;
import pmsj.work.ui2.ChallengeScreen2;
import pmsj.work.ui2.EquipScreen;
import pmsj.work.ui2.TowerScreen;
import pmsj.work.ui2.MailboxScreen;
import pmsj.work.ui2.MailAttachScreen;
import pmsj.work.ui2.MailListScreen;
import pmsj.work.ui2.ShopScreen;
import pmsj.work.ui2.MapScreen;
import pmsj.work.ui2.LoadingScreen;
import pmsj.work.ui2.WorldMap;
import pmsj.work.ui2.MentorWindow;
import pmsj.work.ui2.MasterInfoWindow;
import pmsj.work.ui2.OptionPopup;
import pmsj.work.ui2.ChatPanel;
import pmsj.work.ui2.StatPanel;
import pmsj.work.ui2.UpgradePanel;
import pmsj.work.ui2.PetPanel;
import pmsj.work.ui2.MountPanel;
import pmsj.work.ui2.EnhancePanel;
import pmsj.work.ui2.SynthesisScreen;
import pmsj.work.ui2.AnnouncementScreen;
import pmsj.work.ui2.RoleCreate;
import pmsj.work.ui2.TaskListScreen;
import pmsj.work.ui2.TaskDetailScreen;
import pmsj.work.ui2.AutoRouteScene;
import pmsj.work.ui2.TrainingPanel;
import pmsj.work.ui2.EvolvePanel;
import pmsj.work.ui2.PetPanel2;
import pmsj.work.ui2.PetAttributePage;
import pmsj.work.ui2.PetInfoPage;
import pmsj.work.ui2.PetFusionPanel;
import pmsj.work.ui2.PetInfoPanel;
import pmsj.work.ui2.PetGrowthPage;
import pmsj.work.ui2.PetListScreen;
import pmsj.work.ui2.PetMenuScreen;
import pmsj.work.ui2.SkillInfoScreen;
import pmsj.work.ui2.PetSkillPanel;
import pmsj.work.ui2.ElixirUpgradePanel;
import pmsj.work.ui2.MatchupPanel;
import pmsj.work.ui2.BattleInfoPanel;
import pmsj.work.ui2.CharSelectScreen;
import pmsj.work.ui2.EnterGameScreen;
import pmsj.work.ui2.GuildScreen;
import pmsj.work.ui2.NearbyPlayersPanel;
import pmsj.work.ui2.ObtainListScreen;
import pmsj.work.ui2.InfoPanel;
import pmsj.work.ui2.SkillCraftScreen;
import pmsj.work.ui2.CompositionScreen;
import pmsj.work.ui2.SkillTrainPanel;
import pmsj.work.ui2.AccountPanel;
import pmsj.work.ui2.LevelUpPanel;
import pmsj.work.ui2.RoleInfoScreen;
import pmsj.work.ui2.DivineInfoScreen;
import pmsj.work.ui2.SkillMenuScreen;
import pmsj.work.ui2.StatusPanel;
import pmsj.work.ui2.CultivatePanel;
import pmsj.work.ui2.ItemListPanel;
import pmsj.work.ui2.StoneCutScreen;
import pmsj.work.ui2.ServerSelectScreen;
import pmsj.work.ui2.ShopScreen2;
import pmsj.work.ui2.ChatShortcutPanel;
import pmsj.work.ui2.HotkeySettingsPanel;
import pmsj.work.ui2.SkillItemPicker;
import pmsj.work.ui2.TextDetailPanel;
import pmsj.work.ui2.CharacterSkillPanel;
import pmsj.work.ui2.SkillBookPanel;
import pmsj.work.ui2.SchoolSkillPanel;
import pmsj.work.ui2.SkillTreeScreen;
import pmsj.work.ui2.SkillDetailPanel;
import pmsj.work.ui2.ItemShopScreen;
import pmsj.work.ui2.BankScreen;
import pmsj.work.ui2.EquipEnhanceWindow;
import pmsj.work.ui2.ApplicantListWindow;
import pmsj.work.ui2.GuildInfoWindow;
import pmsj.work.ui2.MemberDetailPanel;
import pmsj.work.ui2.MemberManagePanel;
import pmsj.work.ui2.ServicePanel;
import pmsj.work.ui2.SettingsMenu;
import pmsj.work.ui2.TabbedPartyMenu;
import pmsj.work.ui2.TabbedActionMenu;
import pmsj.work.ui2.DungeonPanel;
import pmsj.work.ui2.TeamMemberPanel;
import pmsj.work.ui2.TaskSubmitPage;
import pmsj.work.ui2.TaskListPage;
import pmsj.work.ui2.JoinRequestPage;
import pmsj.work.ui2.TeamPanel;
import pmsj.work.ui2.TeamInviteDialog;
import pmsj.work.ui2.TeamMemberPanel2;
import pmsj.work.ui2.TeamListPanel;
import pmsj.work.ui2.TeamWindow;
import pmsj.work.ui2.TradeWindow;
import pmsj.work.ui2.MerchantPanel;
import pmsj.work.ui2.GemSynthPanel;
import pmsj.work.ui2.NoticePanel;
import pmsj.work.ui2.PetAttributePanel;
import pmsj.work.ui2.WeaponPanel;
import pmsj.work.ui2.MyStallWindow;
import pmsj.work.ui2.ConsignmentWindow;
import pmsj.work.ui2.PetSlotWindow;
import pmsj.work.ui2.ShopSellPage;
import pmsj.work.ui2.PetTradePage;
import pmsj.work.ui2.ConsignPage;
import pmsj.work.ui2.BossInfoPage;
import pmsj.work.ui2.DemonRankPage;
import pmsj.work.ui2.ChatWindow;
import pmsj.work.ui2.ChannelScreen;
import pmsj.work.ui2.EmojiPanel;
import pmsj.work.ui2.BracketPanel;
import pmsj.work.ui2.BattleScreen;
import pmsj.work.ui2.AutoFightPanel;
import pmsj.work.ui2.RoundPanel;
import pmsj.work.ui2.StallWindow;
import pmsj.work.ui2.BlacklistPanel;
import pmsj.work.ui2.ActivityPanel;
import pmsj.work.ui2.AchievementPanel;
import pmsj.work.ui2.PartyPanel;
import pmsj.work.ui2.RechargeDialog;
import pmsj.work.ui2.RechargeScreen;

/**
 * Singleton on top of ScreenStack, whose findByCode, pushScreen, closePanel and screens list hold
 * the panel state used by every method here.
 */
public final class UiManager extends ScreenStack {

   /**
    * Created lazily by getInstance. Every static helper in this class works on this one object.
    */
   private static UiManager instance;
   private final short defaultWidth = 3000;
   /**
    * Offsets copied into each new OptionPopup by showTipPanel. They start at 0, and resetOffset is
    * the only method here that changes them.
    */
   private int offsetX = 0;
   private int offsetY = 0;


   /**
    * Private so that getInstance is the only way to obtain a manager.
    */
   private UiManager() {

   }


   /**
    * The first call builds the instance and later calls return that same object. There is no
    * locking, so it relies on being called from one thread.
    */
   public static UiManager getInstance() {
      if(instance == null) {
         instance = new UiManager();
      }
      return instance;
   }

   /**
    * Reuses an open tabbed menu when one exists, so its tabs are filled only when it is first
    * created. A second call with different ids or names leaves the existing menu's tabs unchanged.
    */
   private TabbedPartyMenu getOrCreatePanel(int id, int[] ids, String[] names, int mode) {
      TabbedPartyMenu panel = (TabbedPartyMenu)this.findByCode(id);

      if(panel == null) {
         // getPanel builds the menu through createPanelById and pushes it onto the stack before
         // the tabs are filled.
         panel = (TabbedPartyMenu)this.getPanel(id);
         panel.populateTabs(ids, names, mode);
      }

      return panel;
   }


   /**
    * Opens the shared list panel (id 11) over the given items with three action labels, item kind
    * ItemBook.kindFour, no second list and no slot limit, then sets a title that starts with a
    * fixed prefix followed by the player's name.
    */
   public static void openGiftMenu(Vector items, String playerName, CtrlContainer owner) {
      String[] actions = new String[]{"赠送", "查看", "丢弃"};
      UiManager mgr = getInstance();
      TradePanel2 panel = mgr.createListPanelWithData(owner, items, ItemBook.kindFour, actions, 0, null, 0, "");
      panel.setTitle("赠送:" + playerName);
   }

   /**
    * Only changes a panel that is already open. When no panel has this code, the call does nothing
    * and nothing is created.
    */
   public static void setPanelValue(int panelCode, int value) {
      CtrlContainer panel = getInstance().findByCode(panelCode);
      if(panel != null) {
         panel.setScrollIndex(value);
      }
   }




   /**
    * Builds a fresh panel for an id and never returns null, because any id with no case falls to
    * the default and yields a plain CtrlContainer; for example, id 13 gives a CtrlContainer.
    * Several ids share one class, such as 28 to 30 (OptionPopup), 31, 32 and 606
    * (TabbedPartyMenu), 340 to 343, 362 to 365, 380 to 382 and 501 to 503.
    */
   public static CtrlContainer createPanelById(int id) {
      Object ret;
      switch(id) {
         case 1:
            ret = new QuantityScreen();
            break;
         case 2:
            ret = new LoginScreen();
            break;
         case 3:
            // Id 3 is the only case that returns an existing object, the WorldScreen singleton,
            // instead of a new instance.
            ret = WorldScreen.getInstance();
            break;
         case 4:
            ret = new BankScreen();
            break;
         case 5:
            ret = new BagPanel();
            break;
         case 6:
            ret = new TaskDetailScreen();
            break;
         case 7:
            ret = new ShopScreen2();
            break;
         case 8:
            ret = new RoleInfoScreen();
            break;
         case 9:
            ret = new TextDialog();
            break;
         case 10:
            ret = new ServerSelectScreen();
            break;
         case 11:
            ret = new TradePanel2();
            break;
         case 12:
            ret = new PagedListScreen();
            break;
         case 14:
            ret = new CharSelectScreen();
            break;
         case 16:
            ret = new TradeWindow();
            break;
         case 18:
            ret = new EquipPanel();
            break;
         case 20:
            ret = new BattleScreen();
            break;
         case 21:
            ret = new ChatWindow();
            break;
         case 23:
            ret = new SettingsMenu();
            break;
         case 26:
            ret = new ItemPickPanel();
            break;
         case 28:
         case 29:
         case 30:
            ret = new OptionPopup();
            break;
         case 31:
         case 32:
         case 606:
            ret = new TabbedPartyMenu();
            break;
         case 33:
            ret = new TabbedActionMenu();
            break;
         case 34:
            ret = new TaskListScreen();
            break;
         case 44:
            ret = new ShopSellPage();
            break;
         case 45:
            ret = new WorldMap();
            break;
         case 46:
            ret = new MapScreen();
            break;
         case 47:
            ret = new PetListScreen();
            break;
         case 48:
            ret = new PetStorageWindow();
            break;
         case 50:
            ret = new ChatPanel();
            break;
         case 61:
            ret = new LoadingScreen();
            break;
         case 70:
            ret = new ConsignPage();
            break;
         case 71:
            ret = new PetTradePage();
            break;
         case 73:
            ret = new ConsignmentWindow();
            break;
         case 74:
            ret = new TaskSubmitPage();
            break;
         case 81:
            ret = new JoinRequestPage();
            break;
         case 83:
            ret = new TeamInviteDialog();
            break;
         case 91:
            ret = new TeamPanel();
            break;
         case 92:
            ret = new TeamMemberPanel2();
            break;
         case 93:
            ret = new TeamListPanel();
            break;
         case 95:
            ret = new ServicePanel();
            break;
         case 96:
            ret = new PetAttributePanel();
            break;
         case 103:
            ret = new ForgeWindow();
            break;
         case 104:
            ret = new MailboxScreen();
            break;
         case 105:
            ret = new PetFusionPanel();
            break;
         case 107:
            ret = new AutoFightPanel();
            break;
         case 108:
            ret = new RoundPanel();
            break;
         case 112:
            ret = new PetSlotWindow();
            break;
         case 114:
            ret = new AccountPanel();
            break;
         case 128:
            ret = new BattleInfoPanel();
            break;
         case 133:
            ret = new LevelUpPanel();
            break;
         case 134:
            ret = new PetGrowthPage();
            break;
         case 137:
            ret = new PetAttributePage();
            break;
         case 138:
            ret = new PetPanel2();
            break;
         case 139:
            ret = new PetInfoPanel();
            break;
         case 140:
            ret = new ElixirUpgradePanel();
            break;
         case 141:
            ret = new PetInfoPage();
            break;
         case 178:
            ret = new SkillDetailPanel();
            break;
         case 179:
            ret = new SkillTreeScreen();
            break;
         case 203:
            ret = new CharacterSkillPanel();
            break;
         case 204:
            ret = new SkillBookPanel();
            break;
         case 205:
            ret = new MyStallWindow();
            break;
         case 210:
            ret = new StallWindow();
            break;
         case 216:
            ret = new Logger();
            break;
         case 300:
            ret = new AutoRouteScene();
            break;
         case 303:
            ret = new BlacklistPanel();
            break;
         case 305:
            ret = new TeamWindow();
            break;
         case 306:
            ret = new GuildScreen();
            break;
         case 307:
            ret = new ChannelScreen();
            break;
         case 308:
            ret = new EmojiPanel();
            break;
         case 309:
            ret = new StatPanel();
            break;
         case 310:
            ret = new MainMenuScreen();
            break;
         // Sits in the middle of the switch, but Java still tries every case label first, so ids
         // 313 to 615 below still reach their own classes.
         default:
            ret = new CtrlContainer();
            break;
         case 313:
            ret = new SkillItemPicker();
            break;
         case 314:
            ret = new HotkeySettingsPanel();
            break;
         case 315:
            ret = new MemberManagePanel();
            break;
         case 316:
            ret = new ApplicantListWindow();
            break;
         case 317:
            ret = new MemberDetailPanel();
            break;
         case 318:
            ret = new GuildInfoWindow();
            break;
         case 319:
            ret = new NearbyPlayersPanel();
            break;
         case 321:
            ret = new StatusPanel();
            break;
         case 322:
            ret = new ItemListScreen2();
            break;
         case 324:
            ret = new EquipSocketScreen();
            break;
         case 325:
            ret = new SkillRecipePanel();
            break;
         case 326:
            ret = new SkillCraftScreen();
            break;
         case 327:
            ret = new SkillTrainPanel();
            break;
         case 328:
            ret = new CompositionScreen();
            break;
         case 329:
            ret = new SkillUpgradePanel();
            break;
         case 330:
            ret = new GemSynthPanel();
            break;
         case 331:
            ret = new CultivatePanel();
            break;
         case 332:
            ret = new DemonRankPage();
            break;
         case 333:
            ret = new BossInfoPage();
            break;
         case 334:
            ret = new AchievementPanel();
            break;
         case 335:
            ret = new TowerScreen();
            break;
         case 338:
            ret = new BlessingPanel();
            break;
         case 340:
         case 341:
         case 342:
         case 343:
            ret = new ItemListScreen();
            break;
         case 350:
            ret = new OrderBoard();
            break;
         case 351:
            ret = new TradePanel();
            break;
         case 352:
            ret = new MountPanel();
            break;
         case 354:
            ret = new RoleCreate();
            break;
         case 355:
            ret = new ForgeScreen();
            break;
         case 356:
            ret = new CraftScreen();
            break;
         case 357:
            ret = new SynthesisScreen();
            break;
         case 358:
            ret = new DivineInfoScreen();
            break;
         case 359:
            ret = new UpgradePanel();
            break;
         case 360:
            ret = new EvolvePanel();
            break;
         case 361:
            ret = new PetPanel();
            break;
         case 362:
         case 363:
         case 364:
         case 365:
            ret = new ChallengeScreen();
            break;
         case 368:
            ret = new ObtainListScreen();
            break;
         case 370:
            ret = new SkillInfoScreen();
            break;
         case 372:
            ret = new InfoPanel();
            break;
         case 374:
            ret = new ShopPanel();
            break;
         case 375:
            ret = new GiftListScreen();
            break;
         case 380:
         case 381:
         case 382:
            ret = new OptionMenuScreen();
            break;
         case 385:
            ret = new AnnouncementScreen();
            break;
         case 386:
            ret = new ActivityPanel();
            break;
         case 387:
            ret = new RewardScreen();
            break;
         case 388:
            ret = new NoticePanel();
            break;
         case 389:
            ret = new EnhancePanel();
            break;
         case 390:
            ret = new EquipEnhanceWindow();
            break;
         case 395:
            ret = new EnterGameScreen();
            break;
         case 396:
            ret = new DungeonPanel();
            break;
         case 397:
            ret = new TeamMemberPanel();
            break;
         case 400:
            ret = new RechargeDialog();
            break;
         case 401:
            ret = new BracketPanel();
            break;
         case 402:
            ret = new TextDetailPanel();
            break;
         case 403:
            ret = new MatchupPanel();
            break;
         case 404:
            ret = new ChatShortcutPanel();
            break;
         case 405:
            ret = new TrainingPanel();
            break;
         case 407:
            ret = new MailAttachScreen();
            break;
         case 408:
            ret = new TaskListPage();
            break;
         case 410:
            ret = new ChallengeScreen2();
            break;
         case 420:
            ret = new RechargeScreen();
            break;
         case 421:
            ret = new CrystalPurchaseWindow();
            break;
         case 422:
            ret = new ItemListPanel();
            break;
         case 501:
         case 502:
         case 503:
            ret = new PartyPanel();
            break;
         case 510:
            ret = new StoneCutScreen();
            break;
         case 511:
            ret = new EquipScreen();
            break;
         case 515:
            ret = new PetSkillPanel();
            break;
         case 520:
            ret = new PetMenuScreen();
            break;
         case 601:
            ret = new SkillMenuScreen();
            break;
         case 602:
            ret = new SchoolSkillPanel();
            break;
         case 603:
            ret = new LifeSkillPanel();
            break;
         case 604:
            ret = new WeaponPanel();
            break;
         case 605:
            ret = new MailListScreen();
            break;
         case 607:
            ret = new MentorWindow();
            break;
         case 608:
            ret = new MasterInfoWindow();
            break;
         case 609:
            ret = new EnemyPanel();
            break;
         case 610:
            ret = new FriendScreen();
            break;
         case 611:
            ret = new ShopScreen();
            break;
         case 613:
            ret = new MerchantPanel();
            break;
         case 615:
            ret = new ItemShopScreen();
      }

      // Every branch assigns a CtrlContainer or one of its panel types, and this cast depends on
      // that.
      return (CtrlContainer)ret;
   }

   // Maps a panel id to the id of the layout it shares with other panels.
   public static int remapPanelId(int rawId) {
      // Ids without a case are returned unchanged; for example, 5 stays 5. openPanel passes the
      // result to pushScreen next to the raw id and prints it with a ".ui" suffix.
      switch(rawId) {
         case 10:
         case 310:
            // Ids 10 and 310 keep their own value but reset the global GameCore.state to 0 as a
            // side effect. This happens on every openPanel call for those ids.
            GameCore.state = 0;
            break;
         case 11:
            // Id 11, the list panel used by the gift and list helpers, maps to 5, so openPanel
            // logs it as 5.ui.
            rawId = 5;
            break;
         case 12:
         case 48:
         case 73:
         case 81:
         case 93:
         case 303:
         case 315:
         case 316:
         case 326:
         case 327:
         case 329:
         case 332:
         case 368:
         case 404:
         case 408:
            // Fifteen unrelated ids all map to 301. For example, openPanel(12, panel) pushes raw
            // id 12 with mapped id 301.
            rawId = 301;
            break;
         case 29:
         case 30:
            // The two extra tip popup ids map back to 28, so all three popups opened by
            // showTipPanel share one mapped id while keeping separate raw ids.
            rawId = 28;
            break;
         case 31:
         case 32:
         case 606:
            // The three tabbed menus built by openInfoPanel (32), openEquipPanel (31) and
            // openFriendPanel (606) all map to 31.
            rawId = 31;
            break;
         case 178:
         case 317:
         case 370:
         case 422:
            // Ids 178, 317, 370 and 422 share mapped id 9 with the TextDialog used by
            // setStatusText.
            rawId = 9;
            break;
         case 216:
            rawId = 23;
            break;
         case 300:
            rawId = 313;
            break;
         case 306:
            rawId = 94;
            break;
         case 325:
            rawId = 44;
            break;
         case 330:
         case 389:
            rawId = 324;
            break;
         case 334:
         case 350:
         case 375:
         case 387:
            rawId = 322;
            break;
         case 338:
         case 397:
         case 421:
            rawId = 333;
            break;
         case 341:
         case 342:
         case 343:
            rawId = 340;
            break;
         case 355:
            rawId = 328;
            break;
         case 362:
         case 363:
         case 364:
         case 365:
            rawId = 335;
            break;
         case 372:
            rawId = 50;
            break;
         case 374:
            rawId = 356;
            break;
         case 381:
         case 382:
            rawId = 380;
            break;
         case 396:
         case 501:
         case 502:
         case 503:
            rawId = 34;
            break;
         case 608:
            rawId = 104;
            break;
         case 609:
            rawId = 615;
            break;
         case 614:
            // 614 maps to 10, an id that then gets no further mapping, because remapPanelId runs
            // only once per call.
            rawId = 10;
      }

      return rawId;
   }

   /**
    * Calls refreshView only when a panel with this code is already open. It never creates one.
    */
   public static void refreshPanel(int panelCode) {
      UiManager mgr = getInstance();
      CtrlContainer panel = mgr.findByCode(panelCode);
      if(panel != null) {
         panel.refreshView();
      }
   }

   /**
    * Opens or reuses tabbed menu 32 in mode 1, built from child panels 141, 137, 138 and 134
    * (PetInfoPage, PetAttributePage, PetPanel2 and PetGrowthPage in createPanelById). The scroll
    * step is applied on every call, including when the menu is reused.
    */
   public static TabbedPartyMenu openInfoPanel(int param) {
      int[] tabs = new int[]{141, 137, 138, 134};
      // Tab labels, one per entry of tabs and in the same order.
      String[] names = new String[]{"\u57fa\u7840", "\u5c5e\u6027", "\u8d44\u8d28", "\u6210\u957f"};
      UiManager mgr = getInstance();
      TabbedPartyMenu panel = mgr.getOrCreatePanel(32, tabs, names, 1);
      panel.scrollDownBy(param);
      return panel;
   }

   /**
    * Opens or reuses the action menu with id 33, using child panels 34, 501, 396 and 386
    * (TaskListScreen, PartyPanel, DungeonPanel and ActivityPanel).
    */
   public static TabbedActionMenu openTabPanel() {
      int[] tabs = new int[]{34, 501, 396, 386};
      UiManager mgr = getInstance();
      TabbedActionMenu panel = (TabbedActionMenu)mgr.findByCode(33);
      // A menu that is already open is not passed through getPanel again, so it is neither
      // recreated nor pushed a second time.
      if(panel == null) {
         panel = (TabbedActionMenu)mgr.getPanel(33);
      }

      // Unlike getOrCreatePanel, this refills the tabs on every call, then prepares scrolling and
      // sends key event 0, in that order.
      panel.populateTabs(tabs);
      panel.prepareScroll();
      panel.handleKeyEvent(0);
      return panel;
   }

   /**
    * Opens or reuses tabbed menu 31 in mode 0 with panels 8, 133, 18 and 601 (RoleInfoScreen,
    * LevelUpPanel, EquipPanel and SkillMenuScreen).
    */
   public static TabbedPartyMenu openEquipPanel() {
      int[] tabs = new int[]{8, 133, 18, 601};
      String[] names = new String[]{"\u57fa\u7840", "\u5c5e\u6027", "\u88c5\u5907", "\u6280\u80fd"};
      UiManager mgr = getInstance();
      TabbedPartyMenu panel = mgr.getOrCreatePanel(31, tabs, names, 0);
      // The focus and visibility calls run on every open, so a reused menu also returns to its top
      // control.
      panel.topFocusCtrl();
      panel.visibleBottom();
      return panel;
   }

   /**
    * Opens or reuses tabbed menu 606 in mode 2 with panels 607, 610, 609 and 615 (MentorWindow,
    * FriendScreen, EnemyPanel and ItemShopScreen). No focus or scroll step follows.
    */
   public static TabbedPartyMenu openFriendPanel() {
      int[] tabs = new int[]{607, 610, 609, 615};
      String[] names = new String[]{"\u5e08\u5f92", "\u597d\u53cb", "\u4ec7\u4eba", "\u4ea4\u6613"};
      UiManager mgr = getInstance();
      return mgr.getOrCreatePanel(606, tabs, names, 2);
   }


   /**
    * Builds a new quantity window through createWindow, then opens it with the caller's flags,
    * label, mode and extra argument.
    */
   public final CtrlContainer addWindow(String msg, int param, CtrlContainer owner, int flags, String label, int mode, String arg) {
      QuantityScreen panel = this.createWindow(msg, param, owner);
      if(panel != null) {
         panel.open(flags, label, mode, arg);
      }

      return panel;
   }

   /**
    * Same as addWindow, but the mode is fixed at 2 with counterLabel as its argument. After
    * opening, count is sent to the window as a key event.
    */
   public final CtrlContainer addWindowWithCounter(String msg, int param, CtrlContainer owner, int flags, String label, String counterLabel, int count) {
      QuantityScreen panel = this.createWindow(msg, param, owner);
      if(panel != null) {
         panel.open(flags, label, 2, counterLabel);
         panel.handleKeyEvent(count);
      }

      return panel;
   }

   /**
    * Any earlier window at id 1 is closed first, so only one quantity window exists at a time. A
    * new instance is built on every call instead of reusing one through getPanel.
    */
   public final QuantityScreen createWindow(String msg, int param, CtrlContainer owner) {
      this.closePanel(1);
      QuantityScreen panel = new QuantityScreen();
      // The window is pushed before its owner and name are set, and resetKeys then clears
      // GameScreen's key state as the last step.
      this.openPanel(1, panel);
      panel.setOwner(owner);
      panel.setGiftName(param, msg);
      GameScreen.getInstance().resetKeys();
      return panel;
   }

   /**
    * Builds a window with two button texts, then adds style 262660 to its control 1001. That
    * control must exist and be an ItemList, or the cast or the call fails.
    */
   public final QuantityScreen createTaggedWindow(String label1, int param, CtrlContainer owner, String btnA, String btnB) {
      QuantityScreen win = this.createWindowTagged(label1, param, owner, btnA, btnB);
      ItemList btn = (ItemList)win.findCtrl(1001);
      btn.addStyle(262660);
      return win;
   }

   /**
    * Passes button as the message and mode as the param to createWindow, then sets the two button
    * texts on the new window.
    */
   public final QuantityScreen createWindowTagged(String button, int mode, CtrlContainer owner, String textB, String textC) {
      QuantityScreen win = this.createWindow(button, mode, owner);
      win.setButtonTexts(textB, textC);
      return win;
   }

   /**
    * Opens the list panel with every optional argument left empty: side 0, no second column, slot
    * 0, no Equipment, start column 0 and relaxed false.
    */
   public final TradePanel2 createListPanel(CtrlContainer owner, Vector items) {
      return this.createListPanelWithGrid(owner, items, (byte)0, null, 0, null, 0, false);
   }

   /**
    * Reuses or creates list panel 11 and resets its cursor first, which createListPanelWithGrid
    * does not do. The open arguments differ from the grid variant: list2 and slotLimit fill the
    * fourth and fifth positions, the Equipment is null, side goes seventh and the eighth is 0.
    */
   public final TradePanel2 createListPanelWithData(CtrlContainer owner, Vector list1, byte type, String[] names, int side, Vector list2, int slotLimit, String extra) {
      TradePanel2 panel = (TradePanel2)this.getPanel(11);
      panel.resetCursor();
      panel.setOwner(owner);
      panel.open(list1, type, names, list2, slotLimit, null, side, 0, false, extra);
      return panel;
   }

   /**
    * Also uses panel 11, but passes no second list, slot limit 0, the given Equipment sixth, slot
    * seventh and startCol eighth, with an empty extra string.
    */
   public final TradePanel2 createListPanelWithGrid(CtrlContainer owner, Vector values, byte side, String[] col2, int slot, Equipment texts, int startCol, boolean relaxed) {
      TradePanel2 panel = (TradePanel2)this.getPanel(11);
      panel.setOwner(owner);
      panel.open(values, side, col2, null, 0, texts, slot, startCol, relaxed, "");
      return panel;
   }

   /**
    * Uses 3000 as the limit passed to sendMessage.
    */
   public final ChatPanel createTextPanel(String msg) {
      return this.createTextPanelWithLimit(msg, 3000);
   }

   /**
    * Fetches or creates chat panel 50 and hands it the message together with the limit.
    */
   public final ChatPanel createTextPanelWithLimit(String msg, int limit) {
      ChatPanel panel = (ChatPanel)this.getPanel(50);
      panel.sendMessage(msg, limit);
      return panel;
   }

   /**
    * Reuses or creates list panel 47. A null owner leaves whatever owner the panel already had.
    */
   public final PetListScreen createMessagePanel(Vector items, String[] actions, int defaultAction, boolean autoSelect, boolean autoClose, CtrlContainer owner) {
      PetListScreen panel = (PetListScreen)this.getPanel(47);
      if(owner != null) {
         panel.setOwner(owner);
      }

      // The last open flag is true only when the owner is a TrainingPanel. A null owner fails
      // instanceof, so it gets false.
      if(owner instanceof TrainingPanel) {
         panel.open(items, actions, defaultAction, autoSelect, autoClose, true);
      } else {
         panel.open(items, actions, defaultAction, autoSelect, autoClose, false);
      }

      return panel;
   }

   /**
    * Defaults: default action 0, with both auto-select and auto-close off.
    */
   public final PetListScreen createMessagePanelSimple(Vector items, String[] actions, CtrlContainer owner) {
      return this.createMessagePanel(items, actions, 0, false, false, owner);
   }

   /**
    * Reuses or creates pick panel 26. A null owner keeps the previous owner, and the byte slot is
    * widened to an int scroll index.
    */
   public final ItemPickPanel createSlotPanel(CtrlContainer owner, byte slot) {
      ItemPickPanel panel = (ItemPickPanel)this.getPanel(26);
      if(owner != null) {
         panel.setOwner(owner);
      }

      panel.setScrollIndex(slot);
      return panel;
   }

   /**
    * A null panel is ignored. The log line prints only when pushScreen returns true, which happens
    * inside ScreenStack.
    */
   public final void openPanel(int rawId, CtrlContainer panel) {
      int id = remapPanelId(rawId);
      if(panel != null && super.pushScreen(rawId, panel, id)) {
         String name = panel.getClass().getName();
         // 46 is the char code of '.', so the package is cut off; for example,
         // "pmsj.work.ui2.BagPanel" becomes "BagPanel". A name without a dot is kept whole.
         int idx = name.lastIndexOf(46);
         if(-1 != idx) {
            name = name.substring(idx + 1);
         }

         // For raw id 11 this prints "open TradePanel2 id=<groupId> 5.ui", using the mapped id and
         // not the raw one.
         System.out.println("open " + name + " id=" + panel.groupId + " " + id + ".ui");
      }
   }

   /**
    * When createIfMissing is true, the panel is fetched or built and pushed. When it is false, the
    * packet reaches the panel only if it is already open.
    */
   public final void updatePanel(int panelCode, PacketHelper message, boolean createIfMissing) {
      CtrlContainer panel;
      if(createIfMissing) {
         panel = this.getPanel(panelCode);
      } else {
         panel = this.findByCode(panelCode);
      }

      if(panel != null) {
         panel.onPacket(message);
      }

   }

   /**
    * Defaults: mode 1 and flag false.
    */
   public final void openTextPanel(Vector lines, CtrlContainer owner) {
      this.openTextPanelWithOptions(lines, owner, 1, false);
   }

   /**
    * Copies the Vector into a String array in the same order. Every element must be a String or
    * the cast throws. An empty Vector gives an empty array.
    */
   public final void openTextPanelWithOptions(Vector lines, CtrlContainer owner, int mode, boolean flag) {
      String[] arr = new String[lines.size()];

      for(int i = 0; i < arr.length; ++i) {
         arr[i] = (String)lines.elementAt(i);
      }

      // Uses -1 for both id and timeout, the same values as showTipPanelDefault.
      this.showTipPanel(arr, -1, -1, owner, mode, flag);
   }

   // Opens the popup in the first free slot among panel ids 28 to 30.
   public final void showTipPanel(String[] template, int id, int timeout, CtrlContainer owner, int arg3, boolean arg4) {
      // If ids 28, 29 and 30 are all taken, the loop ends without showing anything, so at most
      // three popups are open at once.
      for(int i = 0; i < 3; ++i) {
         int panelId = i + 28;
         if(this.findByCode(panelId) == null) {
            OptionPopup tip = new OptionPopup();
            // The offset is applied before openPanel pushes the popup, and the owner, position,
            // style 128 and menu contents are set after it.
            tip.setOffset(this.offsetX, this.offsetY);
            this.openPanel(panelId, tip);
            tip.setOwner(owner);
            tip.setPosition2(id, timeout);
            tip.addStyle(128);
            tip.showMenu(template, arg3, arg4, null, null);
            // Stops after the first free id so that a single call opens only one popup.
            break;
         }
      }

   }

   /**
    * Passes 3 as the timeout and mode 1, with the flag off.
    */
   public final void showTipPanelAt(String[] template, int id, CtrlContainer owner) {
      this.showTipPanel(template, id, 3, owner, 1, false);
   }

   /**
    * Uses -1 for both id and timeout, mode 1 and flag false.
    */
   public final void showTipPanelDefault(String[] template, CtrlContainer owner) {
      this.showTipPanel(template, -1, -1, owner, 1, false);
   }

   /**
    * Reuses or creates dialog 9 and shows the text as a notice.
    */
   public final void setStatusText(String text) {
      TextDialog panel = (TextDialog)this.getPanel(9);
      panel.showNotice(text);
   }

   /**
    * Always ends with a panel, because createPanelById never returns null. The panel goes through
    * openPanel even when it was found already open, so pushScreen sees it again.
    */
   public final CtrlContainer getPanel(int id) {
      CtrlContainer panel = this.findByCode(id);
      if(panel == null) {
         panel = createPanelById(id);
      }

      this.openPanel(id, panel);
      return panel;
   }

   /**
    * Counts the entries in ScreenStack's screens list.
    */
   public final int getPanelCount() {
      return this.screens.size();
   }

   /**
    * Moves every later tip popup 20 right and 20 up. Nothing in this class sets the offsets back
    * to 0.
    */
   public final void resetOffset() {
      this.offsetX = 20;
      this.offsetY = -20;
   }

   /**
    * Reuses or creates panel 319 and forwards delta to it as a key event.
    */
   public final void setCounterValue(int delta) {
      NearbyPlayersPanel panel = (NearbyPlayersPanel)this.getPanel(319);
      panel.handleKeyEvent(delta);
   }
}
