package com.fenvitor.player.library.managers.news;

import java.io.Serializable;
import java.util.Date;

/**
 * A news article from one {@link Source}. Articles sort newest first, which is how NewsManager
 * merges the articles of several sources. Each subclass says which of its fields make the title
 * and the text shown in previews.
 */
public abstract class Article implements Comparable<Article>, Serializable {

    private String id;
    private String title;
    private String description;
    private String image;
    private String website;
    private Date date;
    private Source source;

    public abstract String getArticleTitle();

    public abstract String getArticleText();

    public String getArticleImage() {
        return image;
    }

    /**
     * Newest first: an article with a later date comes before one with an earlier date.
     */
    @Override
    public int compareTo(Article other) {
        return other.getDate().compareTo(date);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }
}
