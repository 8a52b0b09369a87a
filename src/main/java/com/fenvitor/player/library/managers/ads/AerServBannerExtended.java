package com.fenvitor.player.library.managers.ads;

import android.content.Context;

import com.aerserv.sdk.AerServBanner;

/**
 * An AerServ banner that remembers its placement (ad unit), so banners can be told apart as
 * main or bottom banners like the Admob ones.
 */
public class AerServBannerExtended extends AerServBanner {
    private final String adUnitId;

    public AerServBannerExtended(Context context, String adUnitId) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
