/*
 * Builds one observable per Twitter account: on each tick of the news timer it fetches the
 * account's posts from the player API, turns them into TwitterArticles tagged with a TWITTER
 * source, and delivers each list on the main thread. A failure becomes an empty list, and the
 * latest list is shared among all subscribers of that account.
 */
package com.fenvitor.player.library.managers.twitter;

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
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Downloads the tweets of a Twitter account through the player API, on every tick of the news
 * timer, with the same cache and refresh strategy as the Facebook and RSS managers.
 */
public class TwitterManager {

    private static final String TAG = TwitterManager.class.getSimpleName();
    private static TwitterManager instance = null;

    /**
     * Built once with the player API base URL; every account's request goes through this one
     * service.
     */
    private ANRetrofit<TwitterService> anRetrofit;
    /**
     * One shared observable per account, kept for the life of the singleton.
     */
    private HashMap<String, Observable<List<Article>>> observableMap = new HashMap<>();

    private TwitterManager() {
        anRetrofit = new ANRetrofit.Builder<TwitterService>()
                .baseUrl(StringsManager.getInstance().getString(R.string.an_player_api))
                .setService(TwitterService.class)
                .build();
    }

    public static TwitterManager getInstance() {
        if (instance == null)
            instance = new TwitterManager();
        return instance;
    }

    /**
     * Repeated calls for the same account return the same cached instance, so all its subscribers
     * share one request per tick.
     */
    public Observable<List<Article>> getObservable(final String account) {
        Observable<List<Article>> twitterObservable = observableMap.get(account);

        if (twitterObservable == null) {
            // Ticks move to the io scheduler before the request, so the network call never runs on
            // the main thread.
            twitterObservable = NewsManager.getInstance().getNewsTimerObservable()
                    .observeOn(Schedulers.io())
                    .flatMap(new Func1<Long, Observable<List<SocialPost>>>() {
                        @Override
                        public Observable<List<SocialPost>> call(Long aLong) {
                            Log.d(TAG, "downloading tweets for " + account + " tick:" + aLong);
                            return anRetrofit.getService().getTweets(account);
                        }
                    })
                    .map(new Func1<List<SocialPost>, List<Article>>() {
                        @Override
                        public List<Article> call(List<SocialPost> posts) {
                            List<Article> articles = new ArrayList<>();

                            // One Source object is shared by every article of a batch.
                            Source source = new Source();
                            source.setType(Source.SourceType.TWITTER);
                            source.setId(account);

                            // An empty feed yields an empty article list, not an error.
                            for (SocialPost post : posts) {
                                TwitterArticle article = new TwitterArticle();
                                article.setId(post.getId());
                                // The post's message becomes the tweet text, which TwitterArticle
                                // returns as the article title.
                                article.setText(post.getMessage());
                                article.setImage(post.getImageURL());
                                article.setDate(post.getCreatedTime());
                                article.setWebsite(post.getLink());
                                article.setSource(source);
                                articles.add(article);
                            }
                            return articles;
                        }
                    })
                    .onErrorReturn(new Func1<Throwable, List<Article>>() {
                        @Override
                        public List<Article> call(Throwable throwable) {
                            Log.e(TAG, "onErrorReturn", throwable);
                            return new LinkedList<>();
                        }
                    })
                    .replay(1)
                    .refCount()
                    .onBackpressureLatest()
                    .observeOn(AndroidSchedulers.mainThread());

            // The map is never cleared, so an account's observable lives as long as the singleton.
            observableMap.put(account, twitterObservable);
        }

        return twitterObservable;
    }
}
