package com.fenvitor.player.library.managers;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The install referrer, kept in the default SharedPreferences under "referrer". Singleton
 * created by initialize(); getInstance() returns null before that, and ProfileManager then sends
 * no referrer.
 */
public class ReferrerManager {
    private static final String KEY_REFERRER = "referrer";

    private static ReferrerManager instance;
    private final String referrerValue;

    private ReferrerManager(Context context) {
        referrerValue = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_REFERRER, null);
    }

    public static void initialize(Context context) {
        instance = new ReferrerManager(context);
    }

    public static ReferrerManager getInstance() {
        return instance;
    }

    /**
     * Null when no referrer is stored.
     */
    public String getReferrerValue() {
        return referrerValue;
    }
}
