/*
 * Keeps one elapsed-realtime stamp per tag in a map guarded by the synchronized methods; end
 * removes the stamp and logs the difference.
 */
package com.fenvitor.player.library.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs how long tagged steps take: start(tag) marks the beginning, end(tag) or stop(tag) logs the time.
 */
public class Profiler {
    private static final String TAG = Profiler.class.getSimpleName();
    private static final Profiler instance = new Profiler();
    /**
     * Calling start again with the same tag overwrites the earlier stamp.
     */
    private final Map<String, Long> starts = new HashMap<>();

    public static Profiler getInstance() {
        return instance;
    }

    public synchronized void start(String tag) {
        starts.put(tag, SystemClock.elapsedRealtime());
    }

    public synchronized void end(String tag) {
        // Removing the stamp means a second end logs nothing; an end without a start is ignored as
        // well.
        Long start = starts.remove(tag);
        if (start != null) {
            Log.d(TAG, tag + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public void stop(String tag) {
        end(tag);
    }
}
