/*
 * Loads station data, per-station layouts, schedule tables, news and social groups from the
 * stations API. Each request is cached per id as a replayed stream, started on first subscription
 * and removed from its cache on error so the next call retries. Station results fill a station
 * map, and ChannelsManager supplies the channel-to-station index through updateChannelToStation.
 * Layout responses are parsed into a UIObject tree and validated before delivery. initialize
 * creates ChannelsManager with the same context before this instance exists.
 */
package com.fenvitor.player.library.managers.station;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.ui.engine.JSONParser;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Schedule;
import com.fenvitor.playerlibrary.model.SocialGroup;
import com.fenvitor.playerlibrary.model.SocialNews;
import com.fenvitor.playerlibrary.model.Station;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Public interaction to the stations.
 *
 */
public class StationManager {
    private final static String TAG = StationManager.class.getSimpleName();

    /**
     * Null until initialize() and again after clean().
     */
    private static StationManager instance;
    private Map<String, Observable<Station>> stationObservables = Collections.synchronizedMap(new HashMap<>());
    private Map<String, Observable<Schedule>> scheduleObservables = new HashMap<>();
    private Map<String, Observable<List<ProgramSchedule>>> scheduleTableObservables = new HashMap<>();
    private Map<String, Observable<UIObject>> layoutObservables = Collections.synchronizedMap(new HashMap<>());
    private Map<String, Observable<List<SocialNews>>> newsObservables = new HashMap<>();
    private Map<String, Observable<List<SocialGroup>>> socialObservables = new HashMap<>();

    /**
     * Filled by ChannelsManager after each channel list; values can be null if the station was not
     * loaded yet.
     */
    private Map<String, Station> stationsByChannel = Collections.synchronizedMap(new HashMap<>());
    /**
     * Filled by station downloads and by setApplicationStations.
     */
    private Map<String, Station> stationsMap = Collections.synchronizedMap(new HashMap<>());

    private ANRetrofit<StationsApi> anRetrofit;
    /**
     * Sent with every layout request, together with the dev flag, both read from app resources.
     */
    private final long layoutVersion;
    private boolean devLayout = false;

    private StationManager(Context context) {
        ChannelsManager.initialize(context);
        anRetrofit = new ANRetrofit.Builder().baseUrl(context.getString(R.string.an_player_api)).setService(StationsApi.class).build();

        layoutVersion = context.getResources().getInteger(R.integer.an_cfg_layout_version);
        devLayout = context.getResources().getBoolean(R.bool.an_cfg_layout_dev);
    }

    public static void initialize(Context context) {
        instance = new StationManager(context);
    }

    public static StationManager getInstance() {
        return instance;
    }

    /**
     * Reuses the cached station stream; a new one is made only when none exists or the last one
     * failed.
     */
    public Observable<Station> getStationObservable(String stationId) {
        Observable<Station> stationObservable = stationObservables.get(stationId);
        if (stationObservable == null) {
            stationObservable = getNewStationObservable(stationId);
        }

        return stationObservable;
    }

