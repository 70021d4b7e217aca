package cn.uc.gamesdk;

/*
 * Stand-in for the UC game SDK, written from its callers: the listener the SDK calls back with a
 * status code (0 = success) and the call's data.
 */
public interface UCCallbackListener {
    void callback(int code, Object data);
}
