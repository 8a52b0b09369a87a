package com.fenvitor.player.library.managers.rss;

import android.text.Html;

import com.fenvitor.player.library.managers.news.Article;

/**
 * An RSS feed item. Its description is HTML.
 */
public class RssArticle extends Article {

    private String youtube;

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    /**
     * The HTML description, rendered by the news list.
     */
    public String getDescriptionText() {
        return getDescription();
    }

    @Override
    public String getArticleTitle() {
        return getTitle();
    }

    /**
     * The description with its markup removed, for the plain text of previews.
     */
    @Override
    public String getArticleText() {
        return getDescription() == null ? null : Html.fromHtml(getDescription()).toString().trim();
    }
}
