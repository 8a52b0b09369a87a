/*
 * Shows a single-choice list of the three qualities with the current one checked. Choosing a
 * different quality stores it in ChannelsManager and then calls the listener, while choosing the
 * current one only closes the dialog.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;

/**
 * Lets the user choose the stream quality. The choice is stored in ChannelsManager, which asks
 * for the channels again with it; then the listener is told.
 */
public class QualityDialog extends DialogFragment {

    /**
     * Index i here must match the label at index i in names, since the tapped position picks from
     * both.
     */
    private static final ChannelsManager.Quality[] QUALITIES = {ChannelsManager.Quality.High, ChannelsManager.Quality.Med, ChannelsManager.Quality.Low};
    private QualitySelectedListener listener;

    public void setListener(QualitySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringsManager strings = StringsManager.getInstance();
        String[] names = {strings.getString(R.string.an_high), strings.getString(R.string.an_medium), strings.getString(R.string.an_low)};
        // indexOf gives -1 for a quality not in the array, and a checked item of -1 leaves no row
        // selected.
        int checked = java.util.Arrays.asList(QUALITIES).indexOf(ChannelsManager.getInstance().getQuality());
        return new AlertDialog.Builder(getActivity())
                .setTitle(strings.getString(R.string.an_stream_quality))
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    if (QUALITIES[which] != ChannelsManager.getInstance().getQuality()) {
                        ChannelsManager.getInstance().setQuality(QUALITIES[which]);
                        // The listener is optional; without one the quality is still stored.
                        if (listener != null) {
                            listener.onQualitySelected();
                        }
                    }
                    dialog.dismiss();
                })
                .create();
    }

    public interface QualitySelectedListener {
        void onQualitySelected();
    }
}
