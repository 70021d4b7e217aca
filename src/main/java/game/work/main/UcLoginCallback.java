/*
 * Prints the SDK's message, then on code 0 calls midlet.sendMessage(1, null). Code -100 does
 * nothing, and any other code only constructs a UcEmptyCallback that is discarded.
 */
package game.work.main;

import cn.uc.gamesdk.UCCallbackListener;

final class UcLoginCallback implements UCCallbackListener {
    final MyMidlet midlet;

    UcLoginCallback(MyMidlet midlet) {
        this.midlet = midlet;
    }

    @Override
    public final void callback(int code, Object data) {
        String message = (String) data;
        System.out.println("msg:" + message);
        switch (code) {
            case -100:
                break;
            case 0:
                this.midlet.sendMessage(1, null);
                break;
            default:
                new UcEmptyCallback(this);
                break;
        }

    }
}
