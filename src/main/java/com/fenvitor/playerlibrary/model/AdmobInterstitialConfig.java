package com.fenvitor.playerlibrary.model;

/**
 * An AdMob interstitial ad.
 */
public class AdmobInterstitialConfig extends TriggeredAdConfig {
}
