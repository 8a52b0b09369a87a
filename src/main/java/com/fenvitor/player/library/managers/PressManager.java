package com.fenvitor.player.library.managers;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Press (news) sources whose articles changed on the server, as silent "news" pushes announce
 * them. Singleton created by initialize(); getInstance() returns null before that, and such
 * pushes are then dropped.
 */
public class PressManager {
    private static final String TAG = PressManager.class.getSimpleName();

    private static PressManager instance;
    /**
     * Source id to the time (ms) of its last announced update.
     */
    private final Map<String, Long> sourceUpdates = new HashMap<>();

    public static void initialize() {
        instance = new PressManager();
    }

    public static PressManager getInstance() {
        return instance;
    }

    public synchronized void updateBySource(String sourceId) {
        Log.d(TAG, "source updated: " + sourceId);
        sourceUpdates.put(sourceId, System.currentTimeMillis());
    }
}
