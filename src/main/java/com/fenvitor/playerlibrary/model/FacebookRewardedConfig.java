package com.fenvitor.playerlibrary.model;

/**
 * A Facebook rewarded video ad.
 */
public class FacebookRewardedConfig extends TriggeredAdConfig {
}
