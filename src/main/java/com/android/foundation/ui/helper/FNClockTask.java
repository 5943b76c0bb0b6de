/*
 * Holds one process-wide clock behind synchronized methods. startClock records a server time
 * together with the System.nanoTime reading taken at that moment, and currentTimeMillis adds the
 * time elapsed since then. Changes to the device's wall clock do not move it.
 */
package com.android.foundation.ui.helper;

/**
 * The app's clock, set from the server time (at login and whenever a screen reloads it) so the
 * app counts time as the server does rather than by the device's own clock. Once started it runs
 * forward with the device's monotonic clock; while stopped it has no time of its own.
 */
public final class FNClockTask {

    private static final FNClockTask INSTANCE = new FNClockTask();

    private boolean running;
    private long serverTimeAtStart;
    private long nanosAtStart;

    private FNClockTask() {
    }

    public static FNClockTask getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the clock at the given server time (epoch milliseconds). A time of 0 or less is no
     * server time, and leaves the clock stopped.
     */
    public synchronized void startClock(long serverTimeMillis) {
        if (serverTimeMillis <= 0) {
            running = false;
            return;
        }
        serverTimeAtStart = serverTimeMillis;
        nanosAtStart = System.nanoTime();
        running = true;
    }

    public synchronized void stopClock() {
        running = false;
    }

    /**
     * The current server time in epoch milliseconds: the start time plus the time elapsed since.
     * Falls back to the device time while the clock is stopped.
     */
    public synchronized long currentTimeMillis() {
        if (!running) {
            return System.currentTimeMillis();
        }
        // E.g. a clock started at 1,000,000 ms and read 2,500,000,000 ns later gives 1,000,000 +
        // 2,500 = 1,002,500; the division drops any part below a millisecond.
        return serverTimeAtStart + (System.nanoTime() - nanosAtStart) / 1_000_000L;
    }
}
