/*
 * Floating-button listener that MessageHandler creates for codes 2 and 3; it ignores every status
 * code and data object.
 */
package game.work.main;

import cn.uc.gamesdk.UCCallbackListener;

final class FloatButtonCallback implements UCCallbackListener{

    final MyMidlet activity;

    FloatButtonCallback(MyMidlet mainActivity){
        this.activity = mainActivity;
    }		

    @Override
    public final void callback(int statuscode, Object data) {
    }

}
