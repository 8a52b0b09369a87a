package com.fenvitor.player.library.utils;

public class BooleanUtil {

    /**
     * A missing value counts as false.
     */
    public static boolean getBooleanValue(Boolean value) {
        return value != null && value;
    }
}
