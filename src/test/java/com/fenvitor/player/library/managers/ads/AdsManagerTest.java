/*
 * Tests the app's ad handling end to end. Each test writes a station layout and an ads.json for
 * station1 into a copy of the data folder, starts the app in AppHost, and checks one of three
 * things: the server's request log, the screen text, or whether the VAST container is shown. The
 * start helper and the @After share the host field. The @After also clears the remembered station
 * so that the next test begins on station1. The cases are a banner slot with no fill, a
 * play-triggered pre-roll with and without free time, a select-station ad that must not carry over
 * to another station, and a station with no ad config.
 */
package com.fenvitor.player.library.managers.ads;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.host.AppHost;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The station's ad config from the stand-in server, its ad slots and its pre-roll on play. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdsManagerTest {

    /**
     * Written with single quotes, which start turns into double quotes. Each test that uses it
     * taps on_air_play_icon on the screen it builds.
     */
    private static final String POSTER = "{'typename':'poster','params':{'station_id':'station1','show_on_air_now':true}}";
    /**
     * One stream ad for live-stream that fires on PLAY. String.format fills %s with extra JSON
     * members, for example ",'freeTime':0", which gives ...'triggers':['PLAY'],'freeTime':0}]}}.
     */
    private static final String PREROLL = "{'stationAds':[],'viewAds':{},'channelAds':{},'streamAds':{'live-stream':"
            + "[{'type':'DFPVastConfig','id':'preroll','adUnit':'https://ads.example.com/vast','triggers':['PLAY']%s}]}}";

    private AppHost host;

    @After
    public void stop() {
        host.stop();
        // the last station is kept for the next start, as on a device; the next test starts on the first one
        ApplicationManager.setLastStationId(null);
    }

    /** stubs/data with this layout and station ad config (null: the station has none); answers the data folder. */
    private File start(String layout, String ads) throws Exception {
        // The quote swap lets the JSON literals above be written without escapes. dataWithLayout
        // answers a data folder that holds this layout.
        File data = AppHost.dataWithLayout(layout.replace('\'', '"'));
        // This file must already exist in the copied data, because Files.delete throws
        // NoSuchFileException for a missing file.
        Path file = data.toPath().resolve("stations/station1/ads.json");
        // Null deletes the config outright, so the server has nothing to answer for this station
        // while the app still asks for it.
        if (ads == null) {
            Files.delete(file);
        } else {
            Files.write(file, ads.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        }
        // The host starts only after the files are written, because the app asks for the station's
        // ad config during start.
        host = AppHost.start(data, Collections.<String, String>emptyMap());
        return data;
    }

    @Test
    public void startAsksTheStationAdConfigAndTheSlotStaysEmptyOnNoFill() throws Exception {
        start("{'typename':'ads_preview','params':{'ad_unit':'banner'}}", "{'stationAds':[],'viewAds':{'banner':"
                + "{'type':'BannerAdConfig','id':'b','adUnit':'banner-unit','size':'MEDIUM'}},'channelAds':{},'streamAds':{}}");
        // Log entries are "METHOD path " followed by the user id, so the trailing space makes the
        // match end at the path and not at a longer one.
        assertTrue(host.getServer().getRequests().toString().contains("GET /v1/stations/station1/ads "));
        // the banner view is in the slot, but the label shows only once an ad has loaded
        assertTrue(host.screen(), host.screen().contains("#ads_container\n"));
        assertFalse(host.screen(), host.screen().contains("#ads_label"));
    }

    @Test
    public void aPrerollThatAnswersNoFillGoesOnToPlayTheStream() throws Exception {
        // With a freeTime of 0 there is no ad-free period after install, so the first play asks
        // for the pre-roll.
        start(POSTER, String.format(PREROLL, ",'freeTime':0"));
        host.tap("on_air_play_icon");
        // Playback still reaches STARTED on live-stream, the stream the ad is keyed to, even
        // though the pre-roll gets no fill.
        assertEquals(EntryEvent.State.STARTED, PlayerManager.getInstance().getLastEvent().getState());
        assertEquals("live-stream", PlayerManager.getInstance().getLastEvent().getEntry().getId());
        // The VAST container was brought up for the pre-roll and is still shown after the stream
        // has started.
        assertTrue(host.getActivity().findViewById(R.id.vast_ads_container).isShown());
    }

    @Test
    public void noPrerollWithinTheConfigsFreeTimeAfterInstall() throws Exception {
        // 86400 seconds is one day. A fresh install is inside that window, so the pre-roll must
        // not show.
        start(POSTER, String.format(PREROLL, ",'freeTime':86400"));
        host.tap("on_air_play_icon");
        assertEquals(EntryEvent.State.STARTED, PlayerManager.getInstance().getLastEvent().getState());
        assertFalse(host.getActivity().findViewById(R.id.vast_ads_container).isShown());
    }

    @Test
    public void anotherStationDoesNotReplayTheLastStationsSelectAd() throws Exception {
        // A SELECT_STATION ad in stationAds is triggered simply by starting on station1, which the
        // next assertion checks.
        File data = start(POSTER, "{'stationAds':[{'type':'DFPVastConfig','id':'select','adUnit':'https://ads.example.com/vast',"
                + "'triggers':['SELECT_STATION']}],'viewAds':{},'channelAds':{},'streamAds':{}}");
        assertTrue(host.getActivity().findViewById(R.id.vast_ads_container).isShown());

        // station2: station1's files with its own id and no ads, opened as a push for it opens the app
        Path station2 = data.toPath().resolve("stations/station2");
        // Every station1 file is copied with each "station1" text replaced by "station2", so the
        // copy points at itself.
        Files.createDirectories(station2);
        for (File file : new File(data, "stations/station1").listFiles()) {
            Files.write(station2.resolve(file.getName()), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                    .replace("station1", "station2").getBytes(StandardCharsets.UTF_8));
        }
        // Overwrites the copied ads.json with an empty config, so station2 has no ad of its own to
        // show.
        Files.write(station2.resolve("ads.json"), "{\"stationAds\":[],\"viewAds\":{},\"channelAds\":{},\"streamAds\":{}}".getBytes(StandardCharsets.UTF_8));
        // The first app is stopped before the second starts on the same data folder. The server
        // keeps serving both stations.
        host.stop();
        // The station id goes in as an activity extra, the same way a push notification's tap
        // opens the app.
        host = AppHost.start(data, Collections.singletonMap(SingleScreenActivity.KEY_STATION_ID, "station2"));
        // The config request for station2 shows the app switched stations before the container
        // check.
        assertTrue(host.getServer().getRequests().toString().contains("GET /v1/stations/station2/ads "));
        assertFalse(host.getActivity().findViewById(R.id.vast_ads_container).isShown());
    }

    @Test
    public void aStationWithoutAdConfigStartsAndPlaysWithoutAds() throws Exception {
        // Null removes ads.json, yet the test below still expects the request and a normal start.
        start(POSTER, null);
        assertTrue(host.getServer().getRequests().toString().contains("GET /v1/stations/station1/ads "));
        host.tap("on_air_play_icon");
        assertEquals(EntryEvent.State.STARTED, PlayerManager.getInstance().getLastEvent().getState());
    }
}
