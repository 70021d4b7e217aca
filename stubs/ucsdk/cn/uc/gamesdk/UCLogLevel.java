package cn.uc.gamesdk;

/*
 * Stand-in for the UC game SDK, written from its callers: the SDK's log level.
 */
public enum UCLogLevel {
    DEBUG
}
