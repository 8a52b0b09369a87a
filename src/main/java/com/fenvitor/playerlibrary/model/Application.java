/*
 * Jackson model of the app configuration, bound straight to its fields. Each getter returns the
 * value as read, with null for anything absent from the JSON.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import java.util.List;

/**
 * The app's configuration: its stations and its app-wide settings (the delay in seconds).
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Application {
    /**
     * Null when the JSON has no stations list.
     */
    private List<Station> stations;
    private Integer logLevel;
    private Boolean pixalateEnabled;
    private String aerServAppId;
    private Boolean gdprCountry;
    private String premiumPackageId;
    /**
     * Boxed like the other flags, so an absent value is null and each caller chooses its own
     * default.
     */
    private Boolean autoplay;
    private ApplicationRestriction restriction;
    private Integer interstitialOnPlayDelay;

    public List<Station> getStations() {
        return stations;
    }

    public Integer getLogLevel() {
        return logLevel;
    }

    public Boolean getPixalateEnabled() {
        return pixalateEnabled;
    }

    public String getAerServAppId() {
        return aerServAppId;
    }

    public Boolean getGdprCountry() {
        return gdprCountry;
    }

    public String getPremiumPackageId() {
        return premiumPackageId;
    }

    public Boolean getAutoplay() {
        return autoplay;
    }

    public ApplicationRestriction getRestriction() {
        return restriction;
    }

    public Integer getInterstitialOnPlayDelay() {
        return interstitialOnPlayDelay;
    }
}
