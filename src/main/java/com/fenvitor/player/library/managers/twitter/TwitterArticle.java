package com.fenvitor.player.library.managers.twitter;

import com.fenvitor.player.library.managers.news.Article;

/**
 * A tweet. Its text is both the title and the body of the article.
 */
public class TwitterArticle extends Article {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getArticleTitle() {
        return text;
    }

    /**
     * The whole tweet is the title, so there is no separate text.
     */
    @Override
    public String getArticleText() {
        return null;
    }
}
