/*
 * Handles incoming push messages and turns them into shown notifications, stored notifications or
 * silent data refreshes, depending on the type field of the message bundle. onMessageReceived
 * dispatches by type. Notification-like messages become a Notification shown through
 * showNotification. News messages are parsed from JSON into a NewsPost and shown with custom
 * layouts by showArticleNotification. Resource updates go to whichever managers are initialized,
 * and chat messages add a parsed comment to ChatManager. Exceptions raised inside
 * onMessageReceived are caught and logged.
 */
package com.fenvitor.player.library.managers.notifications;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.chat.ChatManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.ads.UpdateAdStateBus;
import com.fenvitor.player.library.ui.engine.views.ads.UpdateAdStateEvent;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.model.ChatComment;
import com.fenvitor.playerlibrary.model.NewsPost;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.Date;

public class MyGcmListenerService extends GcmListenerService {
    private static final String TAG = MyGcmListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(final String from, final Bundle data) {
        try {

            Log.d(TAG , "onMessageReceived from=" + from + " data=" + data);
            // Android 8+ drops notifications posted to a channel that was never created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ((android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new android.app.NotificationChannel(getString(R.string.cfg_push_channel_info), getString(R.string.an_push_channel_name), android.app.NotificationManager.IMPORTANCE_DEFAULT));

            final ObjectMapper mapper = new ObjectMapper();
            // Unknown JSON properties are ignored, so extra fields in post or comment payloads do
            // not make readValue fail.
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);


            // Serialize only fields that are not null
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

            // A missing type becomes the empty string, which matches no branch, so the message is
            // ignored.
            String type = data.getString("type", "");
            // channelSubscription is matched ignoring case; the other two types must match
            // exactly.
            if (type.equals("notification") || type.equals("engagement") || type.equalsIgnoreCase("channelSubscription")) {

                Notification notification = new Notification();
                notification.setDate(new Date());
                notification.setMessage(data.getString("payload"));
                notification.setStationId(data.getString("uid"));
                // The current time in milliseconds serves as the local id; showNotification casts
                // it to int for the notify id and the PendingIntent request code.
                notification.setId(System.currentTimeMillis());
                notification.setRead(false);
                notification.setTopics(data.getString("topics"));
                notification.setResourceId(data.getString("resourceId"));
                notification.setResourceType(data.getString("resourceType"));
                notification.setuId(data.getString("id"));

                // A message with no payload text is dropped before it is stored or shown.
                if (notification.getMessage() == null || notification.getMessage().isEmpty())
                    return;

                // Only plain notifications are stored in NotificationManager, which is created
                // here if nothing has initialized it yet. Engagement and channel subscription
                // messages are only shown.
                if (type.equals("notification")) {
                    if (NotificationManager.getInstance() == null)
                        NotificationManager.initialize(getApplicationContext());

                    NotificationManager.getInstance().addNotification(notification);
                }

                showNotification(notification);
            } else if (data.getString("type", "").equals("news")) {
                Log.d(TAG, "news article");

                // The post field holds the article as JSON; if parsing fails, the catch below logs
                // it and nothing is shown.
                NewsPost newsPost = mapper.readValue(data.getString("post"), NewsPost.class);
                showArticleNotification(data.getString("sourceId"), newsPost, data.getString("id"));

            } else if (data.getString("type", "").equals("player-resource-update")) {
                String value = data.getString("resource", "");
                // Each case acts only when its manager has been initialized; any other resource
                // value is ignored.
                switch (value) {
                    case "ads":
                        if (AdsManager.getInstance() != null) {
                            String action = data.getString("action");
                            // The action string goes unchanged to listeners on UpdateAdStateBus.
                            UpdateAdStateBus.getInstance().post(new UpdateAdStateEvent(action));
                        }
                        break;
                    case "news":
                        if (PressManager.getInstance() != null) {
                            String sourceId = data.getString("sourceId", "");
                            // An empty or missing sourceId triggers no refresh.
                            if (!TextUtils.isEmpty(sourceId)) {
                                Log.d(TAG, "Received silent push notifications for sourceId=" + sourceId);

                                PressManager.getInstance().updateBySource(sourceId);
                            }

                        }
                        break;
                    case "channels":
                        if (ChannelsManager.getInstance() != null) {
                            String uid = data.getString("uid");
                            ChannelsManager.getInstance().updateChannels(uid);
                        }
                        break;
                    case "phones":
                        // Only when StationManager is initialized is the phone for this uid handed
                        // to CTLManager.
                        if (StationManager.getInstance() != null) {
                            String uid = data.getString("uid");
                            String phone = data.getString("phone");
                            CTLManager.getInstance().setPhone(uid, phone);
                        }
                        break;
                }


            } else if (data.getString("type", "").equals("chat")) {
                // Drops the first two and last two characters of the topics value to get the topic
                // id. A value shorter than four characters, or a missing one, throws and is logged
                // by the catch.
                String topicId = data.getString("topics").substring(2, data.getString("topics").length()-2);
                Log.d(TAG,"topicid="+topicId);
                Log.d(TAG,"comment="+data.getString("comment"));

                ChatManager.addChatComment(topicId, mapper.readValue(data.getString("comment"), ChatComment.class));

            }
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred when handling received message", e);
        }

    }

    private void showNotification(Notification notification) {
        Log.d(TAG, "showNotification " + notification);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);

        // The launch intent carries the station id, the notification id and at most one target: a
        // stream id, a channel id, or a URL found in the message.
        Intent launchIntent = new Intent(this, SingleScreenActivity.class);

        // Together, CLEAR_TOP and SINGLE_TOP make an existing SingleScreenActivity in the task
        // receive these extras instead of a new copy being started.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchIntent.putExtra(SingleScreenActivity.KEY_STATION_ID, notification.getStationId());

        launchIntent.putExtra(SingleScreenActivity.KEY_NOTIFICATION_ID, notification.getuId());
        // stream is matched exactly and channel ignoring case. Any other resource type falls back
        // to a URL taken from the message text, which is added only if one is found.
        if ("stream".equals(notification.getResourceType())) {
            launchIntent.putExtra(SingleScreenActivity.KEY_STREAM_ID, notification.getResourceId());
        } else if ("channel".equalsIgnoreCase(notification.getResourceType())) {
            launchIntent.putExtra(SingleScreenActivity.KEY_CHANNEL_ID, notification.getResourceId());
        } else {
            String url = StringUtil.getUrl(notification.getMessage());
            if (url != null)
                launchIntent.putExtra(SingleScreenActivity.KEY_URL, url);
        }

        // Adds any parents declared for SingleScreenActivity ahead of the launch intent, so Back
        // from the opened screen walks through them.
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addParentStack(SingleScreenActivity.class);
        taskStackBuilder.addNextIntent(launchIntent);

        // The cast to int keeps the low 32 bits of the millisecond id, and the same value is the
        // notify id below. FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent
        // with that request code.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent((int) notification.getId(), PendingIntent.FLAG_UPDATE_CURRENT);

        //The notification channel id comes from the values resource cfg_push_channel_info
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.cfg_push_channel_info))
                .setSmallIcon(getSmallIcon())
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getMessage()))
                .setContentText(notification.getMessage())
                .setAutoCancel(true);

        notificationBuilder.setContentIntent(pendingIntent);

        notificationManagerCompat.notify((int) notification.getId(), notificationBuilder.build());
    }

    /**
     * Shows a news article with custom collapsed and expanded layouts, and adds the article image
     * when it loads.
     */
    private void showArticleNotification(final String sourceId, final NewsPost newsPost, final String notificationId) {
        String titleText = newsPost.getTitle();
        String subTitleText = newsPost.getDescription();

        final RemoteViews smallRemoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.an_push_notification_article);
        final RemoteViews bigRemoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.an_push_notification_article_big);

        // Both layouts get the same title, description and app name.
        smallRemoteView.setTextViewText(R.id.article_title, titleText);
        smallRemoteView.setTextViewText(R.id.article_description, subTitleText);
        smallRemoteView.setTextViewText(R.id.app_name, getString(R.string.app_name));

        bigRemoteView.setTextViewText(R.id.article_title, titleText);
        bigRemoteView.setTextViewText(R.id.article_description, subTitleText);
        bigRemoteView.setTextViewText(R.id.app_name, getString(R.string.app_name));

        //The notification channel id comes from the values resource cfg_push_channel_info
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.cfg_push_channel_info))
                .setSmallIcon(getSmallIcon())
                .setCustomBigContentView(bigRemoteView)
                .setCustomContentView(smallRemoteView)
                .setAutoCancel(true);

        final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);

        Intent launchIntent = new Intent(this, SingleScreenActivity.class);

        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchIntent.putExtra(SingleScreenActivity.KEY_ARTICLE_ID, newsPost.getId());
        launchIntent.putExtra(SingleScreenActivity.KEY_SOURCE_ID, sourceId);
        launchIntent.putExtra(SingleScreenActivity.KEY_FIRST_VIEW, "notifications_list");
        launchIntent.putExtra(SingleScreenActivity.KEY_NOTIFICATION_ID, notificationId);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addParentStack(SingleScreenActivity.class);
        taskStackBuilder.addNextIntent(launchIntent);

        // The hash of the article id is both the request code and the notify id, so another push
        // for the same article replaces the earlier notification.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(newsPost.getId().hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        // The notification is built before the image load starts. The success callback sets the
        // bitmap on both RemoteViews and then posts this same Notification object.
        final android.app.Notification notification = notificationBuilder.build();

        Handler mainHandler = new Handler(Looper.getMainLooper());

        // The article image is loaded on the main thread before the notification is shown; an
        // article without an image, or whose image fails, is shown without one.
        mainHandler.post(() -> {
            GlideManager.getGlideAsBitmap(getApplicationContext(), newsPost.getImage())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            smallRemoteView.setImageViewBitmap(R.id.article_image, resource);
                            bigRemoteView.setImageViewBitmap(R.id.article_image, resource);

                            notificationManagerCompat.notify(newsPost.getId().hashCode(), notification);

                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            notificationManagerCompat.notify(newsPost.getId().hashCode(), notification);
                        }
                    });
        });

    }


    /**
     * Lollipop and later use the dedicated notification drawable; older versions use the launcher
     * icon.
     */
    private int getSmallIcon() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.p_u_notification : R.mipmap.ic_launcher;
    }
}
