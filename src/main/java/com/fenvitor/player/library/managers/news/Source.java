package com.fenvitor.player.library.managers.news;

import java.io.Serializable;

/**
 * A news source: a Facebook page, a Twitter account or an RSS feed url, as listed in a layout's
 * "sources" attribute. Serializable, because NewsListFragment keeps its sources in its arguments.
 */
public class Source implements Serializable {

    public enum SourceType {
        FACEBOOK, TWITTER, RSS
    }

    private SourceType type;
    private String id;

    public SourceType getType() {
        return type;
    }

    public void setType(SourceType type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return type + ":" + id;
    }
}
