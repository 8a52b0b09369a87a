package com.fenvitor.player.library.managers.analytics;

/**
 * Nielsen audience measurement. The Nielsen SDK is not part of this build, so measurement is never
 * active.
 */
public class NielsenManager {
    private static final NielsenManager instance = new NielsenManager();

    public static NielsenManager getInstance() {
        return instance;
    }

    public boolean isActive() {
        return false;
    }
}
