/*
 * Callback that keeps the login callback it was given and ignores every result delivered to it.
 */
package game.work.main;

import cn.uc.gamesdk.UCCallbackListener;

final class UcEmptyCallback implements UCCallbackListener {
    final UcLoginCallback field;

    UcEmptyCallback(UcLoginCallback loginCallback) {
        this.field = loginCallback;
    }

    @Override
    public final void callback(int code, Object data) {
    }
}
