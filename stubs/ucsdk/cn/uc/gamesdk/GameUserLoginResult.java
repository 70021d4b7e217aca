package cn.uc.gamesdk;

/*
 * Stand-in for the UC game SDK, written from its callers: the answer of IGameUserLogin.process
 * (0 = logged in with the given session id).
 */
public class GameUserLoginResult {
    private int loginResult;
    private String sid;

    public void setLoginResult(int loginResult) {
        this.loginResult = loginResult;
    }

    public int getLoginResult() {
        return loginResult;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }
}
