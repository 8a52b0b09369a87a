package com.fenvitor.playerlibrary.model;

/**
 * A MoPub interstitial ad.
 */
public class MopubInterstitialConfig extends TriggeredAdConfig {
}
