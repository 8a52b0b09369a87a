/*
 * Hands push messages to MyGcmListenerService as intent extras, built and started through
 * Robolectric against a running AppHost. Each test checks the notifications posted, read from the
 * shadow NotificationManager, and the extras of the SingleScreenActivity intent that tapping one
 * starts. The stream test then restarts the app with those extras to show they lead to playback of
 * that stream. push answers every notification posted so far in the test, so counts grow across
 * calls within one test.
 */
package com.fenvitor.player.library.managers.notifications;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.host.AppHost;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, as the GCM stand-in hands them to the running app's listener service. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyGcmListenerServiceTest {

    private AppHost host;

    @Before
    public void start() throws Exception {
        host = AppHost.start(new File("stubs/data"), Collections.<String, String>emptyMap());
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Starts the service with the message as the stand-in does, lets the app settle, answers the notifications posted. */
    private List<Notification> push(String... keyValues) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGcmListenerService.class);
        // A "from" extra is always added as the sender, next to the message's own keys.
        intent.putExtra("from", "sender");
        // Arguments come as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // at keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // create() and then startCommand(0, 1) run onCreate and onStartCommand, with flags 0 and
        // start id 1.
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
        // settle lets the work the message started finish before the notifications are read.
        host.settle();
        // Answers every notification posted since the app started, not only this push's.
        return shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The extras of the activity intent that tapping the notification starts. */
    private static Map<String, String> tapExtras(Notification notification) {
        // The intents saved in the content PendingIntent. The last one is taken as the activity
        // that the tap opens.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        Intent launch = intents[intents.length - 1];
        assertEquals(SingleScreenActivity.class.getName(), launch.getComponent().getClassName());
        Map<String, String> extras = new HashMap<>();
        Bundle bundle = launch.getExtras();
        for (String key : bundle.keySet()) {
            // getString answers null for an extra that is not a String, so only String extras come
            // through with a value.
            extras.put(key, bundle.getString(key));
        }
        return extras;
    }

    @Test
    public void aStreamNotificationOpensTheAppPlayingThatStream() throws Exception {
        // A "notification" push for station1's stream morning-3, with "push-1" as its notification
        // id.
        List<Notification> posted = push("type", "notification", "payload", "The market report is on",
                "uid", "station1", "resourceType", "stream", "resourceId", "morning-3", "id", "push-1");
        assertEquals(1, posted.size());
        Map<String, String> extras = tapExtras(posted.get(0));
        assertEquals("station1", extras.get(SingleScreenActivity.KEY_STATION_ID));
        assertEquals("morning-3", extras.get(SingleScreenActivity.KEY_STREAM_ID));
        assertEquals("push-1", extras.get(SingleScreenActivity.KEY_NOTIFICATION_ID));

        // A tap is imitated by restarting the app with the notification's extras.
        host.stop();
        host = AppHost.start(new File("stubs/data"), extras);
        // The start alone must reach STARTED on morning-3, with no tap in the app.
        EntryEvent playing = PlayerManager.getInstance().getLastEvent();
        assertEquals(EntryEvent.State.STARTED, playing.getState());
        assertEquals("morning-3", playing.getEntry().getId());
    }

    @Test
    public void aNewsPushShowsTheArticleNotification() throws Exception {
        // "post" carries the article as JSON, and its image points at a file the local server
        // serves.
        List<Notification> posted = push("type", "news", "sourceId", "riversideradio", "id", "push-2",
                "post", "{\"id\":\"n1\",\"title\":\"Summer concert lineup\",\"description\":\"Five bands on the pier\","
                        + "\"image\":\"http://localhost:8765/media/logo.png\"}");
        assertEquals(1, posted.size());
        // The custom RemoteViews is inflated so that the title view's text can be read.
        View shown = posted.get(0).contentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals("Summer concert lineup", ((TextView) shown.findViewById(R.id.article_title)).getText().toString());
        Map<String, String> extras = tapExtras(posted.get(0));
        assertEquals("n1", extras.get(SingleScreenActivity.KEY_ARTICLE_ID));
        assertEquals("riversideradio", extras.get(SingleScreenActivity.KEY_SOURCE_ID));
        assertEquals("push-2", extras.get(SingleScreenActivity.KEY_NOTIFICATION_ID));
    }

    @Test
    public void aNewsPushWithoutAnImageOrWithAMissingOneStillShowsTheArticle() throws Exception {
        // The first push has no image and the second has one the server lacks. The size is 2
        // because posted includes both.
        push("type", "news", "sourceId", "riversideradio", "id", "push-3", "post", "{\"id\":\"n2\",\"title\":\"No picture\"}");
        List<Notification> posted = push("type", "news", "sourceId", "riversideradio", "id", "push-4",
                "post", "{\"id\":\"n3\",\"title\":\"Lost picture\",\"image\":\"http://localhost:8765/media/missing.png\"}");
        assertEquals(2, posted.size());
    }

    @Test
    public void aPushWithoutAKnownTypeOrAMessagePostsNothing() throws Exception {
        // Four pushes: no type, an empty type, an unknown type, and a "notification" with no
        // payload. None of them may post anything.
        assertTrue(push("payload", "No type").isEmpty());
        assertTrue(push("type", "", "payload", "Empty type").isEmpty());
        assertTrue(push("type", "survey", "payload", "Unknown type").isEmpty());
        assertTrue(push("type", "notification", "uid", "station1").isEmpty());
    }
}
