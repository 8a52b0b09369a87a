/**
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves.
 * It shows no ad: every load answers its listener with "no fill" on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answerNoFill(adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
