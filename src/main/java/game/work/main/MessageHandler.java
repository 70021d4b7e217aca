/*
 * Maps integer codes posted through MyMidlet.sendMessage to SDK actions on the handler's thread: 0
 * initializes the SDK, 1 starts login, 2 starts a payment, 3 creates and shows the floating
 * button, 4 hides it, and 5 opens the user center. It keeps MyMidlet.floatButtonShown matched to
 * the button's visibility, and onLoginResult reads that flag to decide whether to post code 4.
 */
package game.work.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;

final class MessageHandler extends Handler {		
    final MyMidlet activity;

    MessageHandler(MyMidlet mainActivity){
        this.activity = mainActivity;
    }

    @Override
    public final void handleMessage(Message msg) {

        // Message.getData creates an empty Bundle when the sender passed null, so data is never
        // null here; only case 2 reads it.
        Bundle data= msg.getData();
        switch(msg.what){
            case 0:

                    activity.initSdk();
                break;
            case 1:

                    activity.login2();
                break;
            case 2:
                    activity.startPayment(data);
                    // no break: continues into case 3
                case 3:
                    try {
                            UCGameSDK.defaultSDK().createFloatButton(activity,new FloatButtonCallback(activity));
                            // The button is placed at x 0, y 50. The flag is set only after both
                            // calls return, so if either call throws, the flag keeps its old
                            // value.
                            UCGameSDK.defaultSDK().showFloatButton(activity, 0, 50, true);
                            activity.floatButtonShown=true;
                    } catch (UCCallbackListenerNullException e) {
                            e.printStackTrace();
                    } catch (UCFloatButtonCreateException e) {
                            e.printStackTrace();
                    }
                    break;
            case 4:
                    try {
                            UCGameSDK.defaultSDK().showFloatButton(activity, 0, 50, false);
                            activity.floatButtonShown=false;
                    } catch (UCCallbackListenerNullException e) {
                            e.printStackTrace();
                    }
                    break;
            case 5:
                    GameScreen.beginLoading(false, false);
                    try {
                            UCGameSDK.defaultSDK().enterUserCenter(
                                            activity.getApplicationContext(),
                                            new UserCenterCallback(activity));
                    } catch (UCCallbackListenerNullException e) {
                    }
                    break;
            default:
                    break;
        }
    }
}
