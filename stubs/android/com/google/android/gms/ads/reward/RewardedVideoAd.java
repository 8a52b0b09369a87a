/**
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves.
 * It shows no ad: every load answers its listener with "no fill" on the main looper.
 */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
