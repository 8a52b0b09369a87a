/*
 * Base model for ad configs read by Jackson. Fields are bound directly at any visibility, and the
 * "type" property picks one of the listed subclasses. There are no setters, so values only come
 * from deserialization, and anything absent from the JSON stays null.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * Base of every ad config. The JSON property "type" names the config's class (its simple name);
 * without it the config is a plain AdvertisingConfig (e.g. one that only disables ads).
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", defaultImpl = AdvertisingConfig.class)
@JsonSubTypes({
        // Each listed class is matched by its simple name as the type id, so a new config class
        // needs an entry here before its JSON can map to it.
        @JsonSubTypes.Type(AdmobInterstitialConfig.class), @JsonSubTypes.Type(AdmobRewardedConfig.class),
        @JsonSubTypes.Type(AerServBannerConfig.class), @JsonSubTypes.Type(AerServInterstitialConfig.class),
        @JsonSubTypes.Type(BannerAdConfig.class), @JsonSubTypes.Type(DFPInterstitialConfig.class),
        @JsonSubTypes.Type(DFPVastConfig.class), @JsonSubTypes.Type(FacebookInterstitialConfig.class),
        @JsonSubTypes.Type(FacebookRewardedConfig.class), @JsonSubTypes.Type(MopubBannerConfig.class),
        @JsonSubTypes.Type(MopubInterstitialConfig.class), @JsonSubTypes.Type(MopubNativeConfig.class),
        @JsonSubTypes.Type(PrebidBannerConfig.class), @JsonSubTypes.Type(PrebidInterstitialConfig.class)
})
public class AdvertisingConfig {
    private String id;
    private String adUnit;
    private String configUid;
    private String accountUid;
    private List<String> keywords;
    // A Boolean, so an absent value stays null and is distinct from an explicit false.
    private Boolean disableAds;

    public String getId() {
        return id;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getConfigUid() {
        return configUid;
    }

    public String getAccountUid() {
        return accountUid;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public Boolean getDisableAds() {
        return disableAds;
    }
}
