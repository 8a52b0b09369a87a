/*
 * Shows every article of one news source in a swipeable ViewPager, starting at a chosen article.
 * createUIObject stores the source and article id as private params, which the constructor reads
 * back. generateView builds the pager and opens three subscriptions: NewsManager supplies the
 * articles, NewsBrowserBus moves or opens articles on request, and NewsViewBus opens an article's
 * website. clean ends these subscriptions and drops the pager and adapter, and the NewsManager
 * callback checks for a null pager so a late emission after clean does nothing.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;

import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * News View Component.
 * <p/>
 * It is used to show all the news from a source, allowing the user to slide through them
 */
public class NewsView extends UIComponent {

    public static final String TYPENAME = "news_view";

    private ViewPager viewPager;
    private NewsViewAdapter adapter;
    private Subscription subscription;
    private Subscription newsBrowserSubscription;
    private Subscription newsViewSubscription;

    /**
     * Source and target article id come from the private params written by createUIObject;
     * articleId is null when no "article" attribute exists.
     */
    private Source source;
    private String articleId;

    public NewsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
        source = (Source) getUIAttribute("source").getValue();
        articleId = getUIAttribute("article").getStringValue(null);
    }

    @Override
    protected View generateView() {
        View rootView = getLayoutInflater().inflate(R.layout.an_news_view, null);
        viewPager = new ViewPager(rootView.getContext());
        // View.generateViewId exists only from API 17 (JELLY_BEAN_MR1), so older devices fall back
        // to Util.generateViewId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            viewPager.setId(View.generateViewId());
        } else {
            viewPager.setId(Util.generateViewId());
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        ((FrameLayout) rootView).addView(viewPager, params);

        subscription = NewsManager.getInstance().subscribe(Collections.singletonList(source),
                new Action1<List<Article>>() {
                    @Override
                    public void call(final List<Article> articles) {
                        if (viewPager == null) return;

                        // Only the first emission builds the adapter, listener and starting page;
                        // later emissions find adapter non-null and change nothing.
                        if (adapter == null) {
                            adapter = new NewsViewAdapter(getFragmentManager(), articles,
                                    getUIAttributeColorValue("text_color"));
                            viewPager.setAdapter(adapter);

                            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {
                                    // Each page selection records an analytics view for that
                                    // article; titles are updated for every source type except
                                    // RSS.
                                    AnalyticsManager
                                            .getInstance()
                                            .trackNewsView(
                                                    StationManager
                                                            .getInstance()
                                                            .getStation(getStationId()),
                                                    articles.get(position));
                                    if (source.getType() != Source.SourceType.RSS) {
                                        setTitle(articles.get(position).getArticleTitle());
                                    }
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });
                            // The pager moves to the article whose id equals articleId; a null
                            // articleId matches nothing, so the pager stays on page 0 and no
                            // initial view is tracked.
                            for (int i = 0; i < articles.size(); i++) {
                                Article article = articles.get(i);
                                if (article.getId().equals(articleId)) {

                                    AnalyticsManager.getInstance().trackNewsView(
                                            StationManager
                                                    .getInstance()
                                                    .getStation(getStationId()),
                                            article);

                                    viewPager.setCurrentItem(i);
                                    if (source.getType() != Source.SourceType.RSS) {
                                        setTitle(article.getArticleTitle());
                                    }

                                }
                            }
                        }
                    }
                }
        );

        // Bus errors are only printed, keeping the view alive.
        newsBrowserSubscription = NewsBrowserBus.getInstance().observe().subscribe(
                new Action1<NewsBrowserBus.ArticleEvent>() {
                    @Override
                    public void call(NewsBrowserBus.ArticleEvent articleEvent) {
                        processArticleEvent(articleEvent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        newsViewSubscription = NewsViewBus.getInstance().observe().subscribe(new Action1<Article>() {
            @Override
            public void call(Article article) {
                if (article.getWebsite() != null) {
                    // Here the website opens unchanged, unlike NewsPreview, which passes it
                    // through AnalyticsManager.appendToUrl first.
                    openView(WebView.createUIObject(NewsView.this, article.getWebsite()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        return rootView;
    }

    private void processArticleEvent(NewsBrowserBus.ArticleEvent articleEvent) {
        // These events use adapter and viewPager, so they rely on the first NewsManager emission
        // having arrived. NEXT stops at the last page: with 5 articles and the pager on page 4, 4
        // < 4 is false and nothing moves. PREV stops at page 0.
        switch (articleEvent.type) {
            case NEXT_ARTICLE:
                if (viewPager.getCurrentItem() < (adapter.getCount() - 1)) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                break;
            case PREV_ARTICLE:
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                break;
            case OPEN_ARTICLE:
                if (articleEvent.article.getWebsite() != null) {
                    openView(WebView.createUIObject(this, articleEvent.article.getWebsite()));
                }
                break;
        }
    }

    /**
     * Writes the two private params that the constructor reads, so the new view opens at this
     * article within its source.
     */
    public static UIObject createUIObject(UIComponent parent, Article article) {
        UIObject uiObject = new UIObject(TYPENAME, parent);
        uiObject.getPrivateParams().addAttribute(new UIAttribute("source", article.getSource()));
        uiObject.getPrivateParams().addAttribute(new UIAttribute("article", article.getId()));
        return uiObject;
    }

    @Override
    public void clean() {
        super.clean();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
            // Detaching the adapter and nulling viewPager and adapter makes any late NewsManager
            // callback return at its null check.
            viewPager.setAdapter(null);
            viewPager = null;
            adapter = null;
        }

        if (newsBrowserSubscription != null) {
            newsBrowserSubscription.unsubscribe();
            newsViewSubscription.unsubscribe();
        }
    }

    @Override
    public String getTitle() {
        // Uses the "title" attribute when present, otherwise the localized default news title.
        return getUIAttributeStringValue("title",
                StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
