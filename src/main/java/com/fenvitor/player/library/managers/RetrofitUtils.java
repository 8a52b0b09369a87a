/*
 * Built once by initialize from the application context, then read through getInstance by the HTTP
 * client setup. The cache and the User-Agent are fixed at construction, while the app id and the
 * connection state are read anew on each call.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.fenvitor.player.library.R;

import java.io.File;

import okhttp3.Cache;

/**
 * What the shared HTTP client needs from the device: its disk cache, the User-Agent, the app id
 * sent to the API and whether a network is connected.
 */
public class RetrofitUtils {
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the upper bound okhttp's Cache keeps the "http" folder
     * under.
     */
    private static final long CACHE_SIZE = 10 * 1024 * 1024;
    private static RetrofitUtils instance;
    private final Context context;
    private final Cache retrofitCache;
    private final String userAgent;

    private RetrofitUtils(Context context) {
        this.context = context.getApplicationContext();
        retrofitCache = new Cache(new File(this.context.getCacheDir(), "http"), CACHE_SIZE);
        // Stays empty when the package lookup fails, so the agent then has nothing between the
        // slash and the space.
        String version = "";
        try {
            version = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // e.g. "com.example.app/4.2.2 (Android 9; Pixel)"
        userAgent = this.context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static void initialize(Context context) {
        instance = new RetrofitUtils(context);
    }

    public static RetrofitUtils getInstance() {
        return instance;
    }

    public Cache getRetrofitCache() {
        return retrofitCache;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getAppId() {
        return context.getString(R.string.an_cfg_app_id);
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service and no active network both count as disconnected.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
