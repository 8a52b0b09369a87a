package com.fenvitor.playerlibrary.model;

/**
 * A DFP interstitial ad.
 */
public class DFPInterstitialConfig extends TriggeredAdConfig {
}
