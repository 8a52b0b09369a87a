package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.managers.EventBus;

import rx.Observable;

/**
 * Clicks on settings rows. Each card listens to the rows of its own item type.
 */
public class SettingsEventBus extends EventBus<SettingsItem> {

    private static final SettingsEventBus instance = new SettingsEventBus();

    public static SettingsEventBus getInstance() {
        return instance;
    }

    public <T extends SettingsItem> Observable<T> observeEvents(Class<T> itemClass) {
        return observe().ofType(itemClass);
    }
}
