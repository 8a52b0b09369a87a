package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.managers.EventBus;

import rx.Observable;

/**
 * Long clicks on settings rows. Each card listens to the rows of its own item type.
 */
public class SettingsLongClickEventBus extends EventBus<SettingsItem> {

    private static final SettingsLongClickEventBus instance = new SettingsLongClickEventBus();

    public static SettingsLongClickEventBus getInstance() {
        return instance;
    }

    public <T extends SettingsItem> Observable<T> observeEvents(Class<T> itemClass) {
        return observe().ofType(itemClass);
    }
}
