package game.work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.Vector;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import game.work.skill.Hero;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PetRegistry;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import game.work.skill.Turret;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.GridWidget;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.TextField;
import pmsj.work.ui.UiComponent;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.OptionPopup;
import pmsj.work.ui2.TradeWindow;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * This taps 10 px above the hero's anchor in screen coordinates. The option is then picked
     * through popup 28's onMenuSelect rather than by a tap.
     */
    private static void choose(World w, Hero other, String option) throws Exception {
        TileMap map = TileMap.getInstance();
        w.tap(other.worldX - map.camX, other.worldY - map.camY - 10);
        ((OptionPopup) w.panel(28)).onMenuSelect(option);
    }

    // taps the NPC and chooses the row of its dialog (the first tap marks it, the second opens it)
    private static void npcOption(World w, int row) throws Exception {
        TileMap map = TileMap.getInstance();
        Turret npc = map.getTileObject(9001);
        w.tap(npc.worldX - map.camX, npc.worldY - map.camY - 10);
        ItemList options = (ItemList) w.panel(6).findCtrl(6006);
        // posY is read only after 500 ms, once the dialog has laid out its rows.
        w.pass(500);
        // This is the middle of the given row below the 3 px inset. With itemHeight h and row 1, y
        // = posY + 3 + h + h/2.
        int y = options.posY + 3 + GameConstants.itemHeight * row + GameConstants.itemHeight / 2;
        w.tap(options.posX + 50, y);
        // The first tap marks the row and the second opens it.
        w.tap(options.posX + 50, y);
    }

    // 购买物品 in the menu that a tap on the marked first row of ConsignmentWindow's list opens
    private static void buy(World w, ItemList list) throws Exception {
        // This taps the middle of the first row, 100 px in from its left edge.
        w.tap(list.posX + 100, list.posY + 3 + GameConstants.itemHeight / 2);
        ListBox menu = (ListBox) w.panel(28).findCtrl(28001);
        w.tap(menu.posX + menu.width / 2, menu.posY + 27 + 13);
    }

    @Test
    public void aTradeAPurchaseFromAStallAndOnesOwnStall() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/trade.script");
        try {
            TileMap map = TileMap.getInstance();
            // The bag must hold its three items before trading, because the checks on 503 and 601
            // below depend on it.
            w.waitFor(() -> map.getNpc(7002) != null && ItemBook.getBag().size() == 3);
            Hero other = map.getNpc(7002);

            // 交易 sends 1056/1; the answers open the window with his silver and his item
            choose(w, other, "交易");
            w.waitForRecv("1056 b:1 i:7002");
            TradeWindow trade = (TradeWindow) w.panel(16);
            w.waitFor(() -> "银:200".equals(trade.findCtrl(16022).getText())
                    && ((GridWidget) trade.findCtrl(16005)).getCell(0) != null);
            assertEquals("王五", trade.visibleTop());

            // 玉佩 and 100 silver on the player's side; more silver than he has is refused
            Vector offer = new Vector();
            offer.addElement(ItemBook.findItem(503));
            trade.validateList(offer);
            ((TextField) trade.findCtrl(16010)).setText("99999");
            w.tapCtrl(trade.findCtrl(16011));
            // Panel 50 is tapped away before the offer is entered again.
            w.tapCtrl(w.panel(50));
            w.waitFor(() -> UiManager.getInstance().findByCode(50) == null);
            assertEquals("银:0", trade.findCtrl(16021).getText());
            ((TextField) trade.findCtrl(16010)).setText("100");
            w.tapCtrl(trade.findCtrl(16011));
            w.waitFor(() -> "银:100".equals(trade.findCtrl(16021).getText()));

            // 锁定 sends the offer; the trade ends: the window closes, 灵芝 came, 玉佩 went
            w.tapCtrl(trade.findCtrl(16017));
            w.waitForRecv("1056 b:20 i:100 b:1 i:503 b:0");
            w.waitFor(() -> UiManager.getInstance().findByCode(16) == null && ItemBook.findItem(601) != null
                    && ItemBook.findItem(503) == null && PlayerActor.getInstance().getClassId() == 3200);

            // 摊位: his goods (1731/1); 购买 and 确定 send 1731/4, and the answer takes it off
            choose(w, other, "摊位");
            w.waitForRecv("1731 b:1 i:7002");
            ItemList goods = (ItemList) w.panel(210).findCtrl(210007);
            w.waitFor(() -> goods.getItemCount() == 1);
            w.panel(210).onMenuSelect("购买");
            w.tapCtrl(w.panel(1).findCtrl(1004));
            w.waitForRecv("1731 b:4 i:7002 i:701 b:0");
            w.waitFor(() -> goods.getItemCount() == 0 && ItemBook.findItem(702) != null);
            // Panel 210 is closed directly; no tap path is needed here.
            UiManager.getInstance().closePanel(210);

            // the player's own stall opens (flag 8, six places); an item put up at 500 leaves the
            // bag for the stall's goods, and 收摊 brings it back
            w.waitFor(() -> PlayerActor.getInstance().hasFlag(8) && ItemBook.reserved == 6);
            WorldScreen.getInstance().onMenuSelect("查看摊位");
            assertNotNull(w.panel(205));
            w.tapCtrl(w.panel(205).findCtrl(205007));
            ItemList bag = (ItemList) w.panel(11).findCtrl(5002);
            // bag.posY + 17 lands in the first bag row.
            w.tap(bag.posX + 50, bag.posY + 17);
            w.panel(11).onMenuSelect("摆摊");
            // 1003 opens the price input, type() fills it, and 1004 confirms.
            w.tapCtrl(w.panel(1).findCtrl(1003));
            w.type("500");
            w.tapCtrl(w.panel(1).findCtrl(1004));
            w.waitForRecv("1731 b:5 i:702 i:500 b:0");
            w.waitFor(() -> ItemBook.getPending().size() == 1 && ItemBook.findInList(702, ItemBook.getBag()) == null);
            // The asking price, 500, is held in the pending item's maxDurability.
            assertEquals(500, ((Item) ItemBook.getPending().elementAt(0)).maxDurability);
            WorldScreen.getInstance().onMenuSelect("关闭摊位");
            w.waitForRecv("1731 b:7");
            w.waitFor(() -> ItemBook.getPending().isEmpty() && ItemBook.findInList(702, ItemBook.getBag()) != null);
            // None of the steps above may have sent 1056/3.
            assertFalse(w.log().contains("recv 1056 b:3"));

            // the NPC's 仙晶交易: OrderBoard (350); 出售 into 张三's order sends 1083/3 and the answer
            // takes it off (the popup that choose() answered closed, 返回 closes the picker's menu, the
            // picker and the stall's window)
            UiManager.getInstance().closePanel(28);
            // Bottom-right taps (返回) repeat at most 4 times, until 205 is gone. The 300 ms between
            // taps lets each close settle before the next one.
            for (int i = 0; i < 4 && UiManager.getInstance().findByCode(205) != null; i++) {
                w.tap(GameScreen.screenWidth - 20, GameScreen.screenHeight - 15);
                w.pass(300);
            }
            npcOption(w, 1);
            ItemList orders = (ItemList) w.panel(350).findCtrl(322003);
            w.waitFor(() -> orders.getItemCount() == 2);
            // Unlike the dialog rows, this list has no 3 px inset: the tap takes the first order
            // at half an item height.
            w.tap(orders.posX + 50, orders.posY + GameConstants.itemHeight / 2);
            w.tapCtrl(w.panel(28));
            w.tapCtrl(w.panel(1).findCtrl(1004));
            w.waitForRecv("1083 b:3 i:901");
            w.waitFor(() -> orders.getItemCount() == 1);

            // 仙晶上单: TradePanel (351); 提交订单 before 查询费用 is refused, then 10 at 100 goes out and
            // the form shows the silver after the fee
            w.tap(GameScreen.screenWidth - 20, GameScreen.screenHeight - 15);
            npcOption(w, 2);
            CtrlContainer form = w.panel(351);
            w.waitFor(() -> ((ListBox) form.findCtrl(351001)).getItemCount() == 2);
            // 提交订单 before 查询费用 brings up 50, which the next line taps away.
            w.tapCtrl(form.findCtrl(351009));
            w.tapCtrl(w.panel(50));
            w.tapCtrl(form.findCtrl(351004));
            w.type("10");
            w.tapCtrl(form.findCtrl(351006));
            w.type("100");
            w.tapCtrl(form.findCtrl(351016));
            w.waitFor(() -> ((ItemList) form.findCtrl(351015)).getItemCount() == 1);
            // Nothing may have gone out before the fee query has filled 351015.
            assertFalse(w.log().contains("recv 1083 b:16"));
            w.tapCtrl(form.findCtrl(351009));
            w.tapCtrl(w.panel(1).findCtrl(1004));
            w.waitForRecv("1083 b:16 i:10 i:100");
            w.waitFor(() -> "银两：2095".equals(((ItemList) form.findCtrl(351002)).getSelectedRow().getTextAt(0)));

            // 寄售商人: MerchantPanel (613) with the kinds on sale (1138/3); 装备: its qualities
            // (ShopSellPage 44); 全部品质: ConsignmentWindow (73) with that search's goods, 九转剑 costs
            // too much (nothing goes out); 药品: 还魂丹 is bought (1138/4) and leaves the list
            w.tap(GameScreen.screenWidth - 20, GameScreen.screenHeight - 15);
            w.waitFor(() -> UiManager.getInstance().findByCode(351) == null);
            npcOption(w, 3);
            UiComponent kinds = w.panel(613).findCtrl(613001);
            w.waitForRecv("1138 b:3");
            w.pass(500);
            // The kinds lie 44 px below the control. The +170 column is 装备 and the +63 column is
            // 药品.
            w.tap(kinds.posX + 170, kinds.posY + kinds.height + 44);
            GridWidget qualities = (GridWidget) w.panel(44).findCtrl(44001);
            w.waitForRecv("1138 b:13 b:10");
            w.tap(qualities.posX + 50, qualities.posY + 16);
            ItemList found = (ItemList) w.panel(73).findCtrl(301002);
            w.waitFor(() -> found.getItemCount() == 1);
            buy(w, found);
            // 九转剑 costs too much: 50 is tapped away and no 1138/4 may have gone out.
            w.tapCtrl(w.panel(50));
            assertFalse(w.log().contains("recv 1138 b:4"));
            // One tap backs out of ConsignmentWindow and one out of the quality page; the wait
            // below checks both are closed.
            w.tap(GameScreen.screenWidth - 20, GameScreen.screenHeight - 15);
            w.tap(GameScreen.screenWidth - 20, GameScreen.screenHeight - 15);
            w.waitFor(() -> UiManager.getInstance().findByCode(44) == null && UiManager.getInstance().findByCode(73) == null);
            w.tap(kinds.posX + 63, kinds.posY + kinds.height + 44);
            ItemList goods2 = (ItemList) w.panel(73).findCtrl(301002);
            w.waitFor(() -> goods2.getItemCount() == 1);
            buy(w, goods2);
            w.tapCtrl(w.panel(1).findCtrl(1004));
            w.waitForRecv("1138 b:4 i:811 i:9001");
            w.waitFor(() -> goods2.getItemCount() == 0 && ItemBook.findItem(505) != null);

            // 寄售宠物: PetTradePage (71) with the kinds of pets (1138/22); 灵兽: its pets (1138/23)
            // in ConsignmentWindow; 小白狐 is bought (1138/4) and becomes the player's pet (1130/0)
            w.tap(GameScreen.screenWidth - 20, GameScreen.screenHeight - 15);
            w.tap(GameScreen.screenWidth - 20, GameScreen.screenHeight - 15);
            w.waitFor(() -> UiManager.getInstance().findByCode(613) == null);
            npcOption(w, 4);
            GridWidget petKinds = (GridWidget) w.panel(71).findCtrl(71002);
            w.waitForRecv("1138 b:22");
            w.pass(500);
            w.tap(petKinds.posX + 50, petKinds.posY + 16);
            w.waitForRecv("1138 b:23 i:9001 i:1");
            ItemList pets = (ItemList) w.panel(73).findCtrl(301002);
            w.waitFor(() -> pets.getItemCount() == 1);
            buy(w, pets);
            w.tapCtrl(w.panel(1).findCtrl(1004));
            w.waitForRecv("1138 b:4 i:821 i:9001");
            w.waitFor(() -> pets.getItemCount() == 0 && PetRegistry.getPetCount() == 1);

            // 寄售商人 again, 药品: 查看物品 on 还魂丹 asks for its details (1032/9) and shows them (9)
            w.tap(GameScreen.screenWidth - 20, GameScreen.screenHeight - 15);
            w.tap(GameScreen.screenWidth - 20, GameScreen.screenHeight - 15);
            w.waitFor(() -> UiManager.getInstance().findByCode(71) == null);
            npcOption(w, 3);
            UiComponent kinds2 = w.panel(613).findCtrl(613001);
            w.waitForRecv("1138 b:3");
            w.pass(500);
            w.tap(kinds2.posX + 63, kinds2.posY + kinds2.height + 44);
            ItemList goods3 = (ItemList) w.panel(73).findCtrl(301002);
            w.waitFor(() -> goods3.getItemCount() == 1);
            w.tap(goods3.posX + 100, goods3.posY + 3 + GameConstants.itemHeight / 2);
            ListBox menu = (ListBox) w.panel(28).findCtrl(28001);
            // posY + 13 is the menu's first entry, 查看物品.
            w.tap(menu.posX + menu.width / 2, menu.posY + 13);
            w.waitForRecv("1032 b:9 i:811");
            assertNotNull(w.panel(9));
        } finally {
            w.stop();
        }
    }
}
