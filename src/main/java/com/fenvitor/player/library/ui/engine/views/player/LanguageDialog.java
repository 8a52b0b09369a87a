/*
 * Shows an alert titled with the language string, whose message is the name of the current
 * localization. Its positive button launches the system locale settings screen and its cancel
 * button only dismisses. It keeps no state, so every call to onCreateDialog reads the strings and
 * the localization from the managers again.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;

/**
 * The app speaks the device language: the dialog names it and offers the system language
 * settings to change it.
 */
public class LanguageDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The negative button is given a null listener, so pressing it just dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(StringsManager.getInstance().getString(R.string.an_language))
                .setMessage(LocalizationManager.getInstance().getLocalization().getName())
                .setPositiveButton(StringsManager.getInstance().getString(R.string.an_change_language),
                        (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCALE_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
