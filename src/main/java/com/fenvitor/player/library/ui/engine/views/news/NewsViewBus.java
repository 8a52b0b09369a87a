package com.fenvitor.player.library.ui.engine.views.news;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.player.library.managers.news.Article;

/**
 * Articles whose website a reader page asks to open.
 */
public class NewsViewBus extends EventBus<Article> {

    private static final NewsViewBus instance = new NewsViewBus();

    public static NewsViewBus getInstance() {
        return instance;
    }
}
