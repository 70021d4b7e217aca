/*
 * Answers the SDK's login request synchronously. It marks a login as pending and sends the
 * credentials to the game server. It then blocks on sdkLock for up to 30000 ms until notified. If
 * extraText has changed from the empty literal, it becomes the session id with result 0; otherwise
 * the result is -201. extraText is then reset for the next attempt.
 */
package game.work.main;

import cn.uc.gamesdk.GameUserLoginResult;
import cn.uc.gamesdk.IGameUserLogin;

final class UcGameLogin implements IGameUserLogin {
    final MyMidlet midlet;

    UcGameLogin(MyMidlet midlet) {
        this.midlet = midlet;
    }

    @Override
    public final GameUserLoginResult process(String userName, String password) {
        GameUserLoginResult result = new GameUserLoginResult();
        MyMidlet.loginPending = true;
        MyMidlet.sendLoginRequest(userName, password, true);
        // wait for the server's login answer
        synchronized (MyMidlet.sdkLock) {
            try {
                MyMidlet.sdkLock.wait(30000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (MyMidlet.extraText != "") {
            result.setSid(MyMidlet.extraText);
            result.setLoginResult(0);
        } else {
            result.setLoginResult(-201);
        }

        MyMidlet.extraText = "";
        return result;
    }
}
