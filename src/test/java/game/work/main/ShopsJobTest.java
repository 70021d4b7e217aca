package game.work.main;

import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import game.work.skill.ItemBook;
import game.work.skill.PlayerActor;
import game.work.skill.TileMap;
import game.work.skill.Turret;
import pmsj.work.tables.GameConstants;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.ListBox;
import pmsj.work.ui.UiManager;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopsJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Taps row n of an item list (framed: 3 px inside, 28 px rows). */
    private static void tapRow(World w, CtrlContainer panel, int listId, int n) throws Exception {
        ItemList list = (ItemList) panel.findCtrl(listId);
        w.tap(list.posX + 50, list.posY + 3 + 28 * n + 14);
    }

    private static int money(int kind) {
        return PlayerActor.getInstance().getSlotWidth((byte) kind);
    }

    @Test
    public void anNpcShopBuysAndSellsAndTheMallOpensTheCrystalShop() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/shops.script");
        try {
            // the starting 500 silver and the two bag items the later checks count from
            w.waitFor(() -> money(50) == 500 && ItemBook.getBag().size() == 2);

            // 村长's 买卖物品 opens his shop (2032 [i 7][i 0]), which asks its goods (1033/7)
            TileMap map = TileMap.getInstance();
            Turret npc = map.getTileObject(9001);
            w.tap(npc.worldX - map.camX, npc.worldY - map.camY - 10);
            ItemList options = (ItemList) w.panel(6).findCtrl(6006);
            w.pass(500);
            w.tap(options.posX + 50, options.posY + 3 + GameConstants.itemHeight / 2);
            CtrlContainer shop = w.panel(7);
            w.waitForRecv("1033 i:9001 b:7");
            w.waitFor(() -> ((ItemList) shop.findCtrl(7002)).getItemCount() == 3);

            // 铁剑 costs 800 of the 500 silver: refused, nothing goes out
            tapRow(w, shop, 7002, 2);
            shop.onMenuSelect("购买");
            // tapping panel 50 dismisses the refusal; the wait below makes sure it closed
            w.tapCtrl(w.panel(50));
            w.waitFor(() -> UiManager.getInstance().findByCode(50) == null);
            assertFalse(w.log().contains("recv 1033 i:9001 b:1"));

            // 2 金创药: the amount goes out, the answers take 100 silver and put them in the bag
            tapRow(w, shop, 7002, 0);
            shop.onMenuSelect("购买");
            CtrlContainer amount = w.panel(1);
            w.tapCtrl(amount.findCtrl(1003));
            w.type("2");
            w.tapCtrl(amount.findCtrl(1004));
            w.waitForRecv("1033 i:9001 b:1 i:300000001 s:2");
            // two at 50 each: 500 - 100 = 400 silver, and the stack of 3 grows to 5
            w.waitFor(() -> money(50) == 400 && ItemBook.findItem(601).stackCount == 5);

            // 卖出 opens the bag; 铁矿石 (材料) sold goes out as 1033/2 and leaves the bag
            w.tapCtrl(shop.findCtrl(7005));
            CtrlContainer bag = w.panel(11);
            ListBox tabs = (ListBox) bag.findCtrl(5001);
            // tabs are 68 px wide; the third one's middle is 68 * 2 + 34 = 170 px in
            w.tap(tabs.posX + 68 * 2 + 34, tabs.posY + 15);
            tapRow(w, bag, 5002, 0);
            bag.onMenuSelect("卖出");
            w.waitForRecv("1033 i:9001 b:2 i:602 s:1");
            // the sale brings 20 silver: 400 + 20 = 420
            w.waitFor(() -> ItemBook.findItem(602) == null && money(50) == 420);
            UiManager.getInstance().closePanel(11);
            UiManager.getInstance().closePanel(7);

            // 仙晶商店: the mall lists 仙晶商城's entries (1067/0 [i 611][i 2000]); its first,
            // 热卖道具, opens the crystal shop 1001, priced in 仙晶
            w.menu("仙晶商店");
            CtrlContainer mall = w.panel(611);
            // both mall requests are answered and given time before its rows are tapped
            w.waitForRecv("1067 b:0 i:611 i:2000");
            w.waitForRecv("1067 b:2 i:611 i:2000");
            w.pass(500);
            // the first row of the sub-container 612, right under the menu
            w.tap(180, mall.findCtrl(611001).getBottomBound() + 21);
            w.waitForRecv("1067 b:1 i:612 i:1001");
            w.waitForRecv("1033 i:1000 b:7");
            CtrlContainer crystal = w.panel(7);
            w.waitFor(() -> ((ItemList) crystal.findCtrl(7002)).getItemCount() == 2);
        } finally {
            w.stop();
        }
    }
}
