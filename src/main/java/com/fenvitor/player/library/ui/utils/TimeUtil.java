package com.fenvitor.player.library.ui.utils;

import java.util.Locale;

/**
 * Durations in seconds as text.
 */
public class TimeUtil {

    /**
     * For example 125 gives "2:05" and 3725 gives "1:02:05".
     */
    public static String formatTime(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds % 60);
    }

    /**
     * Whole hours and minutes, for example "1h 05m" or "45m"; under a minute "30s". A missing
     * duration gives "".
     */
    public static String formatTimeSimplified(Long seconds) {
        if (seconds == null) {
            return "";
        }
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%dh %02dm", hours, minutes);
        }
        return minutes > 0 ? minutes + "m" : seconds + "s";
    }
}
