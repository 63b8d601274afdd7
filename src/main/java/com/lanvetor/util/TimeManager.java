/*
 * Keeps the offset between the local clock and the server clock, so later readings follow the
 * server.
 */
package com.lanvetor.util;

/**
 * Current time in the chat server's clock: the local clock plus the offset learnt at login.
 */
public class TimeManager {

    private static final TimeManager instance = new TimeManager();

    /**
     * Volatile, so a read on any thread sees the latest offset; it stays 0, the plain local clock,
     * until setServerTime runs.
     */
    private volatile long offset;

    public static TimeManager getInstance() {
        return instance;
    }

    public long getCurrentTimeMS() {
        return System.currentTimeMillis() + offset;
    }

    public void setServerTime(long serverTimeMS) {
        // Server time 10 500 ms at local 10 000 gives offset 500; at local 12 000 the time read is
        // 12 500.
        offset = serverTimeMS - System.currentTimeMillis();
    }
}
