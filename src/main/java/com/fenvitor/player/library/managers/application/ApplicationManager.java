package com.fenvitor.player.library.managers.application;

import android.content.Context;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.RetrofitUtils;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.playerlibrary.model.Application;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The app's configuration from the API. It is loaded once, on the first subscription, and its
 * stations are handed to StationManager. Needs RetrofitUtils, ANRetrofit.init and StationManager.
 */
public class ApplicationManager {
    private static ApplicationManager instance;
    private static String lastStationId;
    private final String appId;
    private final Observable<Application> applicationObservable;
    private Application application;

    private ApplicationManager(Context context) {
        appId = RetrofitUtils.getInstance().getAppId();
        ApplicationService service = new ANRetrofit.Builder<ApplicationService>().baseUrl(context.getString(R.string.an_player_api))
                .setService(ApplicationService.class).build().getService();
        applicationObservable = service.getApplication(appId)
                .doOnNext(app -> {
                    application = app;
                    if (app.getStations() != null) {
                        StationManager.getInstance().setApplicationStations(app.getStations());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .replay(1)
                .autoConnect();
    }

    public static void initialize(Context context) {
        instance = new ApplicationManager(context);
    }

    public static ApplicationManager getInstance() {
        return instance;
    }

    /**
     * The configuration arrives on the main thread; late subscribers get the loaded one.
     */
    public Subscription subscribeToApplication(Action1<Application> onNext, Action1<Throwable> onError) {
        return applicationObservable.subscribe(onNext, onError);
    }

    /**
     * Null until the configuration has loaded.
     */
    public Application getApplication() {
        return application;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * 0 (no ad events tracked) until the configuration says otherwise.
     */
    public int getAppLogLevel() {
        return application != null && application.getLogLevel() != null ? application.getLogLevel() : 0;
    }

    public boolean isPixalateEnabled() {
        return application != null && BooleanUtil.getBooleanValue(application.getPixalateEnabled());
    }

    public String getAerServAppId() {
        return application != null ? application.getAerServAppId() : null;
    }

    public boolean isGdprCountry() {
        return application != null && BooleanUtil.getBooleanValue(application.getGdprCountry());
    }

    /**
     * The station the app shows: the one last set, else the app's first station (null before the
     * configuration has loaded).
     */
    public static String getLastStationId() {
        if (lastStationId == null && instance != null && instance.application != null
                && instance.application.getStations() != null && !instance.application.getStations().isEmpty()) {
            return instance.application.getStations().get(0).getId();
        }
        return lastStationId;
    }

    public static void setLastStationId(String stationId) {
        lastStationId = stationId;
    }
}
