/*
 * Keeps a map from station id to phone number, which setPhone fills and getPhone reads under the
 * instance lock. A call packs the number, message, station id and stream id into a Bundle and
 * hands it to a CTLDialog, which Util.showDialog shows under the tag "ctl". The dialog works only
 * from that Bundle, so the framework can rebuild it from its saved arguments. On confirm it starts
 * the dialer and then passes the same ids and number to ProfileManager.notifyCTLCall.
 */
package com.fenvitor.player.library.managers.entry;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.HashMap;
import java.util.Map;

/**
 * Call-to-listen: each station's phone number, and the call itself, which the user confirms in a
 * dialog before the dialer opens with the number.
 */
public class CTLManager {
    private static final CTLManager instance = new CTLManager();
    private static final String KEY_NUMBER = "number";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_STATION_ID = "stationId";
    private static final String KEY_STREAM_ID = "streamId";
    /**
     * A second setPhone for a station replaces its number, and getPhone gives null for a station
     * never set.
     */
    private final Map<String, String> phones = new HashMap<>();

    public static CTLManager getInstance() {
        return instance;
    }

    public synchronized void setPhone(String stationId, String phone) {
        phones.put(stationId, phone);
    }

    public synchronized String getPhone(String stationId) {
        return phones.get(stationId);
    }

    /**
     * Calls the station's own number.
     */
    public void call(Context context, FragmentManager fragmentManager, Station station, Stream stream) {
        // The station must not be null, since its id is read here. A missing number stays null and
        // reaches the dialog as is.
        call(context, fragmentManager, station, getPhone(station.getId()),
                StringsManager.getInstance().getString(R.string.an_ctl_description), stream);
    }

    public void call(Context context, FragmentManager fragmentManager, Station station, String number, String message, Stream stream) {
        Bundle args = new Bundle();
        args.putString(KEY_NUMBER, number);
        args.putString(KEY_MESSAGE, message);
        // A null station or stream leaves its id null, so notifyCTLCall receives null for it.
        args.putString(KEY_STATION_ID, station != null ? station.getId() : null);
        args.putString(KEY_STREAM_ID, stream != null ? stream.getId() : null);
        CTLDialog dialog = new CTLDialog();
        dialog.setArguments(args);
        Util.showDialog(fragmentManager, dialog, "ctl");
    }

    /**
     * Asks before calling; on yes the dialer opens with the number and the API is told of the call.
     */
    public static class CTLDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();
            return new AlertDialog.Builder(getActivity())
                    .setTitle(StringsManager.getInstance().getString(R.string.an_call_to_listen))
                    .setMessage(args.getString(KEY_MESSAGE))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(StringsManager.getInstance().getString(R.string.an_call), (dialog, which) -> {
                        String number = args.getString(KEY_NUMBER);
                        // ACTION_DIAL only fills in the dialer, so the user still places the call.
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
                        // This runs when the user confirms in the dialog, whether or not the call
                        // is then made.
                        ProfileManager.getInstance().notifyCTLCall(args.getString(KEY_STATION_ID), args.getString(KEY_STREAM_ID), number);
                    })
                    .create();
        }
    }
}
