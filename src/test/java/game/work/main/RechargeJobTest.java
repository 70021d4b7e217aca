/*
 * Drives the game through a world script in three steps. It waits for the crystal balance, buys a
 * card recharge through the NPC's recharge panels and checks the 1511 request. It then opens the
 * mall's recharge twice, and 1522 goes out only after the SDK is given a paid order. That paid
 * order is static SDK state, so it is cleared in finally.
 */
package game.work.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.ShimRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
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
public class RechargeJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Reads the player's slot 52. The test expects 100 before any recharge and still 100 after the
     * unpaid attempt.
     */
    private static int crystal() {
        return PlayerActor.getInstance().getSlotWidth((byte) 52);
    }

    @Test
    public void theMallsRechargeIsPaidOnlyWhenTheSdkSaysSo() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/recharge.script");
        try {
            // Waiting for the balance means the script's world data has arrived before the first
            // tap.
            w.waitFor(() -> crystal() == 100);

            // 村长's 充值服务 (RechargeScreen 420), 神州行充值卡 (its third tap chooses it) and the
            // tip's 账号充值 (RechargeDialog 400); the card, 50元 from 选择面额's tip, 确认提交 and
            // the summary's 确定: 1511 goes out, 400 and 420 close
            TileMap map = TileMap.getInstance();
            Turret npc = map.getTileObject(9001);
            // World coordinates minus the camera offset give screen coordinates; the tap lands 10
            // px above the NPC's position.
            w.tap(npc.worldX - map.camX, npc.worldY - map.camY - 10);
            ItemList options = (ItemList) w.panel(6).findCtrl(6006);
            w.pass(500);
            // The 3 px frame inset plus half an item height hits the centre of the first option
            // row.
            w.tap(options.posX + 50, options.posY + 3 + GameConstants.itemHeight / 2);
            ItemList cards = (ItemList) w.panel(420).findCtrl(420015);
            // 3 + 28 * 2 + 14 = 73 px below the list top, which is the centre of the third 28 px
            // row.
            for (int i = 0; i < 3; i++) {
                w.tap(cards.posX + 50, cards.posY + 3 + 28 * 2 + 14);
                w.pass(300);
            }
            w.tapCtrl(w.panel(28).findCtrl(28001));
            CtrlContainer card = w.panel(400);
            w.tapCtrl(card.findCtrl(400004));
            w.type("1234567890");
            w.tapCtrl(card.findCtrl(400006));
            w.type("654321");
            w.tapCtrl(card.findCtrl(400007));
            ListBox amounts = (ListBox) w.panel(28).findCtrl(28001);
            // 27 * 3 + 13 = 94 px down, which is the centre of the fourth 27 px row.
            w.tap(amounts.posX + 20, amounts.posY + 27 * 3 + 13);
            w.waitFor(() -> "50元".equals(card.findCtrl(400008).getText()));
            w.tapCtrl(card.findCtrl(400009));
            w.tapCtrl(w.panel(1).findCtrl(1004));
            // The card number and password appear in the order they were typed.
            w.waitForRecv("1511 b:0 i:50 str:\"1234567890\" str:\"654321\" b:0 i:0");
            w.waitFor(() -> UiManager.getInstance().findByCode(420) == null);
            w.tapCtrl(w.panel(50));
            w.waitFor(() -> UiManager.getInstance().findByCode(50) == null);

            // 菜单 商城 (ShopScreen 611), 充值: on channel 197 it sends 1520/0; the server's order
            // goes to the SDK's pay, whose stand-in answers unpaid: no 1522, no crystal
            w.menu("仙晶商店");
            CtrlContainer mall = w.panel(611);
            w.tapCtrl(mall.findCtrl(611002));
            w.waitForRecv("1520 b:0 i:0 b:0 str:\"\" str:\"\" i:0");
            w.waitFor(() -> "R20261213001".equals(MyMidlet.instance.orderId));
            // Leaves a second for any 1522 to show in the log before its absence is asserted.
            w.pass(1000);
            assertFalse(w.log().contains(" recv 1522"));
            assertEquals(100, crystal());

            // The same order paid through the SDK: 1522/0 with the amount, the order and the SDK's
            UCGameSDK.setPaidOrder(new OrderInfo("UC42", 10f, 1, "支付宝"));
            w.tapCtrl(mall.findCtrl(611002));
            w.waitForRecv("1522 b:0 i:10 str:\"R20261213001\" str:\"UC42\"");
        }
        finally {
            // Runs even when an assertion fails, so the paid order cannot leak into later tests.
            UCGameSDK.setPaidOrder(null);
            w.stop();
        }
    }
}
