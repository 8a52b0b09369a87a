/*
 * Tests that the news sources' five-minute refresh retries feeds that failed. With the server
 * stopped, the first load of a Facebook page, an RSS feed and SmartNews each delivers one empty
 * list. After a server restart and one refresh interval on a test clock, each delivers a second,
 * filled list. The managers are built while RxJavaHooks routes the computation scheduler to a
 * TestScheduler, so their timers fire only on advanceTimeBy. The @After drops NewsManager's static
 * instance so that later tests don't reuse the one bound to this clock.
 */
package com.fenvitor.player.library.managers.news;

import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvitor.player.library.host.AppHost;
import com.fenvitor.player.library.managers.news.facebook.FacebookManager;
import com.fenvitor.player.library.managers.rss.RssManager;
import com.fenvitor.player.library.managers.smartnews.SmartNewsManager;
import com.fenvitor.playerlibrary.model.NewsArticle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The news managers' five-minute refresh over the stand-in server, with a clock that the test advances. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewsRefreshTest {

    /**
     * A key written into feeds.json below, carrying a copy of the riverside feed's entries.
     */
    private static final String FEED = "https://www.example.com/harbourside/feed.xml";

    private AppHost host;
    /**
     * A second server on the same port and data, started after the first is stopped. It is set
     * only by the test that restarts, hence the null check.
     */
    private ApiServer restarted;

    @After
    public void stop() {
        // The instance is cleared before the host stops, so the one built under the test clock
        // cannot outlive this test.
        ReflectionHelpers.setStaticField(NewsManager.class, "instance", null);
        host.stop();
        if (restarted != null) {
            restarted.stop();
        }
    }

    @Test
    public void feedsThatFailedOnceComeAgainOnTheNextRefresh() throws Exception {
        // the page "harbourside" and FEED, copies of the stand-in's: asked for by no other test, so never cached
        File data = AppHost.dataWithLayout(new String(Files.readAllBytes(Paths.get("stubs/data/stations/station1/layout.json")), StandardCharsets.UTF_8));
        // Jackson edits feeds.json in place: the new page and the new feed reuse the entries of
        // existing ones.
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode feeds = (ObjectNode) mapper.readTree(new File(data, "feeds.json"));
        ((ObjectNode) feeds.get("facebook")).set("harbourside", feeds.get("facebook").get("riversideradio"));
        ((ObjectNode) feeds.get("rss")).set(FEED, feeds.get("rss").get("https://www.example.com/riverside/feed.xml"));
        mapper.writeValue(new File(data, "feeds.json"), feeds);
        host = AppHost.start(data, Collections.<String, String>emptyMap());

        // a news timer and a SmartNewsManager whose five-minute ticks come when the clock is advanced
        TestScheduler clock = new TestScheduler();
        // The hook is active only until it is reset two lines down. Only the objects constructed
        // in between capture the TestScheduler, and everything else goes back to the default
        // scheduler.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        ReflectionHelpers.setStaticField(NewsManager.class, "instance", ReflectionHelpers.callConstructor(NewsManager.class));
        SmartNewsManager smartNews = ReflectionHelpers.callConstructor(SmartNewsManager.class);
        RxJavaHooks.setOnComputationScheduler(null);

        // The server is stopped before any subscription, so every first fetch fails.
        host.getServer().stop();
        List<List<Article>> facebook = new ArrayList<>();
        List<List<Article>> rss = new ArrayList<>();
        List<List<NewsArticle>> smart = new ArrayList<>();
        FacebookManager.getInstance().subscribe("harbourside", facebook::add);
        RssManager.getInstance().subscribe(FEED, rss::add);
        smartNews.subscribe("station1", smart::add);
        // One delivery from each of the three sources gives 1 + 1 + 1 = 3.
        await(() -> facebook.size() + rss.size() + smart.size() == 3);
        // A failed load arrives as a single empty list, not as an error and not as silence.
        assertEquals(Collections.singletonList(Collections.emptyList()), facebook);
        assertEquals(Collections.singletonList(Collections.emptyList()), rss);
        assertEquals(Collections.singletonList(Collections.emptyList()), smart);

        // The restart uses the same data folder, so the copied page and feed are there to be
        // served.
        restarted = ApiServer.start(ApiServer.DEFAULT_PORT, data);
        // The clock advances by exactly one interval, which gives each timer one tick.
        clock.advanceTimeBy(NewsManager.REFRESH_INTERVAL_SECONDS, TimeUnit.SECONDS);
        // Six means each source has delivered a second time.
        await(() -> facebook.size() + rss.size() + smart.size() == 6);
        assertEquals(2, facebook.size());
        // The counts of 3, 3 and 2 come from the copied Facebook page, the copied RSS feed and
        // station1's SmartNews data.
        assertEquals(3, facebook.get(1).size());
        assertEquals(2, rss.size());
        assertEquals(3, rss.get(1).size());
        assertEquals(2, smart.size());
        assertEquals(2, smart.get(1).size());
    }

    /** Runs the main looper until done holds, for at most five seconds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 50 rounds of 100 ms give the five-second limit. idle runs the main looper tasks where
        // deliveries land. On timeout it returns quietly and the following assertEquals reports
        // the failure.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}
