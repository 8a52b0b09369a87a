/*
 * Starts the app on layouts written into copies of the data folder and checks the screen text that
 * AppHost renders. The cases are the station name and on-air programme, play and pause through the
 * on-air icon, on-air times coming back after a station with no schedule, an unknown root view
 * type, and a tabs layout with no tabs that back closes. Each test starts its own host, and the
 * @After stops it.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.os.Looper;

import com.fenvitor.player.library.host.AppHost;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the station layout from the stand-in server, built by the engine and shown. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SingleScreenActivityTest {

    /**
     * The poster for station1, with its on-air block, logo and name turned on.
     */
    private static final String POSTER = "{\"typename\":\"poster\",\"params\":{\"station_id\":\"station1\","
            + "\"show_on_air_now\":true,\"show_logo\":true,\"show_name\":true}}";

    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    /** The poster's station with one programme all day, so that it is on air whenever the test runs. */
    private void startWithAllDayProgramme() throws Exception {
        File data = AppHost.dataWithLayout(POSTER);
        // Replaces station1's schedule, so the on-air text doesn't depend on the time the test
        // runs.
        Files.write(new File(data, "stations/station1/schedule.json").toPath(), ("[{\"showTitle\":\"Riverside Afternoon\","
                + "\"start\":\"00:00\",\"end\":\"00:00\"}]").getBytes(StandardCharsets.UTF_8));
        host = AppHost.start(data, Collections.<String, String>emptyMap());
    }

    @Test
    public void showsTheStationAndPlaysAndPausesItsLiveStream() throws Exception {
        startWithAllDayProgramme();
        assertTrue(host.screen(), host.screen().contains("\"Riverside Radio\""));
        assertTrue(host.screen(), host.screen().contains("#on_air_title \"Riverside Afternoon\""));

        // The same icon toggles playback: the first tap starts it and the second pauses it.
        host.tap("on_air_play_icon");
        assertEquals(EntryEvent.State.STARTED, PlayerManager.getInstance().getLastEvent().getState());
        // #play_animation is on screen only while playing, which the pause check below confirms.
        assertTrue(host.screen(), host.screen().contains("#play_animation"));

        host.tap("on_air_play_icon");
        assertEquals(EntryEvent.State.PAUSED, PlayerManager.getInstance().getLastEvent().getState());
        assertFalse(host.screen(), host.screen().contains("#play_animation"));
    }

    @Test
    public void aProgrammeAfterNothingOnAirShowsItsTimesAgain() throws Exception {
        startWithAllDayProgramme();
        // the app's station changes to one with no schedule, then back; the on-air check runs on a timer
        ApplicationManager.setLastStationId("station2");
        // Four minutes of looper time pass so that the timer-driven on-air check runs. settle then
        // lets the work that follows it finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        host.settle();
        // With station2, which has no schedule, the interval view is gone.
        assertFalse(host.screen(), host.screen().contains("#on_air_interval"));
        ApplicationManager.setLastStationId("station1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        host.settle();
        // Back on station1, the interval reappears with its "00:00 - 00:00" times.
        assertTrue(host.screen(), host.screen().contains("#on_air_interval \"00:00 - 00:00\""));
    }

    @Test
    public void anUnknownRootStillStartsAndSaysSo() throws Exception {
        // A root typename that the engine doesn't know.
        host = AppHost.start(AppHost.dataWithLayout("{\"typename\":\"no_such_view\",\"params\":{}}"),
                Collections.<String, String>emptyMap());
        // The activity keeps running and shows text containing "nothing", matched
        // case-insensitively.
        assertFalse(host.getActivity().isFinishing());
        assertTrue(host.screen(), host.screen().toLowerCase().contains("nothing"));
    }

    @Test
    public void aStationWithoutTabsStartsAndBackLeavesIt() throws Exception {
        // A tabs_view whose only content is a player, with no tabs.
        host = AppHost.start(AppHost.dataWithLayout("{\"typename\":\"tabs_view\",\"params\":{\"station_id\":\"station1\","
                + "\"player\":{\"typename\":\"player_view\",\"params\":{}}}}"), Collections.<String, String>emptyMap());
        assertTrue(host.screen(), host.screen().contains("#tabs_indicator"));
        // Back on this screen finishes the activity.
        host.tap("back");
        assertTrue(host.getActivity().isFinishing());
    }
}
