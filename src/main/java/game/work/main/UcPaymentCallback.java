/*
 * After a successful payment, sends packet 1522 with a zero byte, the order amount truncated to an
 * int (6.9 becomes 6), the midlet's own orderId and the SDK's order id. Failed payments and
 * missing order info send nothing.
 */
package game.work.main;

import app.net.ByteValue;
import app.net.IntValue;
import app.net.StringParam;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.info.OrderInfo;

final class UcPaymentCallback implements UCCallbackListener {
    final MyMidlet midlet;

    UcPaymentCallback(MyMidlet midlet) {
        this.midlet = midlet;
    }

    @Override
    public final void callback(int code, Object data) {
        OrderInfo info = (OrderInfo) data;
        if (code == 0 && info != null) {
            String orderId = info.getOrderId();
            float orderAmount = info.getOrderAmount();
            info.getPayWay();
            info.getPayWayName();
            PacketHelper.sendPacket(1522, new ByteValue((byte) 0),
                    new IntValue((int) orderAmount),
                    new StringParam(MyMidlet.instance.orderId),
                    new StringParam(orderId));
        }

    }
}
