/*
 * Tests a channel's page opened directly. The host starts on stubs/data with KEY_CHANNEL_ID set to
 * live, as SingleScreenActivity is launched for one channel. The test checks that the page lists
 * the live stream and that its play button starts it through PlayerManager.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.player.library.host.AppHost;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A channel's page opened as a channel push's tap opens it (SingleScreenActivity with KEY_CHANNEL_ID). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProgramChannelViewTest {

    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theLiveChannelsPageShowsItsStreamAndPlaysIt() throws Exception {
        // No layout is written; the activity extra alone selects the live channel's page.
        host = AppHost.start(new File("stubs/data"), Collections.singletonMap(SingleScreenActivity.KEY_CHANNEL_ID, "live"));
        // (?s) lets .* cross lines, so the regex checks the channel name, the play button and the
        // stream's name appear in that order.
        assertTrue(host.screen(), host.screen().matches("(?s).*#channel_name \"Riverside Live\".*#play_btn.*#item_name \"Riverside Live\".*"));

        host.tap("play_btn");
        assertEquals(EntryEvent.State.STARTED, PlayerManager.getInstance().getLastEvent().getState());
        // The started entry is the live channel's stream, live-stream.
        assertEquals("live-stream", PlayerManager.getInstance().getLastEvent().getEntry().getId());
        assertTrue(host.screen(), host.screen().contains("#play_animation"));
    }
}
