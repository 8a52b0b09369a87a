package com.fenvitor.player.library.managers.station;

import android.os.Looper;

import com.fenvitor.player.library.host.AppHost;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The API's models as the managers read them from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StationApiTest {

    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void readsAStationAndOnePageOfAProgramWhoseEpisodesKnowTheirProgram() throws Exception {
        host = AppHost.start(new File("stubs/data"), Collections.<String, String>emptyMap());
        Station station = StationManager.getInstance().getNewStationObservable("station1").toBlocking().first();
        assertEquals("Riverside Radio", station.getName());

        AtomicReference<Channel> page = new AtomicReference<>();
        ChannelsManager.getInstance().subscribeToChannel("station1", "morning-show", 1, 2, page::set);
        for (int i = 0; i < 50 && page.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNotNull(page.get());
        assertEquals(2, page.get().getStreams().size());
        assertEquals("morning-3", page.get().getStreams().get(0).getId());
        for (Stream stream : page.get().getStreams()) {
            assertEquals("morning-show", stream.getChannel().getId());
        }
    }

    @Test
    public void anUnknownStationIsAnError() throws Exception {
        host = AppHost.start(new File("stubs/data"), Collections.<String, String>emptyMap());
        try {
            StationManager.getInstance().getNewStationObservable("no-such-station").toBlocking().first();
            fail("an unknown station was answered");
        } catch (RuntimeException expected) {
            // the server's 404, then no cached copy
        }
    }
}
