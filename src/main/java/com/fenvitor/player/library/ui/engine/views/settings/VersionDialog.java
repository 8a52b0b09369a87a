/*
 * Builds a dialog fragment that shows the app's version name and code, application id, flavor and
 * build type, all read from the generated build constants, under a localized title with one OK
 * button.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.radioespn980.BuildConfig;

/**
 * Shows the app's version and build details, opened by a long click on the Version row.
 */
public class VersionDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Three lines of text: the version name with the code in parentheses, then the application
        // id, then flavor and build type separated by a space.
        String details = BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")\n"
                + BuildConfig.APPLICATION_ID + "\n"
                + BuildConfig.FLAVOR + " " + BuildConfig.BUILD_TYPE;
        return new AlertDialog.Builder(getActivity())
                .setTitle(StringsManager.getInstance().getString(R.string.an_version))
                .setMessage(details)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
