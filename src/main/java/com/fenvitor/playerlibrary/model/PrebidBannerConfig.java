package com.fenvitor.playerlibrary.model;

/**
 * A Prebid banner ad; its config uid and account uid set up Prebid.
 */
public class PrebidBannerConfig extends BannerAdConfig {
}
