/*
 * Tests a news_preview view that merges an RSS feed and a Facebook page. Each test calls start
 * with the feed URL, so a failing feed can be swapped in. cards reads the preview's rows back as
 * title plus source. first finds the WebView or ViewPager that a tap opens anywhere in the window.
 * The tests follow articles from the preview to their page, to the See all list and into the paged
 * reader.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News: a preview over an RSS feed and a Facebook page, its articles opened, listed and paged. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewsPreviewTest {

    /**
     * RSS feed URL passed to start by every test except the failing-feed one.
     */
    private static final String FEED = "https://www.example.com/riverside/feed.xml";

    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    private void start(String feedUrl) throws Exception {
        // Two sources in this order: the RSS feed at feedUrl and the Facebook page riversideradio.
        host = AppHost.start(AppHost.dataWithLayout("{\"typename\":\"news_preview\",\"params\":{\"station_id\":"
                + "\"station1\",\"title\":\"News\",\"sources\":[{\"type\":\"rss\",\"id\":\"" + feedUrl + "\"},"
                + "{\"type\":\"facebook\",\"id\":\"riversideradio\"}]}}"), Collections.<String, String>emptyMap());
    }

    /** The preview cards' titles, each with its source's mark (the date's icon). */
    private List<String> cards() {
        // Each child of the articles container is one preview card.
        ViewGroup articles = (ViewGroup) host.getActivity().findViewById(R.id.articles);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < articles.getChildCount(); i++) {
            View card = articles.getChildAt(i);
            // The source shows as the date view's left compound drawable, index 0. Robolectric's
            // shadow reports the resource it was created from, which maps to fb or rss; any other
            // resource gives "?", so an unexpected icon fails the list comparison.
            int mark = shadowOf(((TextView) card.findViewById(R.id.date)).getCompoundDrawables()[0]).getCreatedFromResId();
            cards.add(((TextView) card.findViewById(R.id.title)).getText() + " "
                    + (mark == R.drawable.facebook_icon ? "fb" : mark == R.drawable.rss_icon ? "rss" : "?"));
        }
        return cards;
    }

    /**
     * Depth-first, pre-order search of a view tree. It returns the view itself if it is of the
     * type, else the first match among the children in child order, or null if the subtree has
     * none. For example, with decor holding [list, WebView], it searches all of list's subtree
     * before returning the WebView. It is package-private so NewsListTest can use it.
     */
    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsBothSourcesNewestFirstWithMarkAndTimeAgo() throws Exception {
        start(FEED);
        // The two sources interleave by date, newest first, whatever their order in the layout.
        assertEquals(Arrays.asList("Summer concert lineup fb", "Harbour works start next week rss", "New morning host fb",
                "Library reopens rss", "Open studio day fb", "Ferry timetable changes rss"), cards());
        // The times ago of the two newest (the older ones read by calendar day, which the hour of the run moves).
        assertTrue(host.screen(), host.screen().contains("#date \"3 hours ago\""));
        assertTrue(host.screen(), host.screen().contains("#date \"5 hours ago\""));
    }

    @Test
    public void aTappedArticleOpensItsPage() throws Exception {
        start(FEED);
        host.tap("Summer concert lineup");
        android.webkit.WebView web = first(host.getActivity().getWindow().getDecorView(), android.webkit.WebView.class);
        // Only the prefix is checked, so the loaded URL may carry more after the post path.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("https://www.facebook.com/riversideradio/posts/101"));
    }

    @Test
    public void seeAllListsEveryArticle() throws Exception {
        start(FEED);
        host.tap("See all");
        RecyclerView list = (RecyclerView) host.find("list");
        // 6 is the 3 RSS articles plus the 3 Facebook posts.
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void aTapInTheListOpensTheReaderThereAndPagingShowsTheNext() throws Exception {
        start(FEED);
        host.tap("See all");
        ((RecyclerView) host.find("list")).scrollToPosition(3);
        host.settle();
        host.tap("Library reopens");
        ViewPager pager = first(host.getActivity().getWindow().getDecorView(), ViewPager.class);
        // The reader pages over the tapped article's own source. Library reopens is the second RSS
        // article, index 1, and page 2 is Ferry timetable changes, the third.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(host.screen(), host.screen().contains("\"Library reopens\""));
        pager.setCurrentItem(2, false);
        host.settle();
        assertTrue(host.screen(), host.screen().contains("\"Ferry timetable changes\""));
    }

    @Test
    public void aClosedReaderOpensNoPageWhenAnotherReaderIsTapped() throws Exception {
        start(FEED);
        host.tap("See all");
        host.tap("Summer concert lineup");
        host.tap("back");
        // Opens a second reader from the list. The following tap on the same title inside that
        // reader opens the article's page, and the first, closed reader must not open one as well.
        host.tap("Summer concert lineup");
        host.tap("Summer concert lineup");
        View decor = host.getActivity().getWindow().getDecorView();
        assertTrue(first(decor, android.webkit.WebView.class) != null);
        // one page was opened, so back leads to the reader
        host.tap("back");
        // A single back removes the page. With two pages open, the WebView would still be found
        // here.
        assertTrue(host.screen(), first(decor, android.webkit.WebView.class) == null);
    }

    @Test
    public void aFeedThatFailsLeavesTheOtherSourcesArticles() throws Exception {
        // A feed URL the server has no file for.
        start("https://www.example.com/no-such-feed.xml");
        // Only the Facebook cards remain, still newest first.
        assertEquals(Arrays.asList("Summer concert lineup fb", "New morning host fb", "Open studio day fb"), cards());
    }
}
