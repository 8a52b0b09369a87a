/*
 * Downloads news articles per station on a shared timer and caches them for the UI. One eagerly
 * created instance owns a single replayed tick stream. It fires once at start and then every
 * REFRESH_INTERVAL_SECONDS while the app is visible. Each station gets one cached pipeline that
 * turns every tick into a request, stores the articles and their categories in shared maps, and
 * delivers the list on the main thread. getCategories derives a category list from that pipeline.
 * getCategoryNews reads only the stored articles, so it depends on the pipeline having delivered
 * at least once for that station.
 */
package com.fenvitor.player.library.managers.smartnews;

import android.support.annotation.NonNull;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.playerlibrary.model.NewsArticle;
import com.fenvitor.playerlibrary.model.NewsCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;

public class SmartNewsManager {
    private final static String TAG = SmartNewsManager.class.getSimpleName();

    /**
     * Used as both the initial delay and the period of the interval, so besides the immediate
     * start tick, visible ticks come at 300 s, 600 s, 900 s and so on.
     */
    public static final int REFRESH_INTERVAL_SECONDS = 300;

    /**
     * Built when the class loads, so the timer is running before any caller asks for news.
     */
    private final static SmartNewsManager instance = new SmartNewsManager();

    /**
     * One pipeline per station id, created on first request and returned unchanged afterwards.
     */
    private HashMap<String, Observable<List<NewsArticle>>> observableMap = new HashMap<>();
    /**
     * Rebuilt and replaced on each download; the same station id keys both maps.
     */
    private Map<String, Set<NewsCategory>> stationCategoryMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Last list delivered for each station; a failed download stores an empty list here because
     * errors are turned into empty lists.
     */
    private Map<String, List<NewsArticle>> stationArticleMap = Collections.synchronizedMap(new HashMap<>());


    private ANRetrofit<SmartNewsService> anRetrofit;
    private ConnectableObservable<Long> newsTimerObservable;


