package app.net;

/**
 * Counts of packets sent and received on the current login; both restart at 0 at each login.
 */
public final class NetStats {
    /**
     * Plain static ints with no locking; past Integer.MAX_VALUE they wrap negative.
     */
    public static int sendCount;
    public static int receiveCount;
}
