package com.fenvitor.player.library.managers.news.facebook;

import android.net.Uri;

import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.playerlibrary.model.Photo;

import java.util.Date;
import java.util.List;

/**
 * A post of a Facebook page. A post that shares a link has the link's title and description.
 */
public class FacebookArticle extends Article {

    /**
     * The kinds of post a page feed holds: the feed's type strings, upper-cased.
     */
    public enum ArticleType {
        LINK, STATUS, PHOTO, VIDEO, ALBUM, EVENT, NOTE, OFFER
    }

    private ArticleType type;
    private String message;
    private String link;
    private Integer likes;
    private Integer shares;
    private Integer comments;
    private transient List<Photo> albumPhotos;
    private Date startDate;
    private Date endDate;
    private String location;
    private Integer interested;
    private Integer attending;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * The host of the shared link, e.g. "www.example.com" for a link to one of its pages.
     */
    public String getSmartLink() {
        return link == null ? null : Uri.parse(link).getHost();
    }

    public void setType(ArticleType type) {
        this.type = type;
    }

    public void setLikes(Integer likes) {
        this.likes = likes;
    }

    public void setShares(Integer shares) {
        this.shares = shares;
    }

    public void setComments(Integer comments) {
        this.comments = comments;
    }

    public void setAlbumPhotos(List<Photo> albumPhotos) {
        this.albumPhotos = albumPhotos;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setInterested(Integer interested) {
        this.interested = interested;
    }

    public void setAttending(Integer attending) {
        this.attending = attending;
    }

    /**
     * The shared link's title, or the message for a post without one.
     */
    @Override
    public String getArticleTitle() {
        return getTitle() != null ? getTitle() : message;
    }

    /**
     * The message under a link's title, or the link's description for a post without a title.
     */
    @Override
    public String getArticleText() {
        return getTitle() != null ? message : getDescription();
    }
}
