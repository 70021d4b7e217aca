package cn.uc.gamesdk;

/*
 * Stand-in for the UC game SDK, written from its callers: the screen orientation of the SDK's UI.
 */
public enum UCOrientation {
    PORTRAIT
}
