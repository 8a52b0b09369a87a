package com.fenvitor.playerlibrary.model;

/**
 * A MoPub banner ad.
 */
public class MopubBannerConfig extends BannerAdConfig {
}
