package com.fenvitor.player.library.managers.notifications;

import android.content.Context;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.playerlibrary.model.NotificationByStation;
import com.fenvitor.playerlibrary.model.Station;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * The in-app notifications (push messages received) and, per station of the app, whether its
 * notifications are on: a station's notifications are on while its id is a followed topic.
 */
public class NotificationManager {

    private static NotificationManager instance;
    private final List<Notification> notifications = new ArrayList<>();

    private NotificationManager(Context context) {
    }

    public static void initialize(Context context) {
        instance = new NotificationManager(context);
    }

    public static NotificationManager getInstance() {
        return instance;
    }

    public synchronized void addNotification(Notification notification) {
        notifications.add(notification);
    }

    /**
     * Sends the app's stations with their notification state now and after each topic change.
     */
    public Subscription subscribeToNotificationsStatus(Action1<List<NotificationByStation>> action) {
        return TopicsManager.getInstance().getSubscribedTopics()
                .map(topics -> {
                    List<NotificationByStation> statuses = new ArrayList<>();
                    List<Station> stations = ApplicationManager.getInstance().getApplication().getStations();
                    if (stations != null) {
                        for (Station station : stations) {
                            NotificationByStation status = new NotificationByStation();
                            status.setStationId(station.getId());
                            status.setEnabled(topics.contains(station.getId()));
                            statuses.add(status);
                        }
                    }
                    return statuses;
                })
                .subscribe(action, Throwable::printStackTrace);
    }
}
