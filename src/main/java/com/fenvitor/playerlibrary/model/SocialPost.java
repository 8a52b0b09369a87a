/*
 * A read-only post that Jackson fills through its private fields, since there are no setters and
 * field visibility is ANY. Fields for video ids, album photos and event times, places and counts
 * sit side by side, so a post may leave any of them null. Wrapper types keep absent values as null
 * rather than zero or false.
 */
package com.fenvitor.playerlibrary.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import java.util.Date;
import java.util.List;

/**
 * A post of a social feed (Facebook page, RSS feed, Twitter account) as the API serves it.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class SocialPost {
    private String id;
    private String name;
    private String message;
    private String description;
    private String imageURL;
    private Date createdTime;
    private String link;
    /**
     * The type is a plain String, not an enum, so any value the API sends is kept as it is.
     */
    private String type;
    private String youTubeId;
    /**
     * The three counts are Integer, so callers must check for null before unboxing, because an
     * absent count is null, not 0.
     */
    private Integer likeCount;
    private Integer shareCount;
    private Integer commentCount;
    private List<Photo> albumPhotos;
    /**
     * startTime, endTime, location and the two event counts are filled only when the JSON carries
     * them; otherwise they stay null.
     */
    private Date startTime;
    private Date endTime;
    private String location;
    private Integer interestedEvent;
    private Integer attendingEvent;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public String getLink() {
        return link;
    }

    public String getType() {
        return type;
    }

    public String getYouTubeId() {
        return youTubeId;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public Integer getShareCount() {
        return shareCount;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public List<Photo> getAlbumPhotos() {
        return albumPhotos;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getLocation() {
        return location;
    }

    public Integer getInterestedEvent() {
        return interestedEvent;
    }

    public Integer getAttendingEvent() {
        return attendingEvent;
    }
}
