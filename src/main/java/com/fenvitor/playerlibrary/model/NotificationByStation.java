/*
 * Pairs a station id with a nullable Boolean, which callers can build through the setters or
 * Jackson can fill through the fields.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Whether push notifications are on for one station.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class NotificationByStation {
    private String stationId;
    private Boolean enabled;

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    /**
     * This is null, not false, when the flag was never set, so callers must handle three states.
     */
    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
