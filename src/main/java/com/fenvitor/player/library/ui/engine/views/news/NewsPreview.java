/*
 * Supplies the article-specific parts of a news preview whose layout and paging live in
 * NewsBasePreview. registerNewsSource builds a SourceReader from the station id and "sources"
 * attributes; once sources are read, the preview subscribes to NewsManager and feeds each emitted
 * list to addArticles. The base class then calls back the accessors here, passing plain Objects;
 * each returns null or does nothing for anything that is not an Article. Tapping an article opens
 * its website, and tapping the header opens a "news_list" view.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.managers.news.facebook.FacebookArticle;
import com.fenvitor.player.library.managers.rss.RssArticle;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * News Preview View Component.
 * <p/>
 * It is used to show articles published by several types of news source (Twitter,
 * Facebook...)
 */
public class NewsPreview extends NewsBasePreview {

    public static final String TYPENAME = "news_preview";

    public NewsPreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    public void registerNewsSource() {
        // Subscription is deferred to this listener because the source list is only known once
        // SourceReader has read it.
        sourceReaderListener = new SourceReader.SourceReaderListener() {
            @Override
            public void onSourcesRead(ArrayList<Source> sources) {
                registerArticleSubscribers(sources);
            }
        };
        sourceReader = new SourceReader(getUIAttribute("station_id").getStringValue(),
                getUIAttribute("sources"), sourceReaderListener);

    }

    private void registerArticleSubscribers(ArrayList<Source> sources) {
        log("registerArticleSubscribers for " + sources);
        // Stored in the inherited subscription field so the base class can hold the link for the
        // life of the preview.
        subscription = NewsManager.getInstance().subscribe(sources,
                new Action1<List<Article>>() {
                    @Override
                    public void call(List<Article> articles) {
                        addArticles(articles);
                    }
                });
    }

    @Override
    public String getArticleId(Object o) {
        return o instanceof Article ? ((Article) o).getId() : null;
    }

    @Override
    public ArticleBackground getArticleBackground(Object o) {
        // An article with its own image gets NONE; without one, the source type picks a
        // background, and any type other than FACEBOOK or TWITTER falls to RSS. A non-Article
        // returns null rather than NONE.
        if (o instanceof Article) {
            Article article = (Article) o;
            ArticleBackground articleBackground = ArticleBackground.NONE;
            if (article.getArticleImage() == null) {
                switch (article.getSource().getType()) {
                    case FACEBOOK:
                        articleBackground = ArticleBackground.FACEBOOK;
                        break;
                    case TWITTER:
                        articleBackground = ArticleBackground.TWITTER;
                        break;
                    default:
                        articleBackground = ArticleBackground.RSS;
                        break;
                }
            }
            return articleBackground;
        }
        return null;
    }

    @Override
    public void openArticle(Object o) {
        if (o instanceof Article) {
            Article article = (Article) o;
            // Articles without a website open nothing; otherwise the URL first passes through
            // AnalyticsManager.appendToUrl before a WebView is opened.
            if (article.getWebsite() != null) {
                openView(WebView.createUIObject(this, AnalyticsManager.getInstance().appendToUrl(article.getWebsite())));
            }
        }
    }

    @Override
    public String getArticleImage(Object o) {
        return o instanceof Article ? ((Article) o).getArticleImage() : null;
    }

    @Override
    public String getArticleTitle(Object o) {
        return o instanceof Article ? ((Article) o).getArticleTitle() : null;
    }

    @Override
    public String getArticleText(Object o) {
        return o instanceof Article ? ((Article) o).getArticleText() : null;
    }

    @Override
    protected void setupDateView(TextView dateView, Object o) {
        if (!(o instanceof Article)) return;

        Article article = (Article) o;

        // A source icon is placed at the left of the date text; anything neither Facebook nor RSS
        // gets the Twitter icon.
        if (article instanceof FacebookArticle) {
            dateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.facebook_icon, 0, 0, 0);
        } else if (article instanceof RssArticle) {
            dateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rss_icon, 0, 0, 0);
        } else {
            dateView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.twitter_icon, 0, 0, 0);
        }

        dateView.setText(DateUtil.getTimeAgo(article.getDate()));
    }

    @Override
    protected void onHeaderClicked() {
        openView(new UIObject("news_list", this));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }

}
