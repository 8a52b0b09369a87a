/*
 * Drives periodic news refresh from one shared timer and merges articles from several sources into
 * a single list. The timer emits an immediate tick, then one tick every REFRESH_INTERVAL_SECONDS
 * while AppStateManager reports the app visible. It is hot: it is started once in the constructor
 * and replays its latest tick to any later subscriber. Per-source managers build their download
 * streams on getNewsTimerObservable. subscribe zips those streams so the caller's action receives
 * one combined list per round of updates.
 */
package com.fenvitor.player.library.managers.news;

import android.util.Log;

import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.news.facebook.FacebookManager;
import com.fenvitor.player.library.managers.rss.RssManager;
import com.fenvitor.player.library.managers.twitter.TwitterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.observables.ConnectableObservable;

/**
 * Keep track of latest news by using a timed observable to poll news and a subscription call
 * to post calls that get the articles
 */
public class NewsManager {
    private static final String TAG = NewsManager.class.getSimpleName();

    /**
     * Seconds between refresh ticks after the first one: 300 seconds, or five minutes.
     */
    public static final int REFRESH_INTERVAL_SECONDS = 300;

    private static NewsManager instance = null;
    private boolean appIsVisible = true;
    private boolean first = true;
    /**
     * The visibility filter covers only the interval ticks, so the leading 0 from just always
     * passes. interval numbers its own ticks from 0, so a visible app sees 0 at once, then 0 at
     * 300 s, 1 at 600 s and so on. replay(1) keeps the last tick for late subscribers.
     */
    private ConnectableObservable<Long> newsTimerObservable = Observable.just(0L).mergeWith(Observable.interval(REFRESH_INTERVAL_SECONDS, REFRESH_INTERVAL_SECONDS, TimeUnit.SECONDS)
            .filter(new Func1<Long, Boolean>() {
                @Override
                public Boolean call(Long aLong) {
                    Log.d(TAG, "appVisible=" + AppStateManager.getInstance().isAppVisibile());
                    return AppStateManager.getInstance().isAppVisibile();
                }
            })).replay(1);

    /**
     * Creates the single instance lazily on the first call; creating it starts the timer.
     */
    public static NewsManager getInstance() {
        if (instance == null)
            instance = new NewsManager();
        return instance;
    }

    private NewsManager() {

        // This logging subscriber is attached before connect(), so it sees the first tick as soon
        // as the timer starts.
        newsTimerObservable.subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                Log.d(TAG, "update news tick:" + aLong);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        // connect() starts the shared upstream; until then, subscribers of the
        // ConnectableObservable receive nothing.
        newsTimerObservable.connect();

        AppStateManager.getInstance().getAppVisibleObservable().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        Log.d(TAG, "connected");
    }

    /**
     * Builds one stream per source, picking the manager by source type; a type that matches no
     * case adds no stream. Delivery to the caller continues until the returned Subscription is
     * unsubscribed.
     */
    public Subscription subscribe(final List<Source> sources, Action1<List<Article>> articleListAction) {
        final List<Observable<List<Article>>> observables = new LinkedList<>();

        for (Source source : sources) {
            switch (source.getType()) {
                case FACEBOOK:
                    observables.add(FacebookManager.getInstance().getObservable(source.getId()));
                    break;
                case TWITTER:
                    observables.add(TwitterManager.getInstance().getObservable(source.getId()));
                    break;
                case RSS:
                    observables.add(RssManager.getInstance().getObservable(source.getId()));
                    break;
            }
        }

        // zip waits for every stream to emit and pairs their nth emissions, so a combined list is
        // delivered only after each source has produced its nth list.
        return Observable.zip(observables, new FuncN<List<Article>>() {
            @Override
            public List<Article> call(Object... args) {
                List<Article> result = new ArrayList<>();

                for (Object obj : args) {
                    result.addAll((List<Article>) obj);
                }

                //sort the results if we have more than 1 source
                if (sources != null && sources.size() > 1) {
                    Collections.sort(result);
                }

                return result;
            }
        }).subscribe(articleListAction, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    public ConnectableObservable<Long> getNewsTimerObservable() {
        return newsTimerObservable;
    }
}
