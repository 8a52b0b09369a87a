/*
 * Lists one switch row per station status that NotificationManager delivers. Each row is named
 * after the StationManager station, or after its raw id when that station is unknown. The
 * subscription starts in generateView, and every delivery wipes and rebuilds the list, so a change
 * redraws all rows rather than one. A tap on the switch or on the row calls toggle, which only
 * asks TopicsManager to change the subscription and does not set the switch itself.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.model.NotificationByStation;
import com.fenvitor.playerlibrary.model.Station;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

import rx.Subscription;

/**
 * Per-station notification switches, opened from the player settings when the app has several
 * stations. A switch follows or unfollows the station's topic; the rows are rebuilt from each
 * status NotificationManager sends.
 */
public class NotificationsSettingsView extends UIComponent {

    public static final String TYPENAME = "settings_notifications";

    /**
     * Set in generateView before the status subscription starts, since showStations writes into
     * it.
     */
    private ViewGroup list;
    private Subscription statusSubscription;

    public NotificationsSettingsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_settings_notifications, null);
        ((TextView) view.findViewById(R.id.title)).setText(StringsManager.getInstance().getString(R.string.an_notifications));
        list = view.findViewById(R.id.list);
        // Keeps this component subscribed to the statuses until clean releases it.
        statusSubscription = NotificationManager.getInstance().subscribeToNotificationsStatus(this::showStations);
        return view;
    }

    private void showStations(List<NotificationByStation> statuses) {
        // Removing the old rows first means a delivery of two statuses after one of three leaves
        // exactly two rows.
        list.removeAllViews();
        for (NotificationByStation status : statuses) {
            final String stationId = status.getStationId();
            View row = getLayoutInflater().inflate(R.layout.an_settings_notification_row, list, false);
            Station station = StationManager.getInstance().getStation(stationId);
            ((TextView) row.findViewById(R.id.station_name)).setText(station != null ? station.getName() : stationId);
            SwitchButton stationSwitch = row.findViewById(R.id.station_switch);
            stationSwitch.setChecked(status.getEnabled());
            // Both the switch and the whole row toggle, so a tap anywhere on the row works.
            stationSwitch.setOnClickListener(v -> toggle(stationId));
            row.setOnClickListener(v -> toggle(stationId));
            list.addView(row);
        }
    }

    /**
     * Toggles against the topic's current value, as the player settings row does.
     */
    private void toggle(String stationId) {
        // The direction comes from the topic subject's current value, not from the switch: a true
        // value unsubscribes and a false one subscribes.
        if (TopicsManager.getInstance().getTopicSubject(stationId).getValue()) {
            TopicsManager.getInstance().unsubscribe(stationId, null);
        } else {
            TopicsManager.getInstance().subscribe(stationId, null);
        }
    }

    @Override
    public void clean() {
        // Unsubscribed before super.clean, so no status delivery rebuilds the list while the
        // component is torn down.
        if (statusSubscription != null) {
            statusSubscription.unsubscribe();
            statusSubscription = null;
        }
        super.clean();
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
