package com.fenvitor.playerlibrary.model;

import java.util.List;

/**
 * An ad shown on triggers (interstitials, rewarded, VAST). Rate and free time are in seconds.
 */
public class TriggeredAdConfig extends AdvertisingConfig {

    /**
     * What shows the ad.
     */
    public enum TriggersEnum {
        PLAY, PAUSE, STREAM_END, SELECT_STATION
    }

    private List<TriggersEnum> triggers;
    private Integer rate;
    private Integer freeTime;
    private String companionAd;

    public List<TriggersEnum> getTriggers() {
        return triggers;
    }

    public Integer getRate() {
        return rate;
    }

    public Integer getFreeTime() {
        return freeTime;
    }

    public String getCompanionAd() {
        return companionAd;
    }
}
