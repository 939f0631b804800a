package com.calmerix.util;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Named stopwatches for timing work in debug logs (through TLog, so silent unless DEBUG_MODE).
 * Safe to use from background threads.
 */
public class LogTimer {

    private static LogTimer sInstance;
    private final Map<String, Long> mStarts = new HashMap<String, Long>();

    public static synchronized LogTimer getInstance(Context context) {
        if (sInstance == null)
            sInstance = new LogTimer();
        return sInstance;
    }

    public synchronized void startTimer(String name) {
        mStarts.put(name, SystemClock.elapsedRealtime());
        TLog.d(this, name + ": started");
    }

    /**
     * Logs the time since the timer started. A timer not yet started starts here.
     */
    public synchronized void checkPoint(String name) {
        if (!mStarts.containsKey(name)) {
            startTimer(name);
            return;
        }
        TLog.d(this, name + ": checkpoint at " + elapsed(name) + " ms");
    }

    /**
     * Logs the total time and forgets the timer.
     */
    public synchronized void stopTimer(String name) {
        if (mStarts.containsKey(name)) {
            TLog.d(this, name + ": stopped after " + elapsed(name) + " ms");
            mStarts.remove(name);
        }
    }

    private long elapsed(String name) {
        return SystemClock.elapsedRealtime() - mStarts.get(name);
    }
}
