/*
 * A value built by callers through its three setters; it has no getters, and with field visibility
 * ANY Jackson can still write its private fields out.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * A call-to-listen call: the number called, for which station and stream.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class CtlCallContext {
    /**
     * Each setter stores its value as given, with no check for null or empty text.
     */
    private String number;
    private String stationId;
    private String streamId;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }
}
