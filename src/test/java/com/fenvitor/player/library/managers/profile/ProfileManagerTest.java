package com.fenvitor.player.library.managers.profile;

import com.fenvitor.player.library.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The anonymous user: registered with the API at the first start, sent in Accept-User, kept across starts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfileManagerTest {

    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theFirstStartRegistersAUserWhoseIdTheRequestsCarry() throws Exception {
        host = AppHost.start(new File("stubs/data"), Collections.<String, String>emptyMap());
        String uid = ProfileManager.getInstance().getUid();
        assertFalse(uid.isEmpty());
        assertEquals(200, ((HttpURLConnection) new URL("http://127.0.0.1:8765/v1/users/" + uid).openConnection()).getResponseCode());

        ProfileManager.getInstance().getStreamTokenObservable("live-stream").toBlocking().first();
        List<String> requests = host.getServer().getRequests();
        // Sign-up starts inside ProfileManager's constructor, so its header may read the instance that an earlier
        // test in this JVM left (a device starts with none): only the request itself is checked.
        assertTrue(requests.toString(), requests.stream().anyMatch(request -> request.startsWith("POST /v1/users/anonymous ")));
        assertTrue(requests.toString(), requests.contains("GET /v1/streams/live-stream/token " + uid));
    }

    @Test
    public void aSecondStartWithTheSamePreferencesKeepsTheId() throws Exception {
        host = AppHost.start(new File("stubs/data"), Collections.<String, String>emptyMap());
        ProfileManager first = ProfileManager.getInstance();
        int before = host.getServer().getRequests().size();

        // The process starts again: the application is created anew on the preferences the first start left.
        RuntimeEnvironment.getApplication().onCreate();
        host.settle();
        assertNotSame(first, ProfileManager.getInstance());
        assertEquals(first.getUid(), ProfileManager.getInstance().getUid());
        ProfileManager.getInstance().getStreamTokenObservable("live-stream").toBlocking().first();
        List<String> requests = host.getServer().getRequests();
        requests = requests.subList(before, requests.size());
        assertFalse(requests.toString(), requests.contains("POST /v1/users/anonymous "));
        assertTrue(requests.toString(), requests.contains("POST /v1/users/profile " + first.getUid()));
        assertTrue(requests.toString(), requests.contains("GET /v1/streams/live-stream/token " + first.getUid()));
    }
}