    private SmartNewsManager() {
        anRetrofit = new ANRetrofit.Builder().baseUrl(StringsManager.getInstance().getString(R.string.an_player_api)).setService(SmartNewsService.class).build();

        //refresh news every five minutes, eventually if the app is visible
        newsTimerObservable =
                Observable.just(0L)
                        .mergeWith(Observable.interval(REFRESH_INTERVAL_SECONDS, REFRESH_INTERVAL_SECONDS, TimeUnit.SECONDS)
                        .filter(new Func1<Long, Boolean>() {
                            @Override
                            public Boolean call(Long tick) {
                                Log.d(TAG, "appVisible=" + AppStateManager.getInstance().isAppVisibile());
                                // Only interval ticks pass through this check, so a tick arriving
                                // while the app is hidden is dropped and no download happens until
                                // the next visible tick. The start tick from just(0L) is never
                                // filtered.
                                return AppStateManager.getInstance().isAppVisibile();
                            }
                        }))
                        .replay(1);

        // With replay(1), every later subscriber first gets the most recent tick, which makes a
        // newly created station pipeline download immediately instead of waiting up to five
        // minutes.
        newsTimerObservable.subscribe(new Action1<Long>() {
            @Override
            public void call(Long tick) {
                Log.d(TAG, "update news tick:" + tick);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        // Connecting here starts the timer once for the whole process; station pipelines only
        // attach to it and never start or stop it.
        newsTimerObservable.connect();

        // The value handler is empty, so visibility changes do not trigger a download by
        // themselves; only the tick filter above reacts to visibility.
        AppStateManager.getInstance().getAppVisibleObservable()
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean stateChanged) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        Log.d(TAG, "connected");
    }

    public final static SmartNewsManager getInstance() {
        return SmartNewsManager.instance;
    }


    /**
     * Returns the cached pipeline for the station or builds it. Callers share one request per
     * tick.
     */
    public Observable<List<NewsArticle>> getObservable(String stationId) {
        Observable<List<NewsArticle>> newsObservable = observableMap.get(stationId);
        if (newsObservable == null) {
            // subscribeOn(io) moves the requests off the caller thread. replay(1).refCount()
            // shares each download between subscribers and gives late subscribers the last list.
            // When the last subscriber leaves, the timer link is dropped; the next subscriber
            // reconnects, gets the replayed tick and starts a fresh download. onBackpressureLatest
            // keeps only the newest list if the main thread falls behind.
            newsObservable = newsTimerObservable
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<Long, Observable<List<NewsArticle>>>() {
                        @Override
                        public Observable<List<NewsArticle>> call(Long tick) {
                            Log.d(TAG, "downloading news for station: " + stationId + " tick:" + tick);
                            // Errors become an empty list inside flatMap. Without this, a single
                            // failed request would terminate the shared stream, and the cached
                            // pipeline would stop delivering for that station.
                            return anRetrofit.getService().getNews(stationId)
                                    .onErrorReturn(new Func1<Throwable, List<NewsArticle>>() {
                                        @Override
                                        public List<NewsArticle> call(Throwable t) {
                                            Log.e(TAG, "onErrorReturn", t);
                                            return new LinkedList<>();
                                        }
                                    });
                        }
                    })
                    .doOnNext(new Action1<List<NewsArticle>>() {
                        @Override
                        public void call(List<NewsArticle> newsArticles) {
                            // A set removes duplicates. Two articles tagged with the same category
                            // contribute it once, provided NewsCategory equality treats them as
                            // equal.
                            Set<NewsCategory> categories = new HashSet<>();
                            for (NewsArticle newsArticle : newsArticles) {
                                if (newsArticle.getCategories() != null) {
                                    for (NewsCategory category : newsArticle.getCategories()) {
                                        categories.add(category);
                                    }
                                }
                            }
                            stationCategoryMap.put(stationId, categories);
                            stationArticleMap.put(stationId, newsArticles);
                        }
                    })
                    .replay(1)
                    .refCount()
                    .onBackpressureLatest()
                    .observeOn(AndroidSchedulers.mainThread());
            observableMap.put(stationId, newsObservable);
        }
        return newsObservable;
    }

    /**
     * Emits exactly one list. A null category returns every cached article (see filterArticle).
     */
    public Observable<List<NewsArticle>> getCategoryNews(String stationId,
                                                         final NewsCategory category) {
        // Uses only the articles cached by the last download for this station (none after a failed
        // one), and needs that entry to exist before the call.
        return Observable.from(stationArticleMap.get(stationId))
                .filter(n -> filterArticle(category, n))
                .collect(() -> new ArrayList<>(), (newsList, newsArticle) -> newsList.add(newsArticle));
    }

    @NonNull
    private Boolean filterArticle(NewsCategory category, NewsArticle newsArticle) {
        // A null category acts as "all": every article passes, including ones without categories.
        if (category == null) {
            return true;
        }
        if (newsArticle.getCategories() != null) {
            for (NewsCategory c : newsArticle.getCategories()) {
                // Matches on id rather than object equality, so a category instance from another
                // download still matches.
                if (c.getId() == category.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    public Observable<List<NewsCategory>> getCategories(String stationId) {
        Observable<List<NewsArticle>> newsObservable = observableMap.get(stationId);
        // getObservable repeats this lookup, so the pipeline is created here only when none exists
        // yet.
        if (newsObservable == null) {
            newsObservable = getObservable(stationId);
        }
        return newsObservable
                .map(new Func1<List<NewsArticle>, List<NewsCategory>>() {
                    @Override
                    public List<NewsCategory> call(List<NewsArticle> newsArticles) {
                        // For articles tagged {A}, {A,B} and none, the set is {A,B}. The untagged
                        // article sets the flag, so the result is [null, A, B], with A and B in
                        // HashSet order, which is not fixed.
                        Set<NewsCategory> categories = new HashSet<NewsCategory>();
                        boolean hasUncategorizedNews = false;
                        for (NewsArticle newsArticle : newsArticles) {
                            if ((newsArticle.getCategories() != null)
                                    && newsArticle.getCategories().size() > 0) {
                                for (NewsCategory category : newsArticle.getCategories()) {
                                    categories.add(category);
                                }
                            } else {
                                hasUncategorizedNews = true;
                            }
                        }
                        List<NewsCategory> list = new ArrayList<>(categories);
                        if (hasUncategorizedNews) {
                            // The null entry stands for articles without categories and is always
                            // first when present.
                            list.add(0, null);
                        }
                        return list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Errors are only printed. Request failures already arrive as empty lists, so this handler
     * sees only other failures.
     */
    public Subscription subscribe(String stationId, Action1<List<NewsArticle>> action1) {
        return getObservable(stationId)
                .subscribe(action1, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Same result as subscribe(); the pipeline is looked up through the singleton.
     */
    public Subscription subscribeToNews(String stationId, Action1<List<NewsArticle>> action1) {
        return SmartNewsManager.getInstance().getObservable(stationId)
                .subscribe(action1, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

}
