package com.fenvitor.player.library.managers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Tells whether the app is on screen: it is visible while at least one of its activities is started.
 */
public class AppStateManager implements Application.ActivityLifecycleCallbacks {
    private static AppStateManager instance;
    private final PublishSubject<Boolean> appVisibleSubject = PublishSubject.create();
    private int startedActivities = 0;

    public static void initialize(Application application) {
        instance = new AppStateManager();
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static AppStateManager getInstance() {
        return instance;
    }

    public boolean isAppVisibile() {
        return startedActivities > 0;
    }

    /**
     * Emits true when the app comes on screen and false when its last activity stops.
     */
    public Observable<Boolean> getAppVisibleObservable() {
        return appVisibleSubject;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            appVisibleSubject.onNext(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) {
            appVisibleSubject.onNext(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
