/*
 * Builds a confirmation dialog whose positive button calls removeDownloadedStream on the indicator
 * given through setDownloadIndicator. The negative button has no listener, so it only closes the
 * dialog. setDownloadIndicator must be called before the dialog is shown for the delete to take
 * effect.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

/**
 * Asks before a downloaded stream is deleted; confirming removes it through its indicator.
 */
public class DownloadDialog extends DialogFragment {

    /**
     * Held only in this field, not in the fragment's arguments or saved state.
     */
    private DownloadIndicator downloadIndicator;

    public void setDownloadIndicator(DownloadIndicator downloadIndicator) {
        this.downloadIndicator = downloadIndicator;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Either button also dismisses the dialog, as AlertDialog does by default.
        return new AlertDialog.Builder(getActivity())
                .setMessage(StringsManager.getInstance().getString(R.string.an_delete_download_message))
                .setPositiveButton(StringsManager.getInstance().getString(R.string.an_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Null when the dialog was restored without its indicator.
                        if (downloadIndicator != null) {
                            downloadIndicator.removeDownloadedStream();
                        }
                    }
                })
                .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), null)
                .create();
    }
}
