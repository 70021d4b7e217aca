/*
 * Handles SDK init and login results. Code 0 sends a login with the SDK session id when none is
 * pending. Code -600 opens the exit-confirmation window over the splash when no login is pending
 * and a splash exists. Code -10 only prints. loginThread is always cleared afterwards.
 */
package game.work.main;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;
import pmsj.work.ui.UiManager;

final class UcInitCallback implements UCCallbackListener {
    final MyMidlet midlet;

    UcInitCallback(MyMidlet midlet) {
        this.midlet = midlet;
    }

    @Override
    public final void callback(int code, Object data) {
        if (code == 0 && !MyMidlet.loginPending) {
            System.out.println("UC登录！！");
            MyMidlet.sendLoginRequest(UCGameSDK.defaultSDK().getSid(), "1", false);
            MyMidlet.loginPending = true;
        }

        if (code == -600 && !MyMidlet.loginPending && GameScreen.getInstance().splash != null) {
            UiManager.getInstance().createWindow("确定要退出游戏吗！！", this.midlet.lastKey, GameScreen.getInstance().splash);
        }

        if (code == -10) {
            System.out.println("not init ！！");
        }

        MyMidlet.loginThread = null;
    }
}
