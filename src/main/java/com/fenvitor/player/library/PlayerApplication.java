/*
 * Runs once per process in onCreate: first the synchronous managers are created on the main
 * thread, each given the application as context where it takes one, then one background job builds
 * the profile and finishes the API client setup. That job is wrapped in a cached observable kept
 * in a static field. The work therefore runs once, and every screen subscribing through
 * getReadyObservable gets the same result, or the same error, whether it subscribes before or
 * after the job ends.
 */
package com.fenvitor.player.library;

import android.app.Application;

import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.ArtWorkManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.PressManager;
import com.fenvitor.player.library.managers.ReferrerManager;
import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.news.facebook.FacebookManager;
import com.fenvitor.player.library.managers.notifications.NotificationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.managers.station.StationScheduleManager;
import com.fenvitor.player.library.managers.topics.TopicsManager;
import com.fenvitor.player.library.ui.engine.Util;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Starts the managers when the process starts, in the order they need each other. The profile
 * (which blocks on the advertising id) and the API warm-up run off the main thread; screens wait
 * for them through getReadyObservable().
 */
public class PlayerApplication extends Application {

    /**
     * Null until onCreate has run; afterwards it holds the cached background job, so its callable
     * runs at most once.
     */
    private static Observable<Boolean> readyObservable;

    @Override
    public void onCreate() {
        super.onCreate();
        Util.setContext(this);
        StringsManager.initialize(this);
        RetrofitUtils.initialize(this);
        LocalizationManager.initialize(this);
        ANRetrofit.init(this);
        AppStateManager.initialize(this);
        GlideManager.initialize(this);
        AnalyticsManager.initialize(this);
        ReferrerManager.initialize(this);
        PressManager.initialize();
        ShareManager.initialize(this);
        PlayerManager.initialize();
        StationManager.initialize(this);
        StationScheduleManager.initialize();
        ApplicationManager.initialize(this);
        RecordingsManager.initialize(this);
        FacebookManager.initialize(this);
        ArtWorkManager.initialize(this);
        AdsManager.initialize(this);
        TopicsManager.initialize(this);
        NotificationManager.initialize(this);

        // The three calls run in this order on an io thread; if any of them throws, fromCallable
        // turns it into an error and true is never emitted.
        readyObservable = Observable.fromCallable(() -> {
            ProfileManager.initialize(this);
            ANRetrofit.initObjectMapper();
            ANRetrofit.headInit(this);
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).cache();
        // Subscribing here starts the job at start-up instead of on the first screen's
        // subscription; errors are only printed here, and cache replays them to later subscribers.
        readyObservable.subscribe(ready -> { }, Throwable::printStackTrace);
    }

    /**
     * Emits once, on the main thread, when every manager is ready.
     */
    public static Observable<Boolean> getReadyObservable() {
        // Null if called before onCreate; late subscribers get the cached value without rerunning
        // the job.
        return readyObservable;
    }
}
