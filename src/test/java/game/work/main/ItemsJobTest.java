package game.work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import game.work.skill.Equipment;
import game.work.skill.Item;
import game.work.skill.ItemBook;
import game.work.skill.PlayerActor;
import pmsj.work.ui.CtrlContainer;
import pmsj.work.ui.ItemList;
import pmsj.work.ui.UiLabel;
import pmsj.work.ui.UiManager;
import pmsj.work.ui2.BagPanel;
import pmsj.work.ui2.BankScreen;
import pmsj.work.ui2.EquipPanel;

/**
 * There are no qualifiers here, so the default screen is used. Taps are placed from the lists' own
 * positions, not fixed places.
 */
@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemsJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Taps row n of an item list (framed: 3 px inside, 28 px rows). */
    private static void tapRow(World w, CtrlContainer panel, int listId, int n) throws Exception {
        ItemList list = (ItemList) panel.findCtrl(listId);
        // This aims 50 px in, at the middle of row n. For example, n = 2 gives posY + 3 + 56 + 14
        // = posY + 73.
        w.tap(list.posX + 50, list.posY + 3 + 28 * n + 14);
    }

    @Test
    public void itemsComeFromTheServerAndAreUsedDroppedWornAndBanked() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/items.script");
        try {
            // 1009/0 fills the bag, the worn and the store, with the fields the panels read
            w.waitFor(() -> ItemBook.getBag().size() == 6 && ItemBook.getEquipped().size() == 1
                    && ItemBook.getStore().size() == 1 && PlayerActor.getInstance().getBagCapacity() == 8);
            Item helmet = ItemBook.findItem(511);
            assertTrue(helmet instanceof Equipment);
            assertEquals(1, helmet.category);
            assertEquals("铁盔", helmet.name);
            assertEquals(5, ItemBook.findItem(501).stackCount);

            // 道具 lists 玉佩, 金创药×3, 金创药×5; 使用 on the last sends 1009/4 for the player,
            // and the answer counts one less in the same place of the bag
            w.menu("物品背包");
            BagPanel bag = (BagPanel) w.panel(5);
            assertEquals(3, ((ItemList) bag.findCtrl(5002)).getItemCount());
            // Row 2 is 金创药×5 (id 501), whose count goes from 5 to 4.
            tapRow(w, bag, 5002, 2);
            bag.onMenuSelect("使用");
            w.waitForRecv("1009 s:4 i:501 i:7001");
            w.waitFor(() -> ItemBook.findItem(501).stackCount == 4);
            // The list shows only 3 of the bag's 6 items. Row 2 there is index 0 in ItemBook's
            // bag.
            assertEquals(0, ItemBook.getBag().indexOf(ItemBook.findItem(501)));

            // a tap puts the notice of the use away; 丢弃 on the precious 玉佩 asks first; 确定
            // sends 1009/1 and the answer takes it away
            w.tapCtrl(w.panel(50));
            w.waitFor(() -> UiManager.getInstance().findByCode(50) == null);
            tapRow(w, bag, 5002, 0);
            bag.onMenuSelect("丢弃");
            // Nothing is sent before the confirmation.
            assertFalse(w.log().contains("recv 1009 s:1"));
            w.tapCtrl(w.panel(1).findCtrl(1004));
            w.waitForRecv("1009 s:1 i:503");
            w.waitFor(() -> ItemBook.findItem(503) == null);
            UiManager.getInstance().closePanel(5);

            // 人物装备: 精钢盔 needs level 10, the player is 5: refused, nothing sent; 铁盔 goes on
            // (1009/5) and its slot shows it; 卸下 on that slot sends 1009/6 and it is back in the bag
            w.menu("人物装备");
            EquipPanel equip = (EquipPanel) w.panel(18);
            assertFalse(equip.canUseItem(ItemBook.findItem(512)));
            // canUseItem does more than test. For 铁盔 it sends 1009/5, awaited next, while for 精钢盔
            // nothing goes out, as checked below.
            assertTrue(equip.canUseItem(helmet));
            w.waitForRecv("1009 s:5 i:511");
            // The slot label holds the worn item's id.
            w.waitFor(() -> ((UiLabel) equip.findCtrl(18001)).getValue() == 511);
            assertFalse(w.log().contains("recv 1009 s:5 i:512"));
            // 更换: the picker compares a tapped 精钢盔 with the worn 铁盔 on the 8 base attributes
            equip.onMenuSelect("更换");
            CtrlContainer picker = w.panel(11);
            tapRow(w, picker, 5002, 0);
            w.waitFor(() -> ((ItemList) picker.findCtrl(5003)).getItemCount() > 0);
            UiManager.getInstance().closePanel(11);
            equip.onMenuSelect("卸下");
            w.waitForRecv("1009 s:6 i:511");
            // The equipped count is back to 1, the item worn from the start.
            w.waitFor(() -> ItemBook.findInList(511, ItemBook.getBag()) != null && ItemBook.getEquipped().size() == 1);
            UiManager.getInstance().closePanel(18);

            // 4仓库 sends 1085/2 and the bank opens with the store; 存钱 beyond the silver is
            // refused, 1000 goes out (1009/10) and the answer tells the new silver
            w.menu("4仓库");
            w.waitForRecv("1085 b:2");
            BankScreen bank = (BankScreen) w.panel(4);
            w.waitFor(() -> ((ItemList) bank.findCtrl(4002)).getItemCount() == 1);
            w.tapCtrl(bank.findCtrl(4006));
            CtrlContainer amount = w.panel(1);
            w.tapCtrl(amount.findCtrl(1003));
            w.type("5000");
            w.tapCtrl(amount.findCtrl(1004));
            // After 5000, the amount dialog is still open and nothing has gone out.
            assertNotNull(UiManager.getInstance().findByCode(1));
            assertFalse(w.log().contains("recv 1009 s:10"));
            // The refusal's line has to go before the dialog takes taps again.
            w.tapCtrl(w.panel(50));
            w.waitFor(() -> UiManager.getInstance().findByCode(50) == null);
            w.tapCtrl(amount.findCtrl(1003));
            w.type("1000");
            w.tapCtrl(amount.findCtrl(1004));
            w.waitForRecv("1009 s:10");
            w.waitFor(() -> PlayerActor.getInstance().getClassId() == 2000);

            // 取出 灵芝 sends 1009/30; the answer moves it to the bag and the bank lists none
            tapRow(w, bank, 4002, 0);
            bank.onMenuSelect("取出");
            w.waitForRecv("1009 s:30 i:531");
            w.waitFor(() -> ItemBook.findInList(531, ItemBook.getBag()) != null);
            assertNull(ItemBook.findInList(531, ItemBook.getStore()));
            // The bank's list empties along with the store.
            assertEquals(0, ((ItemList) bank.findCtrl(4002)).getItemCount());
        } finally {
            w.stop();
        }
    }
}
