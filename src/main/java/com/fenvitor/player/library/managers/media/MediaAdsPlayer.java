package com.fenvitor.player.library.managers.media;

import android.content.Context;

/**
 * The inline audio-ads player that AdsManager stops whenever the entry changes state. Ads in
 * this build are banners and VAST only, so no audio ad ever plays here and stop() finds nothing
 * to stop.
 */
public class MediaAdsPlayer {

    public MediaAdsPlayer(Context context) {
    }

    public void stop() {
    }
}
