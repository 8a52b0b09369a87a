package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;

/**
 * A channel of a station (a live radio, a program, a video show) with its streams. A page of the
 * streams may be loaded; streamCount is the count of all of them.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Channel {
    private String id;
    private String name;
    private String description;
    private String image;
    private Integer priority;
    private String quality;
    private Boolean premiumContent;
    private Integer streamCount;
    private List<Stream> streams;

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

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public Boolean getPremiumContent() {
        return premiumContent;
    }

    public void setPremiumContent(Boolean premiumContent) {
        this.premiumContent = premiumContent;
    }

    public Integer getStreamCount() {
        return streamCount;
    }

    public void setStreamCount(Integer streamCount) {
        this.streamCount = streamCount;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    /**
     * Also used by Jackson. Each stream that has no channel yet gets this one, so streams shared
     * with a copy of the channel keep their first channel.
     */
    public void setStreams(List<Stream> streams) {
        this.streams = streams;
        if (streams != null) {
            for (Stream stream : streams) {
                if (stream.getChannel() == null) {
                    stream.setChannel(this);
                }
            }
        }
    }
}
