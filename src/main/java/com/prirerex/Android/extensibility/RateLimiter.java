package com.prirerex.Android.extensibility;

import android.support.v4.util.CircularArray;

/**
 * Rate limiter class to limit the number of operation attempts.
 */
public class RateLimiter {

    public final int _limit;

    public final int _timespan;

    public final CircularArray<Long> _timestamps = new CircularArray<>();

    /**
     * Constructor.
     *
     * @param limit Number of allowed tries in the time span.
     * @param timespan Time span in seconds in which the limit of tries gets applied.
     */
    public RateLimiter(int limit, int timespan) {
        _limit = limit;
        _timespan = timespan;
    }

    /**
     * Is this limiter limited? (are tries allowed?)
     *
     * @return <code>true</code> if limited (limit reached), <code>false</code> if not.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isLimited() {
        long now = System.nanoTime();
        int size = _timestamps.size();
        // The deque holds at most _limit timestamps, newest first, so only the oldest needs
        // comparing. With (60, 60), a 61st try within 60 seconds of the oldest is refused.
        if (size >= _limit) {
            long last = _timestamps.getLast();
            // Seconds to nanoseconds, using a long literal so the product cannot overflow int.
            if (now - last < (_timespan * 1000000000L)) {
                // A refused try is not recorded, so refusals do not extend the window.
                return true;
            } else {
                _timestamps.popLast();
            }
        }
        _timestamps.addFirst(now);
        return false;
    }
}
