package com.fenvitor.playerlibrary.model;

/**
 * An AerServ interstitial ad.
 */
public class AerServInterstitialConfig extends TriggeredAdConfig {
}
