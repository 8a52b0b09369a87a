/*
 * Starts the app on a master_detail layout, with a programs list as master and a player, and
 * checks the player's collapsed bar. After the full player opens and closes, the bar still shows
 * the playing stream. The stream info in the bar sits further right while a video plays and
 * returns to its first position for an audio stream.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import com.fenvitor.player.library.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A programs list with the player in a sliding panel below it, collapsed to its bar. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MasterDetailViewGroupTest {

    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Both name fields must read Riverside Live and the mini button must be in its pause state.
     * home_label must be absent.
     */
    private void assertTheBarShowsTheStream() {
        String screen = host.screen();
        assertTrue(screen, screen.contains("#stream_name \"Riverside Live\"") && screen.contains("#channel_name \"Riverside Live\"")
                && screen.contains("#mini_button_play [pause]"));
        assertFalse(screen, screen.contains("#home_label"));
    }

    private void start() throws Exception {
        host = AppHost.start(AppHost.dataWithLayout("{\"typename\":\"master_detail\",\"params\":{\"station_id\":\"station1\","
                + "\"master\":{\"typename\":\"programs_list\",\"params\":{}},\"player\":{\"typename\":\"player_view\",\"params\":{}}}}"),
                Collections.<String, String>emptyMap());
    }

    /**
     * getLocationOnScreen fills the array with x then y. Only x is returned, to compare where the
     * stream info sits before and after each tap.
     */
    private int namesX() {
        int[] at = new int[2];
        host.find("stream_info_view").getLocationOnScreen(at);
        return at[0];
    }

    @Test
    public void theCollapsedBarShowsTheStreamBeforeAndAfterThePanelOpens() throws Exception {
        start();
        host.tap("Riverside Live");
        assertTheBarShowsTheStream();

        // Tapping the stream name in the bar opens the full player, which shows its own
        // player_stream_name.
        host.tap("stream_name");
        assertTrue(host.screen(), host.screen().contains("#player_stream_name \"Riverside Live\""));

        host.tap("back");
        assertTheBarShowsTheStream();
    }

    @Test
    public void afterAVideoTheCollapsedBarPutsAnAudioStreamsNamesBackBesideThePoster() throws Exception {
        start();
        int audioX = namesX();
        // Choosing the video moves the stream info right of where it was at start.
        host.tap("The Pier Band in the studio");
        assertTrue(namesX() > audioX);

        host.tap("Riverside Live");
        assertTheBarShowsTheStream();
        // Back on the audio stream, the stream info must be at exactly its starting x.
        assertEquals(audioX, namesX());
    }
}
