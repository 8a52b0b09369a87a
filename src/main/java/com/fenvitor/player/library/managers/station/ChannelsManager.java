/*
 * Fetches channel lists per station, and single channels by page, at a stream quality the user can
 * change and that persists across launches. A one-slot replay subject carries the current quality.
 * Every station pipeline re-requests its channels each time a quality is pushed into it, and keeps
 * a permanent subscriber so results keep flowing into shared maps. Pushes happen at start, on
 * setQuality, and through updateChannels. updateChannels defers the push until the app becomes
 * visible, unless something is playing. Each non-empty list is indexed by channel id and reported
 * to StationManager and RecordingsManager. initialize must be called before getInstance; clean()
 * drops the instance.
 */
package com.fenvitor.player.library.managers.station;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.playerlibrary.api.StationsApi;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

/**
 * Public interaction to the channels underlying the application
 * <p/>
 */
public class ChannelsManager {
    private final static String TAG = ChannelsManager.class.getSimpleName();

    /**
     * Key in the class-named preferences file; its value is a Quality constant name.
     */
    private static final String KEY_QUALITY = "quality";
    /**
     * Only requests starting at this offset are cached in channelsObservables.
     */
    private static final int FIRST_PAGE = 0;
    /**
     * Stays null until initialize(), and is set to null again by clean().
     */
    private static ChannelsManager instance;
    /**
     * One pipeline per station id; each is created once and kept alive by its own subscriber.
     */
    private Map<String, Observable<List<Channel>>> channelListObservables = new HashMap<>();
    /**
     * Cached first-page requests, keyed by channel id alone; cleared when the quality changes.
     */
    private Map<String, Observable<Channel>> channelsObservables = new HashMap<>();
    /**
     * Latest non-empty channel list per station id.
     */
    private Map<String, List<Channel>> channelsMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Flat index of every channel seen, by channel id; a later list with the same id overwrites
     * the entry.
     */
    private Map<String, Channel> channelMap = Collections.synchronizedMap(new HashMap<>());


    private SharedPreferences sharedPreferences;
    /**
     * Holds only the latest quality. A station pipeline created after a push replays it and
     * downloads at once.
     */
    private ReplaySubject<Quality> updateSubject;
    private Subscription subscription;

    private Quality quality;
    /**
     * Set when an update arrives while the app is hidden and nothing plays; consumed on the next
     * visible event.
     */
    private boolean updateRequested = false;
    private ANRetrofit<StationsApi> anRetrofit;
    /**
     * Lets the first update through even when the app is hidden; cleared by the first update or
     * the first stored list.
     */
    private boolean firstRequest = true;

