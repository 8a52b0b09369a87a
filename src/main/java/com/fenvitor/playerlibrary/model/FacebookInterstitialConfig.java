package com.fenvitor.playerlibrary.model;

/**
 * A Facebook interstitial ad.
 */
public class FacebookInterstitialConfig extends TriggeredAdConfig {
}
