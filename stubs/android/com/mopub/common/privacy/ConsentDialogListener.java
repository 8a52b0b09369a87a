/**
 * Stand-in for the MoPub SDK (com.mopub), which no registry here serves. It shows no ad: every load
 * answers its listener with "no fill" on the main looper.
 */
package com.mopub.common.privacy;

import com.mopub.mobileads.MoPubErrorCode;

public interface ConsentDialogListener {
    void onConsentDialogLoaded();

    void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode);
}
