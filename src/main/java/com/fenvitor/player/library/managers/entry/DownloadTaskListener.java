package com.fenvitor.player.library.managers.entry;

import android.view.View;

/**
 * Receives the outcome of a DownloadManager transfer. Calls arrive on the download thread and are
 * keyed by the url that was requested; filename is the destination path.
 */
public interface DownloadTaskListener {

    void onDownloadSuccess(String url, String filename);

    void onDownloadFailed(String url, String filename, Exception exception);

    /**
     * @param progress percentage of the file received, 0 to 100
     */
    void onDownloadProgress(String url, String filename, int progress);

    void onDownloadCancel(String url, String filename);

    void setView(View view);
}
