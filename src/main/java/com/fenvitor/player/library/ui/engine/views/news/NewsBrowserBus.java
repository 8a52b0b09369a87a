package com.fenvitor.player.library.ui.engine.views.news;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.player.library.managers.news.Article;

/**
 * Requests to the news reader: show the next or previous article, or open an article's website.
 */
public class NewsBrowserBus extends EventBus<NewsBrowserBus.ArticleEvent> {

    public enum EventType {
        NEXT_ARTICLE, PREV_ARTICLE, OPEN_ARTICLE
    }

    public static class ArticleEvent {
        public final EventType type;
        public final Article article;

        public ArticleEvent(EventType type, Article article) {
            this.type = type;
            this.article = article;
        }
    }

    private static final NewsBrowserBus instance = new NewsBrowserBus();

    public static NewsBrowserBus getInstance() {
        return instance;
    }
}