    /**
     * Always makes a new request and replaces the cached stream. getStationObservable reuses it
     * until this is called again or it fails.
     */
    public Observable<Station> getNewStationObservable(String stationId) {
        // The request runs once, on first subscription; later subscribers get the replayed
        // station.
        Observable<Station> stationObservable = anRetrofit.getService().getStation(stationId, ProfileManager.getInstance().getCarrier())
                .doOnNext(new Action1<Station>() {
                    @Override
                    public void call(Station station) {
                        Log.d(TAG, "got station " + station.getId());
                        // Stores the station and registers its phone before any subscriber sees
                        // it, on a computation thread.
                        stationsMap.put(station.getId(), station);
                        CTLManager.getInstance().setPhone(station.getId(), station.getPhone());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .doOnError(throwable -> stationObservables.remove(stationId))
                .replay(1)
                .autoConnect();
        stationObservables.put(stationId, stationObservable);
        return stationObservable;
    }

    private Observable<List<ProgramSchedule>> getScheduleTableObservable(String id) {
        Observable<List<ProgramSchedule>> scheduleObservable = scheduleTableObservables.get(id);
        if (scheduleObservable == null) {
            // Both null arguments are passed as they are; the device's default time zone id is
            // sent with the request.
            scheduleObservable = anRetrofit.getService().getScheduleTable(
                    id,
                    null,
                    null,
                    TimeZone.getDefault().getID()
            ).doOnNext(schedule -> {
                Log.d(TAG, "got schedule table");
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(throwable -> scheduleTableObservables.remove(id))
                    .replay(1)
                    .autoConnect();
            scheduleTableObservables.put(id, scheduleObservable);
        }
        return scheduleObservable;
    }

    /**
     * Called by ChannelsManager. Maps each channel id to whatever stationsMap holds for the
     * station at that moment.
     */
    void updateChannelToStation(List<Channel> channels, String id) {
        for (Channel ch : channels) {
            stationsByChannel.put(ch.getId(), stationsMap.get(id));
        }
    }

    /**
     * Cached layout tree for the station; getNewLayout forces a refetch.
     */
    public Observable<UIObject> getLayout(String stationId) {
        Observable<UIObject> layoutObservable = layoutObservables.get(stationId);
        if (layoutObservable == null) {
            layoutObservable = getNewLayout(stationId);
        }

        return layoutObservable;
    }

    public Observable<UIObject> getNewLayout(final String id) {

        // Parsing and validation run on a computation thread.
        Observable<UIObject> layoutObservable = anRetrofit.getService().getStationView(id, layoutVersion, devLayout)
                .map(map -> {
                    try {
                        UIObject root = JSONParser.parseJSON(map);
                        validateUIObject(root);
                        return root;
                    } catch (Exception e) {
                        e.printStackTrace();
                        AnalyticsManager.getInstance().trackError(id, Event.NameEnum.LAYOUT, "Parse", e);
                        // Wrapping in a RuntimeException lets the lambda throw. The error reaches
                        // doOnError, which drops the cache, and subscribers then receive the
                        // error.
                        throw new RuntimeException(e);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .doOnError(throwable -> {
                    // remove the cache on error
                    layoutObservables.remove(id);
                })
                .replay(1)
                .autoConnect()

        ;
        layoutObservables.put(id, layoutObservable);
        return layoutObservable;
    }

    /**
     * Checks in order: params present, a typename attribute present, and a typename that
     * UIComponentFactory accepts. The first failing check decides the message.
     */
    private void validateUIObject(UIObject root) throws Exception {
        if (root.getParams() == null) {
            throw new Exception("null params for first view");
        }

        if (root.getAttributeStringValue("typename", null) == null) {
            throw new Exception("missing typename for first view");
        }

        if (! UIComponentFactory.isTypeNameValid(root.getAttributeStringValue("typename", null))) {
            throw new Exception("invalid typename for first view");
        }

    }

    Observable<List<SocialNews>> getNews(String stationId) {
        Observable<List<SocialNews>> socialObservable = newsObservables.get(stationId);
        if (socialObservable == null) {
            // doOnError comes before onErrorReturn: the cache entry is removed first, then
            // subscribers get an empty list. The next call requests again.
            socialObservable = anRetrofit.getService().getStationNews(stationId, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(throwable -> newsObservables.remove(stationId))
                    .onErrorReturn(throwable -> {
                        Log.e(TAG, "Error when retrieving news ", throwable);
                        return new LinkedList<>();
                    })
                    .replay(1)
                    .autoConnect();
            newsObservables.put(stationId, socialObservable);
        }
        return socialObservable;
    }

    public Subscription subscribeToNews(String stationId, Action1<List<SocialNews>> action1) {
        return getNews(stationId)
                .subscribe(action1, throwable -> throwable.printStackTrace());

    }

    Observable<List<SocialGroup>> getSocialItems(String stationId) {
        Log.d(TAG, "getSocialItems " + stationId);
        Observable<List<SocialGroup>> socialObservable = socialObservables.get(stationId);
        if (socialObservable == null) {
            // Here onErrorReturn sits after the shared replay. The cache is dropped once, and each
            // subscriber gets the error turned into an empty list.
            socialObservable = anRetrofit.getService().getSocialItems(stationId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(throwable -> socialObservables.remove(stationId))
                    .replay(1)
                    .autoConnect()
                    .doOnError(throwable -> Log.d(TAG, "error for Social", throwable))
                    .onErrorReturn(throwable -> {
                        Log.e(TAG, "Error when retrieving social groups ", throwable);
                        return new LinkedList<>();
                    });
            socialObservables.put(stationId, socialObservable);
        }
        return socialObservable;
    }

    public Subscription subscribeToSocialItems(String stationId, Action1<List<SocialGroup>> action1) {
        return getSocialItems(stationId)
                .subscribe(action1, throwable -> throwable.printStackTrace());

    }

    public Subscription subscribeToScheduleTable(String stationId, Action1<List<ProgramSchedule>> action1) {
        return getScheduleTableObservable(stationId)
                .subscribe(action1, throwable -> throwable.printStackTrace());

    }

    /**
     * Null until ChannelsManager has delivered a list containing this channel.
     */
    public Station getStationForChannel(String channelId) {
        return stationsByChannel.get(channelId);
    }

    public Station getStation(String idStation) {
        return stationsMap.get(idStation);
    }

    public void setApplicationStations(List<Station> stations) {
        for (Station s : stations) {
            // A station already in the map keeps its stored details, but the phone below is set
            // for every listed station.
            if (stationsMap.get(s.getId()) == null) {
                stationsMap.put(s.getId(), s);
            }
            CTLManager.getInstance().setPhone(s.getId(), s.getPhone());
        }
    }

    /**
     * Requests made after clean() would have no client.
     */
    private void cleanInternal() {
        anRetrofit = null;
    }

    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }


}
