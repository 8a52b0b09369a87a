/*
 * Tests the floating player and its settings on the layout that TabsViewTest defines, with a fresh
 * host from start before each test. The tests tap through the screen and check the dump alongside
 * singletons that hold app state: PlayerManager, ChannelsManager, TopicsManager and
 * AppStateManager. Channel fetches are counted from the requests recorded by the host's server.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.host.AppHost;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.views.station.TabsViewTest;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The floating player's controls and the player settings, on the station screen of TabsViewTest. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlayerViewTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        // Also called directly by aClosedScreensPlayerNoLongerFollowsTheAppComingBack to open a
        // second screen after stopping the first.
        host = AppHost.start(AppHost.dataWithLayout(TabsViewTest.LAYOUT), Collections.<String, String>emptyMap());
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void pauseFromThePlayerPausesThePostersControlToo() {
        host.tap("on_air_play_icon");
        assertTrue(host.screen(), host.screen().contains("#play_animation"));

        // Pausing from the player must also update the poster's control, since both show the same
        // PlayerManager state.
        host.tap("play_button");
        assertEquals(EntryEvent.State.PAUSED, PlayerManager.getInstance().getLastEvent().getState());
        assertTrue(host.screen(), host.screen().contains("#play_button [play]"));
        // neither the poster's control nor the player's indicator still shows playing
        assertFalse(host.screen(), host.screen().contains("#play_animation"));
    }

    @Test
    public void anotherQualityShowsOnTheRowAndTheChannelsAreAskedForAgainWithIt() {
        host.tap("Settings");
        assertTrue(host.screen(), host.screen().contains("#quality \"High\""));
        // Baseline of channel requests before any quality is chosen, so the later counts are
        // relative to it.
        long before = channelRequests();

        // the quality already in use changes nothing
        host.tap("quality");
        // Picking High, which is already in use, must leave the channel request count unchanged.
        host.tap("High");
        assertTrue(host.screen(), host.screen().contains("#quality \"High\""));
        assertEquals(before, channelRequests());

        host.tap("quality");
        // Picking Low changes ChannelsManager's quality and triggers exactly one more channels
        // request.
        host.tap("Low");
        assertTrue(host.screen(), host.screen().contains("#quality \"Low\""));
        assertEquals(ChannelsManager.Quality.Low, ChannelsManager.getInstance().getQuality());
        assertEquals(before + 1, channelRequests());
    }

    @Test
    public void aVideoPlaysInTheFloatingPlayerWhichMinimisesAndExpands() {
        // The schedule lists the video entry tapped next.
        host.tap("on_air_schedule");
        host.tap("The Pier Band in the studio");
        String screen = host.screen();
        assertTrue(screen, screen.contains("#video_frame") && screen.contains("#player_stream_name \"The Pier Band in the studio\"")
                && screen.contains("#video_progress") && screen.contains("#play_button [pause]"));

        // Back minimises the player to its video frame over the Live tab and hides the stream
        // name.
        host.tap("back");
        assertTrue(host.screen(), host.screen().contains("#video_frame") && host.screen().contains("#tab_name \"Live\""));
        assertFalse(host.screen(), host.screen().contains("#player_stream_name"));

        // Tapping the minimised frame expands the player again.
        host.tap("video_frame");
        assertTrue(host.screen(), host.screen().contains("#player_stream_name \"The Pier Band in the studio\""));
    }

    @Test
    public void theNotificationsSwitchAndItsRowEachFollowOrUnfollowTheStation() {
        host.tap("Settings");
        // The switch follows station1's topic. The row then toggles the same state, and the switch
        // follows it.
        host.tap("notifications_switch");
        assertTrue(TopicsManager.getInstance().getTopicSubject("station1").getValue());
        assertTrue(((SwitchButton) host.find("notifications_switch")).isChecked());

        host.tap("notifications_row");
        assertFalse(TopicsManager.getInstance().getTopicSubject("station1").getValue());
        assertFalse(((SwitchButton) host.find("notifications_switch")).isChecked());
    }

    @Test
    public void aClosedScreensPlayerNoLongerFollowsTheAppComingBack() throws Exception {
        // Observer count while this test's screen is open.
        int observers = appVisibleObservers();
        // stop closes the first screen, and start reassigns host, so the After method stops the
        // second one. The count must then equal the one taken with a single screen open.
        host.stop();
        start();
        // the closed screen's player let go of the app's visibility
        assertEquals(observers, appVisibleObservers());
    }

    @Test
    public void inAShortWindowThePlayersSmallPosterSettlesInsteadOfLayingOutAgainAndAgain() {
        // A one-element array serves as the counter because a lambda can only capture effectively
        // final locals.
        int[] layouts = new int[1];
        ((View) host.getActivity().findViewById(R.id.station_poster_holder).getParent()).addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            // the looper would run such a loop for ever
            if (++layouts[0] > 100) {
                throw new AssertionError("the poster is laid out again and again");
            }
        });
        // the poster gets 100 px or less
        host.getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 400);
        // Starting playback shows the player's small poster in the 400 px tall window, where any
        // repeated relayout would trip the listener above.
        host.tap("on_air_play_icon");
        assertTrue(host.screen(), host.screen().contains("#station_poster"));
    }

    /**
     * Reads AppStateManager's private appVisibleSubject by reflection, then that subject's state:
     * an AtomicReference to an array whose length the test takes as the number of observers.
     */
    private static int appVisibleObservers() {
        Object subject = ReflectionHelpers.getField(AppStateManager.getInstance(), "appVisibleSubject");
        return ReflectionHelpers.<AtomicReference<Object[]>>getField(subject, "state").get().length;
    }

    private long channelRequests() {
        // The trailing space ends the path in the request line, so longer paths that begin the
        // same way are not counted.
        return host.getServer().getRequests().stream().filter(r -> r.startsWith("GET /v1/stations/station1/channels ")).count();
    }
}
