/*
 * The ad setup of one station, filled by Jackson through its fields; the getters hand back the
 * stored maps and lists, keyed by view, channel and stream ids.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;
import java.util.Map;

/**
 * A station's ads: for the station, per layout view id, per channel id and per stream id.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class StationAdConfig {
    private List<AdvertisingConfig> stationAds;
    /**
     * Each view id maps to one ad, while channel and stream ids each map to a list of ads.
     */
    private Map<String, AdvertisingConfig> viewAds;
    private Map<String, List<AdvertisingConfig>> channelAds;
    private Map<String, List<AdvertisingConfig>> streamAds;
    /**
     * These are plain string pairs; any map or list absent from the JSON is null, not empty.
     */
    private Map<String, String> dfpKeyTags;

    public List<AdvertisingConfig> getStationAds() {
        return stationAds;
    }

    public Map<String, AdvertisingConfig> getViewAds() {
        return viewAds;
    }

    public Map<String, List<AdvertisingConfig>> getChannelAds() {
        return channelAds;
    }

    public Map<String, List<AdvertisingConfig>> getStreamAds() {
        return streamAds;
    }

    public Map<String, String> getDfpKeyTags() {
        return dfpKeyTags;
    }
}
