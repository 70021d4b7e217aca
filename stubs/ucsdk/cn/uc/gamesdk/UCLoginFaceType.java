package cn.uc.gamesdk;

/*
 * Stand-in for the UC game SDK, written from its callers: the look of the login UI.
 */
public enum UCLoginFaceType {
    USE_WIDGET
}
