package com.fenvitor.player.library.utils;

import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * Null-safe string helpers.
 */
public class StringUtil {

    public static boolean equalsString(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static boolean isStringEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Cuts the text to maxLength characters and marks the cut with an ellipsis.
     */
    public static String truncateText(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "\u2026";
    }

    /**
     * The first web address in the text, or null when it holds none.
     */
    public static String getUrl(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }
}
