package cn.uc.gamesdk;

/*
 * Stand-in for the UC game SDK, written from its callers: checks a game account typed into the
 * login UI; the SDK calls it on its own thread.
 */
public interface IGameUserLogin {
    GameUserLoginResult process(String userName, String password);
}
