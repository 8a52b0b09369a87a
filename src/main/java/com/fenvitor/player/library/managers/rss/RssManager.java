/*
 * Turns news-timer ticks into periodic downloads of posts for an RSS url. Each SocialPost becomes
 * an RssArticle tagged with a Source of type RSS whose id is the url. One shared observable per
 * url is cached, so all subscribers share one download chain and receive the last list. The
 * instance is built when the class loads, so StringsManager must be ready by then.
 */
package com.fenvitor.player.library.managers.rss;

import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.playerlibrary.model.SocialPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Manages the download of rss posts Strategies for cache and refresh are the same as for the news
 * managers
 */

public class RssManager {

    private static final String TAG = RssManager.class.getSimpleName();
    // Static singleton instance
    private static RssManager instance = new RssManager();

    private ANRetrofit<RssService> anRetrofit;
    /**
     * One observable per url. Entries are never removed, so repeated calls with the same url
     * return the same chain.
     */
    private HashMap<String, Observable<List<Article>>> observableMap;

    private RssManager() {
        observableMap = new HashMap<>();
        anRetrofit = new ANRetrofit.Builder<RssService>()
                .baseUrl(StringsManager.getInstance().getString(R.string.an_player_api))
                .setService(RssService.class)
                .build();
    }


    /**
     * Singleton instance getter
     *
     * @return RssManager instance
     */
    public static final RssManager getInstance() {
        return instance;
    }

    public Observable<List<Article>> getObservable(final String url) {
        // Check-then-put: the chain is built only on the first request for a url.
        Observable<List<Article>> rssObservable = observableMap.get(url);

        if (rssObservable == null) {
            rssObservable = NewsManager.getInstance().getNewsTimerObservable()
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<Long, Observable<List<SocialPost>>>() {
                        @Override
                        public Observable<List<SocialPost>> call(Long aLong) {
                            Log.d(TAG, "downloading posts for rssUrl: " + url + " tick:" + aLong);

                            // A failed download becomes an empty list, so that tick emits no
                            // articles and the timer chain keeps running instead of terminating.
                            return anRetrofit.getService().listPosts(url)
                                    .onErrorReturn(new Func1<Throwable, List<SocialPost>>() {
                                        @Override
                                        public List<SocialPost> call(Throwable throwable) {
                                            Log.e(TAG, "onErrorReturn", throwable);
                                            // Default return value in case of errors
                                            return new LinkedList<>();
                                        }
                                    });
                        }
                    })
                    .flatMap(new Func1<List<SocialPost>, Observable<List<Article>>>() {
                        @Override
                        public Observable<List<Article>> call(List<SocialPost> socialPosts) {
                            List<Article> articlesList = new ArrayList<>();

                            // One Source instance is shared by all articles from the same tick.
                            Source rssSource = new Source();
                            rssSource.setType(Source.SourceType.RSS);
                            rssSource.setId(url);
                            // Convert each article from Social model to Article model
                            for (SocialPost socialPost : socialPosts) {
                                RssArticle article = new RssArticle();
                                article.setSource(rssSource);
                                article.setTitle(socialPost.getName());
                                article.setId(socialPost.getId());
                                article.setDescription(socialPost.getDescription());
                                article.setImage(socialPost.getImageURL());
                                article.setDate(socialPost.getCreatedTime());
                                article.setWebsite(socialPost.getLink());
                                article.setYoutube(socialPost.getYouTubeId());

                                articlesList.add(article);
                            }

                            // Each tick yields one list, empty when the download failed or
                            // returned no posts.
                            return Observable.just(articlesList);
                        }
                    })
                    .replay(1)
                    .refCount()
                    .onBackpressureLatest()
                    .observeOn(AndroidSchedulers.mainThread());

            observableMap.put(url, rssObservable);
        }

        return rssObservable;
    }

    /**
     * Errors are only printed. Download errors are already turned into empty lists, so this mostly
     * sees timer or conversion failures.
     */
    public Subscription subscribe(final String url, Action1<List<Article>> onNext) {
        return this.getObservable(url).subscribe(onNext, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }
}
