/*
 * Fills a news group's article-preview children with articles from the sources configured on the
 * component. registerNewsSource builds a SourceReader from the "station_id" and "sources"
 * attributes. Once the sources are read, it subscribes to NewsManager, stores each delivered
 * article list, and posts populateChildren on the component's view. loadArticle then hands the
 * articles out in order, advancing the inherited articleIndex. A header click opens a "news_list"
 * view with this component.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class NewsArticlesGroup extends NewsBaseArticlesGroup {
    public static final String TYPENAME = "news_articles_group";

    private List<Article> articles;

    public NewsArticlesGroup(AppCompatActivity activity, UIComponent parent, FragmentManager fm,
            UIObject params, UIObject privateParams) {
        super(activity, parent, fm, params, privateParams);
    }

    @Override
    public void registerNewsSource() {
        this.sourceReaderListener = new SourceReader.SourceReaderListener() {
            @Override
            public void onSourcesRead(ArrayList<Source> sources) {
                registerArticleSubscribers(sources);
            }
        };
        // The listener must be assigned before the reader is built, because the reader receives it
        // as its callback.
        this.sourceReader = new SourceReader(getUIAttribute("station_id").getStringValue(), getUIAttribute("sources"), sourceReaderListener);
    }

    @Override
    protected void onHeaderClicked() {
        openView(new UIObject("news_list", this));
    }

    @Override
    protected void loadArticle(UIComponent component) {
        // Each call gives the next article to the preview and advances the index. Once the index
        // reaches the list size, remaining previews keep their content. For example, with 3
        // articles and 5 previews, the first 3 are filled and the last 2 are left unchanged.
        if (articleIndex < articles.size()) {
            ((ArticlePreview) component).setContent(articles.get(articleIndex));
            articleIndex++;
        }
    }

    private void registerArticleSubscribers(ArrayList<Source> sources) {
        log("registerArticleSubscribers for " + sources);
        // The subscription is kept in the inherited field.
        subscription = NewsManager.getInstance().subscribe(sources, new Action1<List<Article>>() {
            @Override
            public void call(List<Article> articles) {
                // Lists that arrive while there is no view, and null lists, are dropped without
                // replacing the stored articles.
                if (view != null && articles != null) {
                    NewsArticlesGroup.this.articles = articles;

                    // Posting queues the repopulation on the view's thread instead of running it
                    // inside the subscriber callback.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            populateChildren(childComponent);
                        }
                    });
                }
            }
        });
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
