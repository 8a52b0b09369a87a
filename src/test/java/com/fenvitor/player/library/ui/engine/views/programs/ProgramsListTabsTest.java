/*
 * Tests a programs_list tab with show_channel_as_tab on, show_single_entry_tab off and a separator
 * colour. Each test runs on a fresh host started from LAYOUT.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.drawable.ColorDrawable;

import com.fenvitor.player.library.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The programs tab with each program of several episodes as a tab of its own and a separator colour. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProgramsListTabsTest {

    private static final String LAYOUT = "{\"typename\":\"tabs_view\",\"params\":{\"station_id\":\"station1\","
            + "\"player\":{\"typename\":\"player_view\",\"params\":{}},\"tabs\":[{\"typename\":\"programs_list\","
            + "\"params\":{\"tab_name\":\"Programs\",\"show_channel_as_tab\":true,\"show_single_entry_tab\":false,"
            + "\"separator_color\":\"#00C853\"}}]}}";

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = AppHost.start(AppHost.dataWithLayout(LAYOUT), Collections.<String, String>emptyMap());
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theRowsAreSeparatedInTheSeparatorColour() {
        // "#00C853" has no alpha, so it becomes the opaque 0xFF00C853 that the divider's
        // ColorDrawable holds.
        assertEquals(0xFF00C853, ((ColorDrawable) host.find("divider").getBackground()).getColor());
    }

    @Test
    public void anEpisodeDownloadedInItsProgramsTabIsListedUnderDownloads() {
        // The program opens as a tab of its own. Downloading its episode there must also list it
        // in the Downloads tab.
        host.tap("The Morning Show");
        host.tap("download");
        host.tap("Downloads");
        assertTrue(host.screen(), host.screen().contains("\"Harbour traffic and tides\""));
    }
}
