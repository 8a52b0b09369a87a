/**
 * Stand-in for the MoPub SDK (com.mopub), which no registry here serves. It shows no ad: every load
 * answers its listener with "no fill" on the main looper.
 */
package com.mopub.common.privacy;

import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.MoPubErrorCode;

/** No consent dialog is served, so none is ever due and a load of one fails. */
public class PersonalInfoManager {
    public boolean shouldShowConsentDialog() {
        return false;
    }

    public void loadConsentDialog(final ConsentDialogListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentDialogLoadFailed(MoPubErrorCode.NO_FILL));
    }

    public boolean showConsentDialog() {
        return false;
    }
}
