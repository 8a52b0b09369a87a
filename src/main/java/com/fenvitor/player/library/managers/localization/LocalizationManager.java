package com.fenvitor.player.library.managers.localization;

import android.content.Context;

import java.util.Locale;

/**
 * The language the app shows and asks the API for: the device language.
 */
public class LocalizationManager {
    private static LocalizationManager instance;
    private final Localization localization;

    private LocalizationManager(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String name = locale.getDisplayLanguage(locale);
        if (!name.isEmpty()) {
            name = name.substring(0, 1).toUpperCase(locale) + name.substring(1);
        }
        localization = new Localization(locale.getLanguage(), name);
    }

    public static void initialize(Context context) {
        instance = new LocalizationManager(context);
    }

    public static LocalizationManager getInstance() {
        return instance;
    }

    /**
     * The ISO 639 language code, e.g. "en".
     */
    public String getLanguage() {
        return localization.language;
    }

    public Localization getLocalization() {
        return localization;
    }

    /**
     * A language: its code and its name in that language, e.g. "fr" and "Français".
     */
    public static class Localization {
        private final String language;
        private final String name;

        Localization(String language, String name) {
            this.language = language;
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
