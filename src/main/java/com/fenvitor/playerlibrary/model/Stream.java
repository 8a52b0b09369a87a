/*
 * One playable entry, linked both ways with Channel. Jackson fills the JSON fields through field
 * access, and Channel.setStreams sets the channel back-reference afterwards, only while it is
 * still null. The field and both its accessors carry @JsonIgnore, because Channel writes out its
 * streams, so writing each stream's channel would loop from channel to streams and back.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

/**
 * One playable entry of a channel: a live stream or a recorded episode (duration in seconds).
 * Its channel is set by {@link Channel#setStreams} and is not part of the JSON.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Stream {

    /**
     * The media type of a stream.
     */
    public enum TypeEnum {
        /**
         * By default Jackson maps the JSON string by constant name, so a type outside this list
         * makes deserialization fail unless the mapper is set to accept unknown enum values.
         */
        MP3, AAC, OPUS, VORBIS, MP4, MPG, YOUTUBE, DAILYMOTION, CTL, HTML
    }

    private String id;
    private String name;
    private String description;
    private String image;
    private String url;
    private String urlAdFull;
    private TypeEnum type;
    private Boolean live;
    private Date creationTime;
    /**
     * This is a wrapper Long, so null means no duration was sent; unbox it only after a check.
     */
    private Long duration;
    @JsonIgnore
    private Channel channel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlAdFull() {
        return urlAdFull;
    }

    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    public Boolean getLive() {
        return live;
    }

    public void setLive(Boolean live) {
        this.live = live;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    @JsonIgnore
    public Channel getChannel() {
        return channel;
    }

    /**
     * Channel.setStreams calls this only while the channel is null, but a direct call replaces any
     * channel set earlier.
     */
    @JsonIgnore
    public void setChannel(Channel channel) {
        this.channel = channel;
    }
}