    private ChannelsManager(Context context) {
        sharedPreferences = context.getSharedPreferences(ChannelsManager.class.getSimpleName(), Context.MODE_PRIVATE);
        // The stored name must match a constant; High is the default when nothing is saved.
        quality = Quality.valueOf(sharedPreferences.getString(KEY_QUALITY, Quality.High.name()));
        anRetrofit = new ANRetrofit.Builder().baseUrl(context.getString(R.string.an_player_api)).setService(StationsApi.class).build();
        updateSubject = ReplaySubject.createWithSize(1);
        subscription = AppStateManager.getInstance().getAppVisibleObservable()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isVisible) {
                        if (isVisible && updateRequested) {
                            // Cleared before emitting, so a second visible event does not repeat
                            // the update.
                            updateRequested = false;
                            Log.d(TAG, "do update on app visible");
                            updateSubject.onNext(quality);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        // Runs with firstRequest true, so the first quality is pushed right away if PlayerManager
        // exists.
        updateChannels();
    }

    /**
     * Each call replaces the instance with a new one and a new visibility subscription.
     */
    public static void initialize(Context context) {
        instance = new ChannelsManager(context);
    }

    public static ChannelsManager getInstance() {
        return instance;
    }

    /**
     * For first == 0, the same channel id returns the cached request. For first == 20, every call
     * makes a new request that is not stored. The request starts when someone subscribes, and its
     * result is shared.
     */
    private Observable<Channel> getChannelObservable(String stationId, String channelId, int first, int count) {
        Observable<Channel> channelObservable = null;
        if (first == FIRST_PAGE) {
            channelObservable = channelsObservables.get(channelId);
        }
        if (channelObservable == null) {
            channelObservable = anRetrofit.getService().getChannel(stationId, channelId, quality.name(),
                    ProfileManager.getInstance().getCarrier(), first, count)
                    .doOnNext(new Action1<Channel>() {
                        @Override
                        public void call(Channel channel) {
                            Log.d(TAG, "got channel ");
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(throwable -> channelsObservables.remove(channelId))
                    .replay(1)
                    .autoConnect();
            if (first == FIRST_PAGE) {
                channelsObservables.put(channelId, channelObservable);
            }
        }
        return channelObservable;
    }

    /**
     * The list arrives on the main thread. Each quality pushed into updateSubject triggers a new
     * request for this station.
     */
    public Observable<List<Channel>> getObservable(String stationId) {
        Observable<List<Channel>> channelListObservable = channelListObservables.get(stationId);
        if (channelListObservable == null) {
            channelListObservable = updateSubject
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(new Func1<Quality, Observable<List<Channel>>>() {
                        @Override
                        public Observable<List<Channel>> call(Quality quality) {
                            Log.d(TAG, "get channels from server for " + stationId);
                            return anRetrofit.getService().getChannels(stationId, quality.name(),
                                    ProfileManager.getInstance().getCarrier())
                                    .onErrorReturn(new Func1<Throwable, List<Channel>>() {
                                        @Override
                                        public List<Channel> call(Throwable throwable) {
                                            Log.e(TAG, "Error when retrieving channels for station: " + stationId, throwable);
                                            return new LinkedList<>();
                                        }
                                    });
                        }
                    })
                    .doOnNext(new Action1<List<Channel>>() {
                        @Override
                        public void call(List<Channel> channels) {
                            // Empty results are not stored, so the previously cached channels for
                            // the station remain.
                            if ((channels == null)||(channels.size()==0)) {
                                Log.d(TAG, "Channels are null or empty for " + stationId);
                            } else {
                                Log.d(TAG, "got "+channels.size()+" channels for "+stationId);
                                setupChannels(channels, stationId);
                            }
                        }
                    })
                    .replay(1)
                    .refCount()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            //we need at least  one subscriber to keep the observable alive
            channelListObservable.subscribe(new Action1<List<Channel>>() {
                        @Override
                        public void call(List<Channel> channels) {
                            //the very first request will trigger the data download
                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
            channelListObservables.put(stationId, channelListObservable);
        }
        return channelListObservable;
    }

    /**
     * Runs on an io thread for each non-empty list, replacing the station list and indexing every
     * channel.
     */
    private void setupChannels(List<Channel> channels, String stationId) {
        channelsMap.put(stationId, channels);
        for (Channel ch : channels) {
            channelMap.put(ch.getId(), ch);
        }
        RecordingsManager.getInstance().getRecordingsObservable(stationId);
        firstRequest = false;
        // Needs StationManager initialized; each channel is mapped to the station object
        // StationManager holds for this id.
        StationManager.getInstance().updateChannelToStation(channels, stationId);
    }


    public Subscription subscribeToChannels(String stationId, Action1<List<Channel>> action1) {
        return getObservable(stationId)
                .filter(new Func1<List<Channel>, Boolean>() {
                    @Override
                    public Boolean call(List<Channel> channels) {
                        // Callers never see the empty list that a failed request produces.
                        return (channels != null) && (channels.size() > 0);
                    }
                })
                .subscribe(action1, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                });
    }

    public Subscription subscribeToChannel(String stationId, String channelId,
                                           int first, int count,
                                           Action1<Channel> action1) {

        return getChannelObservable(stationId, channelId, first, count)
                .subscribe(action1, throwable -> throwable.printStackTrace());
    }


    /**
     * Pushes the current quality to every station pipeline, so each one refetches. Example: app
     * hidden, nothing playing, firstRequest false → only updateRequested is set, and the fetch
     * happens on the next visible event. Does nothing at all, not even deferring, while
     * PlayerManager has no instance.
     */
    public void updateChannels() {
        if (PlayerManager.getInstance() != null) {
            if (PlayerManager.getInstance().isPlaying() ||
                    AppStateManager.getInstance().isAppVisibile() ||
                    firstRequest) {
                firstRequest = false;
                updateSubject.onNext(quality);
            } else {
                // defer the update until the app becomes visible
                updateRequested = true;
            }
        }
    }

    /**
     * Only checks that this station has a pipeline; the update then refreshes all stations.
     */
    public void updateChannels(String id) {
        if (channelListObservables != null) {
            if (channelListObservables.get(id) != null) {
                updateChannels();
            }
        }
    }

    public void setQuality(Quality quality) {
        this.quality = quality;
        // apply() writes asynchronously; the field is already updated for the requests that
        // follow.
        sharedPreferences.edit().putString(KEY_QUALITY, quality.name()).apply();
        // Forces first-page channel requests to refetch at the new quality.
        channelsObservables.clear();
        updateChannels();
    }

    public Quality getQuality() {
        return quality;
    }

    public List<Channel> getChannels(String stationId) {
        return channelsMap.get(stationId);
    }

    /**
     * Example: channels A (first stream not live) and B (first stream live) → returns B's first
     * stream. Returns null when the station has no stored list or no match. Expects each channel
     * to have at least one stream.
     */
    public Stream getLiveStream(String stationId) {
        List<Channel> channels = getChannels(stationId);
        Stream live = null;
        if (channels != null) {
            for (Channel ch : channels) {
                Stream stream = ch.getStreams().get(0);
                if (stream.getLive()) {
                    live = stream;
                    break;
                }
            }
        }
        return live;
    }

    /**
     * Drops the visibility subscription and the Retrofit wrapper; any later request on this
     * instance would have no client.
     */
    public void cleanInternal() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        anRetrofit = null;
        instance = null;
    }

    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    /**
     * Return first stream in all channels with specified id.
     */
    public Stream getStream(String streamId) {
        // Searches every station's list; HashMap iteration order decides which station is checked
        // first.
        for (List<Channel> channels : channelsMap.values()) {
            for (Channel channel : channels) {
                for (Stream stream : channel.getStreams()) {
                    if (stream.getId().equals(streamId)) {
                        return stream;
                    }

                }
            }
        }
        return null;
    }


    public Channel getChannel(String channelId) {
        return channelMap.get(channelId);
    }

    /**
     * The constant names are sent to the server and saved in preferences, so renaming one changes
     * both.
     */
    public enum Quality {
        High,
        Med,
        Low
    }
}
