package com.fenvitor.playerlibrary.model;

/**
 * A Prebid interstitial ad.
 */
public class PrebidInterstitialConfig extends TriggeredAdConfig {
}
