/*
 * Listener given to the SDK's user-center call in MessageHandler; it ignores every result id and
 * object.
 */
package game.work.main;

import cn.uc.gamesdk.UCCallbackListener;

final class UserCenterCallback implements UCCallbackListener {
    final MyMidlet activity;

    UserCenterCallback(MyMidlet mainActivity){
        this.activity = mainActivity;
    }

    @Override
    public final void callback(int id, Object object) {}
}
