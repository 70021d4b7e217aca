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
import pmsj.work.ui.CtrlContainer;

@RunWith(ShimRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RechargeJobTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private static int crystal() {
        return PlayerActor.getInstance().getSlotWidth((byte) 52);
    }

    @Test
    public void theMallsRechargeIsPaidOnlyWhenTheSdkSaysSo() throws Exception {
        World w = World.enter(dir.getRoot(), "doc/recharge.script");
        try {
            w.waitFor(() -> crystal() == 100);

            // 菜单 商城 (ShopScreen 611), 充值: on channel 197 it sends 1520/0; the server's order
            // goes to the SDK's pay, whose stand-in answers unpaid: no 1522, no crystal
            w.menu("仙晶商店");
            CtrlContainer mall = w.panel(611);
            w.tapCtrl(mall.findCtrl(611002));
            w.waitForRecv("1520 b:0 i:0 b:0 str:\"\" str:\"\" i:0");
            w.waitFor(() -> "R20261213001".equals(MyMidlet.instance.orderId));
            w.pass(1000);
            assertFalse(w.log().contains(" recv 1522"));
            assertEquals(100, crystal());

            // The same order paid through the SDK: 1522/0 with the amount, the order and the SDK's
            UCGameSDK.setPaidOrder(new OrderInfo("UC42", 10f, 1, "支付宝"));
            w.tapCtrl(mall.findCtrl(611002));
            w.waitForRecv("1522 b:0 i:10 str:\"R20261213001\" str:\"UC42\"");
        }
        finally {
            UCGameSDK.setPaidOrder(null);
            w.stop();
        }
    }
}
