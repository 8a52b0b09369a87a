package com.fenvitor.player.library.ui.engine.views.player;

import android.graphics.Color;
import android.widget.TextView;

import com.fenvitor.player.library.host.AppHost;
import com.fenvitor.player.library.ui.engine.views.station.TabsViewTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The player's text colour: the one set in its params, else with smart_colors the shown image's. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlayerViewColorUtilTest {

    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    /** Plays the live stream with a player of these params and answers its stream name's colour. */
    private int streamNameColourWithPlayer(String params) throws Exception {
        host = AppHost.start(AppHost.dataWithLayout(TabsViewTest.LAYOUT.replace("\"player_view\",\"params\":{}",
                "\"player_view\",\"params\":" + params)), Collections.<String, String>emptyMap());
        host.tap("on_air_play_icon");
        return ((TextView) host.find("player_stream_name")).getCurrentTextColor();
    }

    @Test
    public void theSetPlayerTextColourStaysOnceTheLogoHasLoaded() throws Exception {
        assertEquals(Color.GREEN, streamNameColourWithPlayer("{\"player_text_color\":\"#00FF00\"}"));
    }

    @Test
    public void smartColoursTakeTheShownImagesColour() throws Exception {
        // the program's image is one solid colour, none of them white
        assertNotEquals(Color.WHITE, streamNameColourWithPlayer("{\"smart_colors\":true}"));
    }
}
