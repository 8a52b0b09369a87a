package com.fenvitor.player.library.managers.entry;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads urls to files, one background thread per url. The data is written to a ".part" file
 * that is renamed to the destination only once complete, so a failed or cancelled transfer never
 * leaves a file that looks downloaded.
 */
public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();

    /**
     * Progress is reported at most this often, so a fast transfer does not flood the listener.
     */
    private static final long PROGRESS_INTERVAL_MS = 250;

    private static final DownloadManager instance = new DownloadManager();

    /**
     * Running transfers by url; a url is removed when its transfer ends.
     */
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Starts the transfer unless the url is already being downloaded.
     */
    public void downloadUrlToFileAsync(String url, String destPath, DownloadTaskListener listener) {
        if (tasks.containsKey(url)) {
            return;
        }
        DownloadTask task = new DownloadTask(url, destPath, listener);
        tasks.put(url, task);
        task.start();
    }

    /**
     * The transfer stops at its next read and reports onDownloadCancel.
     */
    public void cancelDownload(String url) {
        DownloadTask task = tasks.get(url);
        if (task != null) {
            task.cancelled = true;
        }
    }

    private class DownloadTask extends Thread {
        private final String url;
        private final String destPath;
        private final DownloadTaskListener listener;
        private volatile boolean cancelled;

        DownloadTask(String url, String destPath, DownloadTaskListener listener) {
            this.url = url;
            this.destPath = destPath;
            this.listener = listener;
        }

        @Override
        public void run() {
            File dest = new File(destPath);
            File part = new File(destPath + ".part");
            HttpURLConnection connection = null;
            try {
                dest.getParentFile().mkdirs();
                connection = (HttpURLConnection) new URL(url).openConnection();
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                long length = connection.getContentLength();
                long received = 0;
                long lastReport = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    int read;
                    while (!cancelled && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        received += read;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                            lastReport = now;
                            listener.onDownloadProgress(url, destPath, length > 0 ? (int) (received * 100 / length) : 0);
                        }
                    }
                }
                if (cancelled) {
                    part.delete();
                    tasks.remove(url);
                    listener.onDownloadCancel(url, destPath);
                    return;
                }
                if (!part.renameTo(dest)) {
                    throw new IOException("Could not move download to " + destPath);
                }
                tasks.remove(url);
                listener.onDownloadSuccess(url, destPath);
            } catch (Exception e) {
                Log.e(TAG, "download failed: " + url, e);
                part.delete();
                tasks.remove(url);
                listener.onDownloadFailed(url, destPath, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
