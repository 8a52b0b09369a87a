/**
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves.
 * It shows no ad: every load answers its listener with "no fill" on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answerNoFill(adListener);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
