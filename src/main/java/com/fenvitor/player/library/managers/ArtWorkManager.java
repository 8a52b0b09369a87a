/*
 * Holds one UtilsApi client built against the player API base URL and shares artwork-info streams
 * between callers. initialize must run before getInstance returns anything but null, and
 * ANRetrofit.init must run before initialize because building the client reads the shared
 * OkHttpClient. getArtWorkInfo reuses one polling stream per artwork string by keeping it in a
 * synchronized map.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;

import com.fenvitor.player.library.R;
import com.fenvitor.playerlibrary.api.UtilsApi;
import com.fenvitor.playerlibrary.model.ArtWorkInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ArtWorkManager {
    private static final String TAG = ArtWorkManager.class.getSimpleName();

    private static ArtWorkManager instance;
    private ANRetrofit<UtilsApi> anRetrofit;
    /**
     * Entries are removed only when a stream errors, so a stream that completed stays in the map
     * and replays its last value to new subscribers.
     */
    private Map<String, Observable<ArtWorkInfo>> artWorkInfoObservables = Collections.synchronizedMap(new HashMap<>());


    private ArtWorkManager(Context context) {
        anRetrofit = new ANRetrofit.Builder<UtilsApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(UtilsApi.class)
                .build();
    }

    public static ArtWorkManager getInstance() {
        return instance;
    }

    /**
     * Each call replaces the singleton, which discards the previous client and every cached
     * stream.
     */
    public static void initialize(Context context) {
        instance = new ArtWorkManager(context);
    }


    /**
     * One shared stream is kept per artWork string. It polls every 5 seconds until a non-null info
     * arrives, then completes. replay(1) with autoConnect starts the request on the first
     * subscriber and hands later subscribers the last value; a failed stream is dropped.
     */
    public Observable<ArtWorkInfo> getArtWorkInfo(String artWork) {
        Observable<ArtWorkInfo> artWorkInfoObservable = artWorkInfoObservables.get(artWork);

        if (artWorkInfoObservable == null) {

            artWorkInfoObservable = anRetrofit.getService().getArtwork(artWork)
                    .delay(5, TimeUnit.SECONDS)
                    .repeat()
                    .takeUntil(new Func1<ArtWorkInfo, Boolean>() {
                        @Override
                        public Boolean call(ArtWorkInfo artWorkInfo) {
                            return artWorkInfo != null;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .doOnError(throwable -> artWorkInfoObservables.remove(artWork))
                    .replay(1)
                    .autoConnect();

            artWorkInfoObservables.put(artWork, artWorkInfoObservable);
        }

        return artWorkInfoObservable;

    }
}
