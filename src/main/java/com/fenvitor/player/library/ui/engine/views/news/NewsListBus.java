package com.fenvitor.player.library.ui.engine.views.news;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.player.library.managers.news.Article;

/**
 * Articles tapped in a news list, opened by the list component that hosts it.
 */
public class NewsListBus extends EventBus<Article> {

    private static final NewsListBus instance = new NewsListBus();

    public static NewsListBus getInstance() {
        return instance;
    }
}
