package com.fenvitor.playerlibrary.model;

/**
 * An AerServ banner ad.
 */
public class AerServBannerConfig extends BannerAdConfig {
}
