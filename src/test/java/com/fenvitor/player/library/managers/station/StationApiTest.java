/*
 * Tests how the managers read stations, channel pages, schedules and artwork from ApiServer,
 * including a 404 answer and a stopped server. One-shot reads use toBlocking().first(). Callback
 * subscriptions are waited for with await, which pumps the main looper. One test stops the server
 * and starts another on the same port and data to show that failed requests are asked for again
 * rather than kept as failures. restarted holds that second server so the @After can stop it.
 */
package com.fenvitor.player.library.managers.station;

import android.os.Looper;

import com.fenvitor.player.library.host.AppHost;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.ArtWorkManager;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The API's models as the managers read them from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StationApiTest {

    private AppHost host;
    private ApiServer restarted;

    @After
    public void stop() {
        host.stop();
        if (restarted != null) {
            restarted.stop();
        }
    }

    /** Runs the main looper until done holds, for at most the given seconds. */
    private static void await(int seconds, BooleanSupplier done) throws InterruptedException {
        // seconds * 10 rounds of 100 ms. A timeout returns quietly and leaves the verdict to the
        // assertions that follow.
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    @Test
    public void readsAStationAndOnePageOfAProgramWhoseEpisodesKnowTheirProgram() throws Exception {
        host = AppHost.start(new File("stubs/data"), Collections.<String, String>emptyMap());
        Station station = StationManager.getInstance().getNewStationObservable("station1").toBlocking().first();
        assertEquals("Riverside Radio", station.getName());

        AtomicReference<Channel> page = new AtomicReference<>();
        // The arguments 1, 2 ask for one page of two episodes. The last test in this file uses 0
        // for a first page.
        ChannelsManager.getInstance().subscribeToChannel("station1", "morning-show", 1, 2, page::set);
        // The same loop as await, fixed at 50 rounds of 100 ms, which is 5 s.
        for (int i = 0; i < 50 && page.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNotNull(page.get());
        assertEquals(2, page.get().getStreams().size());
        assertEquals("morning-3", page.get().getStreams().get(0).getId());
        for (Stream stream : page.get().getStreams()) {
            // Each episode links back to the channel of the page it came in.
            assertEquals("morning-show", stream.getChannel().getId());
        }
    }

    @Test
    public void anUnknownStationIsAnError() throws Exception {
        host = AppHost.start(new File("stubs/data"), Collections.<String, String>emptyMap());
        try {
            // Blocking on an unknown id throws RuntimeException, which the catch expects.
            StationManager.getInstance().getNewStationObservable("no-such-station").toBlocking().first();
            fail("an unknown station was answered");
        } catch (RuntimeException expected) {
            // the server's 404, then no cached copy
        }
        // and the 404's connection went back to the pool
        ConnectionPool pool = ReflectionHelpers.<OkHttpClient>getStaticField(ANRetrofit.class, "okHttpClient").connectionPool();
        // All pooled connections being idle means the 404 response left none held open.
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());
    }

    @Test
    public void whatFailedWhileTheServerWasDownIsAskedForAgain() throws Exception {
        // station2, a copy of station1, and the art "Harbour Live": asked for by no other test, so never cached
        File data = AppHost.dataWithLayout(new String(Files.readAllBytes(Paths.get("stubs/data/stations/station1/layout.json")), StandardCharsets.UTF_8));
        // station2's files are exact copies of station1's, ids included.
        Path station2 = Files.createDirectories(data.toPath().resolve("stations/station2"));
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/data/stations/station1"))) {
            for (Path file : files) {
                Files.copy(file, station2.resolve(file.getFileName().toString()));
            }
        }
        // artwork.json gets one entry. The test later checks only that its image ends with
        // media/live.png.
        Files.write(data.toPath().resolve("artwork.json"), "{\"Harbour Live\":{\"image\":\"{{base}}media/live.png\"}}".getBytes(StandardCharsets.UTF_8));
        host = AppHost.start(data, Collections.<String, String>emptyMap());

        // The server is stopped before any station2 request, so each first attempt fails.
        host.getServer().stop();
        List<List<Channel>> lists = new ArrayList<>();
        AtomicReference<Channel> page = new AtomicReference<>();
        AtomicReference<List<ProgramSchedule>> table = new AtomicReference<>();
        ChannelsManager.getInstance().getObservable("station2").subscribe(lists::add);
        ChannelsManager.getInstance().subscribeToChannel("station2", "morning-show", 0, 30, page::set);
        StationManager.getInstance().subscribeToScheduleTable("station2", table::set);
        // The blocking reads fail because there is neither a network answer nor a cached copy.
        try {
            ArtWorkManager.getInstance().getArtWorkInfo("Harbour Live").toBlocking().first();
            fail("art was answered with the server down");
        } catch (RuntimeException expected) {
            // no network, no cached copy
        }
        try {
            StationManager.getInstance().getStationObservable("station2").toBlocking().first();
            fail("a station was answered with the server down");
        } catch (RuntimeException expected) {
            // no network, no cached copy
        }
        // A condition that never holds makes this wait the full 2 s, time for the failed requests
        // to report.
        await(2, () -> false);
        // The channel list is delivered once, empty, and the page is never delivered.
        assertEquals(Collections.singletonList(Collections.<Channel>emptyList()), lists);
        assertEquals(null, page.get());

        // Same port and data, so the same requests can now succeed.
        restarted = ApiServer.start(ApiServer.DEFAULT_PORT, data);
        // The channels, the page and the schedule are asked for again. Each must reach the
        // restarted server and not end at an earlier failure.
        ChannelsManager.getInstance().updateChannels("station2");
        ChannelsManager.getInstance().subscribeToChannel("station2", "morning-show", 0, 30, page::set);
        StationManager.getInstance().subscribeToScheduleTable("station2", table::set);
        // lists.size() > 1 means the channel list has been delivered a second time.
        await(5, () -> lists.size() > 1 && page.get() != null && table.get() != null);
        // Three channels come from the copied station1 data.
        assertEquals(3, lists.get(lists.size() - 1).size());
        assertNotNull(page.get());
        assertNotNull(table.get());
        // The blocking reads that failed earlier now succeed, which shows a failure is not cached.
        assertTrue(ArtWorkManager.getInstance().getArtWorkInfo("Harbour Live").toBlocking().first().getImage().endsWith("media/live.png"));
        assertEquals("Riverside Radio", StationManager.getInstance().getStationObservable("station2").toBlocking().first().getName());
    }

    @Test
    public void anotherQualityAsksForAFirstPageAgain() throws Exception {
        host = AppHost.start(new File("stubs/data"), Collections.<String, String>emptyMap());
        AtomicReference<Channel> page = new AtomicReference<>();
        ChannelsManager.getInstance().subscribeToChannel("station1", "morning-show", 0, 30, page::set);
        await(5, () -> page.get() != null);
        // Before setQuality is called, the page arrives in High quality.
        assertEquals("High", page.get().getQuality());

        // The page is reset to null after the quality change, so the wait below is satisfied only
        // by a new delivery.
        ChannelsManager.getInstance().setQuality(ChannelsManager.Quality.Low);
        page.set(null);
        // The same first page is asked for again. It must come back in Low quality, not as the
        // High copy.
        ChannelsManager.getInstance().subscribeToChannel("station1", "morning-show", 0, 30, page::set);
        await(5, () -> page.get() != null);
        assertEquals("Low", page.get().getQuality());
    }
}
