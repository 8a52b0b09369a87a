package com.fenvitor.player.library.ui.engine.views.settings;

/**
 * A row of the application settings card. ApplicationSettingsView listens only to the events of
 * this type.
 */
public class ApplicationSettingsItem extends SettingsItem {

    public ApplicationSettingsItem(Type type, String primaryText) {
        super(type, primaryText);
    }
}
