package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Admin mode requests, posted by the application settings and handled by SettingsList.
 */
public class AdminBus extends EventBus<AdminBus.Action> {

    public enum Action {
        ACTIVATE_ADMIN
    }

    private static final AdminBus instance = new AdminBus();

    public static AdminBus getInstance() {
        return instance;
    }
}
