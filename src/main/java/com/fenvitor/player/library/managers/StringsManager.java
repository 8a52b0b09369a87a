package com.fenvitor.player.library.managers;

import android.content.Context;

/**
 * Gives the app's strings in the device language from anywhere, without a Context at hand.
 */
public class StringsManager {
    private static StringsManager instance;
    private final Context context;

    private StringsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void initialize(Context context) {
        instance = new StringsManager(context);
    }

    public static StringsManager getInstance() {
        return instance;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }
}
