/*
 * Tests a tabs screen with two news_list tabs, one over an RSS feed and one over a Facebook page.
 * Before each test the host starts on that layout and taps the RSS article's title, so every test
 * begins in that article's reader. The last test builds a NewsListAdapter directly and uses the
 * host only for its activity and layout inflater.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.host.AppHost;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.facebook.FacebookArticle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Two news_list tabs, over an RSS feed and a Facebook page: the reader opened from a list and its website. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewsListTest {

    /**
     * Title of an article in the RSS feed. It is tapped in start and checked again after back.
     */
    private static final String ARTICLE = "Harbour works start next week";

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = AppHost.start(AppHost.dataWithLayout("{\"typename\":\"tabs_view\",\"params\":{\"station_id\":\"station1\","
                + "\"player\":{\"typename\":\"player_view\",\"params\":{}},\"tabs\":["
                + "{\"typename\":\"news_list\",\"params\":{\"tab_name\":\"Feed\",\"sources\":[{\"type\":\"rss\",\"id\":\"https://www.example.com/riverside/feed.xml\"}]}},"
                + "{\"typename\":\"news_list\",\"params\":{\"tab_name\":\"Facebook\",\"sources\":[{\"type\":\"facebook\",\"id\":\"riversideradio\"}]}}]}}"),
                Collections.<String, String>emptyMap());
        // Every test begins in this article's reader. onlyTheTappedListOpensItsReader relies on
        // this tap leaving the Facebook tab's list unopened.
        host.tap(ARTICLE);
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aTapOnTheReadersPageOpensTheWebsiteAndBackReturnsToTheArticle() {
        assertTrue(host.screen(), host.screen().contains("#text \"The harbour wall repairs start on Monday and last a month.\""));
        // Tapping the reader's text loads the article's link in a WebView, found below by a
        // depth-first search of the window.
        host.tap("text");
        android.webkit.WebView web = NewsPreviewTest.first(host.getActivity().getWindow().getDecorView(), android.webkit.WebView.class);
        assertEquals("https://www.example.com/news/301", shadowOf(web).getLastLoadedUrl());

        // Back closes the page. The reader's title and its ScrollView show the reader is on screen
        // again.
        host.tap("back");
        assertTrue(host.screen(), host.screen().contains("#title \"" + ARTICLE + "\""));
        assertTrue(host.screen(), host.screen().contains("ScrollView"));
    }

    @Test
    public void onlyTheTappedListOpensItsReader() {
        host.tap("Facebook");
        assertTrue(host.screen(), host.screen().contains("#title \"Summer concert lineup\""));
        assertFalse(host.screen(), host.screen().contains(ARTICLE));
    }

    @Test
    public void aLinkRowReboundToAnArticleWithoutDescriptionShowsNone() {
        FacebookArticle described = new FacebookArticle();
        described.setDescription("Six bands on the pier.");
        FacebookArticle bare = new FacebookArticle();
        bare.setDescription("");
        // One holder is created for row 1's view type and bound first to the described article,
        // then to the one with an empty description. This is how a recycled row is reused, and the
        // second bind must clear the first description rather than keep it.
        NewsListAdapter adapter = new NewsListAdapter(host.getActivity().getLayoutInflater(), Color.BLACK);
        adapter.setArticles(Arrays.<Article>asList(described, bare));
        NewsListAdapter.NewsListViewHolder row = adapter.onCreateViewHolder(new FrameLayout(host.getActivity()), adapter.getItemViewType(1));
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.description)).getText().toString());
    }
}
