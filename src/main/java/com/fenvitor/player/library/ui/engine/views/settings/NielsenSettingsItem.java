package com.fenvitor.player.library.ui.engine.views.settings;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

/**
 * The Nielsen opt-out row. It has no url: ApplicationSettingsView opens NielsenOptOutView for it.
 */
public class NielsenSettingsItem extends ApplicationSettingsItem {

    public NielsenSettingsItem() {
        super(Type.TEXT, StringsManager.getInstance().getString(R.string.an_nielsen_opt_out));
        setImageRes(R.drawable.an_ic_settings_privacy);
    }
}
