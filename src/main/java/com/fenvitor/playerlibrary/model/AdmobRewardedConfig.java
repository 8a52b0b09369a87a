package com.fenvitor.playerlibrary.model;

/**
 * An AdMob rewarded video ad.
 */
public class AdmobRewardedConfig extends AdvertisingConfig {
}
