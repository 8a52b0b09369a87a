/*
 * Starts the app on LAYOUT and checks three things: switching tabs, a programs screen opened
 * inside the Live tab, and the player expanding and shrinking over the tabs. Back is expected to
 * close an inner screen or the expanded player while the activity keeps running.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import com.fenvitor.player.library.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The station screen: its tabs, a screen opened inside a tab, and the floating player over them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TabsViewTest {

    /** A poster tab (its schedule opens the programs), a settings tab holding settings_player, and the player. */
    public static final String LAYOUT = "{\"typename\":\"tabs_view\",\"params\":{\"station_id\":\"station1\","
            + "\"player\":{\"typename\":\"player_view\",\"params\":{}},\"tabs\":["
            + "{\"typename\":\"poster\",\"params\":{\"tab_name\":\"Live\",\"show_on_air_now\":true,\"show_name\":true,"
            + "\"target\":{\"typename\":\"programs_list\",\"params\":{}}}},"
            + "{\"typename\":\"settings_list\",\"params\":{\"tab_name\":\"Settings\"}}]}}";

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = AppHost.start(AppHost.dataWithLayout(LAYOUT), Collections.<String, String>emptyMap());
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Searches the whole screen dump, so a match may come from any visible part, tab or player.
     */
    private boolean shows(String what) {
        return host.screen().contains(what);
    }

    @Test
    public void theTabNamesShowAndATapOnATabShowsItsContent() {
        // The newline straight after the quoted Settings name means nothing follows it, not even "
        // (selected)". So Settings starts unselected and Live selected.
        assertTrue(host.screen(), shows("#tab_name \"Live\" (selected)") && shows("#tab_name \"Settings\"\n"));
        assertTrue(host.screen(), shows("#on_air_title"));

        host.tap("Settings");
        // quality_header belongs to the settings content, so finding it shows the Settings tab's
        // content replaced the poster.
        assertTrue(host.screen(), shows("#tab_name \"Settings\" (selected)") && shows("#quality_header"));
        assertFalse(host.screen(), shows("#on_air_title"));
    }

    @Test
    public void aScreenOpenedInATabStaysInItAndBackClosesIt() {
        // The poster's schedule opens its target, the programs list. Live stays the selected tab,
        // so the list opened inside that tab.
        host.tap("on_air_schedule");
        assertTrue(host.screen(), shows("The Morning Show") && shows("#tab_name \"Live\" (selected)"));
        assertFalse(host.screen(), shows("#on_air_title"));

        host.tap("back");
        assertTrue(host.screen(), shows("#on_air_title"));
        assertFalse(host.screen(), shows("The Morning Show"));
        // isFinishing is false, so back closed the inner screen and left the activity open.
        assertFalse(host.getActivity().isFinishing());
    }

    @Test
    public void playingTheLiveStreamShowsTheFloatingPlayerPlayingIt() {
        // Before anything plays, no player stream name is on screen.
        assertFalse(host.screen(), shows("#player_stream_name"));
        host.tap("on_air_play_icon");
        assertTrue(host.screen(), shows("#player_stream_name \"Riverside Live\"") && shows("#play_button [pause]"));
    }

    @Test
    public void aTapExpandsThePlayerAndBackMinimisesIt() {
        host.tap("on_air_play_icon");
        // Back after starting playback hides the expanded player, while the poster and tab
        // indicator stay visible.
        host.tap("back");
        assertFalse(host.screen(), shows("#player_stream_name"));
        assertTrue(host.screen(), shows("#station_poster") && shows("#tabs_indicator"));

        // Tapping the poster here brings the expanded player back.
        host.tap("station_poster");
        assertTrue(host.screen(), shows("#player_stream_name \"Riverside Live\""));

        host.tap("back");
        assertFalse(host.screen(), shows("#player_stream_name"));
        assertTrue(host.screen(), shows("#station_poster"));
        assertFalse(host.getActivity().isFinishing());
    }

    @Test
    public void aTapOnATabBesideTheMinimisedPlayerOpensTheTab() {
        host.tap("on_air_play_icon");
        host.tap("back");
        // The tab row must still take taps while the player is minimised. Settings opens and the
        // player stays collapsed.
        host.tap("Settings");
        assertTrue(host.screen(), shows("#tab_name \"Settings\" (selected)") && shows("#quality_header"));
        assertFalse(host.screen(), shows("#player_stream_name"));
    }
}
