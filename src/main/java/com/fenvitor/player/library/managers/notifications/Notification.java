package com.fenvitor.player.library.managers.notifications;

import java.util.Date;

/**
 * One push message as MyGcmListenerService reads it: its text, the station it comes from and
 * the resource (stream or channel) it points to.
 */
public class Notification {
    private long id;
    private String uId;
    private Date date;
    private String message;
    private String stationId;
    private boolean read;
    private String topics;
    private String resourceId;
    private String resourceType;

    /**
     * Local id (the receive time); MyGcmListenerService casts it to int as the notify id.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The server's id of the push.
     */
    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setTopics(String topics) {
        this.topics = topics;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * "stream" or "channel"; anything else makes the notification open the message's first URL.
     */
    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    @Override
    public String toString() {
        return "Notification{id=" + id + ", uId=" + uId + ", stationId=" + stationId + ", resourceType=" + resourceType
                + ", resourceId=" + resourceId + ", message=" + message + "}";
    }
}
