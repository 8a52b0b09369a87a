/*
 * Asks for consent to personalised ads in a two-button alert whose texts come from StringsManager.
 * Each button passes its answer to answer(), which posts it on UserConsentBus. This class posts
 * nothing when the dialog is closed any other way.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

/**
 * Asks the user for consent to personalised AerServ ads (GDPR) and posts the answer on
 * UserConsentBus.
 */
public class AerservUserConsentDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringsManager strings = StringsManager.getInstance();
        return new AlertDialog.Builder(getActivity())
                .setTitle(strings.getString(R.string.an_ads_consent_title))
                .setMessage(strings.getString(R.string.an_ads_consent_message))
                .setPositiveButton(strings.getString(R.string.an_ads_consent_accept), (dialog, which) -> answer(true))
                .setNegativeButton(strings.getString(R.string.an_ads_consent_decline), (dialog, which) -> answer(false))
                .create();
    }

    private void answer(boolean consent) {
        // One event per button press, with type AERSERV and the user's choice as the flag.
        UserConsentBus.getInstance().post(new UserConsentBus.UserConsent(UserConsentBus.UserConsent.Type.AERSERV, consent));
    }
}
