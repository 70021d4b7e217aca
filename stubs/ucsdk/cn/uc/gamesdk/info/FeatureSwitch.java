package cn.uc.gamesdk.info;

/*
 * Stand-in for the UC game SDK, written from its callers: two switches of SDK features, passed in
 * GameParamInfo.
 */
public class FeatureSwitch {
    private final boolean first;
    private final boolean second;

    public FeatureSwitch(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
}
