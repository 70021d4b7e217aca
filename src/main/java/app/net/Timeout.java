/*
 * Times a duration in milliseconds from a start time read from the system clock. startTime 0 means
 * stopped, so isRunning, isExpired and isActiveFor all need start to have been called first.
 */
package app.net;

public class Timeout
{
    public Timeout()
    {
    }

    public Timeout(int duration)
    {
        start(duration);
    }

    public final void restart()
    {
        startTime = System.currentTimeMillis();
    }

    public final void start(int duration)
    {
        this.duration = duration;
        startTime = System.currentTimeMillis();
    }

    /**
     * Restarts only after expiry, so a caller polling it gets true at most once per duration.
     */
    public final boolean tryRestart()
    {
        if(isExpired())
        {
            startTime = System.currentTimeMillis();
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean isActiveFor(int duration)
    {
        // True only for a running, unexpired timer that was started with exactly this duration.
        return isRunning() && !isExpired() && this.duration == duration;
    }

    public final void stop()
    {
        startTime = 0L;
    }

    public final boolean isRunning()
    {
        return startTime != 0L;
    }

    public final boolean isExpired()
    {
        return isRunning() && System.currentTimeMillis() >= startTime + (long)duration;
    }

    public final int getDuration()
    {
        return duration;
    }

    public final int getElapsed()
    {
        return (int)(System.currentTimeMillis() - startTime);
    }

    public final int getRemaining()
    {
        // Never negative: with duration 1000 and 1500 ms elapsed, it returns 0.
        return Math.max(0, duration - getElapsed());
    }

    int duration;
    long startTime;
}
