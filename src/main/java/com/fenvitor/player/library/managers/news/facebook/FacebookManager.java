/*
 * Turns the shared news timer into a per-page stream of Facebook posts converted to Article
 * objects. Each tick triggers a download of the page feed through the Retrofit service on the io
 * scheduler. Each received post is mapped into a FacebookArticle, and the resulting list is
 * delivered on the Android main thread. Streams are cached by page, so callers asking for the same
 * page share one download chain. getInstance returns null until initialize has run.
 */
package com.fenvitor.player.library.managers.news.facebook;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ANRetrofit;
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

public class FacebookManager {
    private final static String TAG = FacebookManager.class.getSimpleName();
    private static FacebookManager instance = null;
    private ANRetrofit<FacebookService> anRetrofit;
    /**
     * Holds one stream per page id; no entry is ever removed, so each page's stream is built once
     * per instance.
     */
    private HashMap<String, Observable<List<Article>>> observableMap = new HashMap<>();

    private FacebookManager(Context context) {
        anRetrofit = new ANRetrofit.Builder<FacebookService>()
                .setService(FacebookService.class)
                .baseUrl(context.getString(R.string.an_player_api))
                .build();
    }

    /**
     * Each call replaces the instance, which drops the cached streams of the previous one; the
     * base URL comes from the an_player_api string resource.
     */
    public static void initialize(Context context) {
        instance = new FacebookManager(context);
    }

    public final static FacebookManager getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public Observable<List<Article>> getObservable(final String page) {
        // The stream is built only on the first request for this page; later calls return the
        // cached one.
        if (observableMap.get(page) == null) {
            observableMap.put(page, NewsManager.getInstance().getNewsTimerObservable()
                    .observeOn(Schedulers.io())
                    .flatMap(new Func1<Long, Observable<List<SocialPost>>>() {
                        @Override
                        public Observable<List<SocialPost>> call(Long aLong) {
                            Log.d(TAG, "downloading new posts for " + page + " tick:" + aLong);
                            return anRetrofit.getService().getPageFeed(page)
                                    .onErrorReturn(new Func1<Throwable, List<SocialPost>>() {
                                        @Override
                                        public List<SocialPost> call(Throwable throwable) {
                                            Log.e(TAG, "onErrorReturn", throwable);
                                            return new LinkedList<>();
                                        }
                                    });
                        }
                    })
                    .flatMap(new Func1<List<SocialPost>, Observable<List<Article>>>() {
                        @Override
                        public Observable<List<Article>> call(List<SocialPost> posts) {
                            List<Article> articleList = new ArrayList<>();

                            // One Source object is shared by every article from this page.
                            Source source = new Source();
                            source.setType(Source.SourceType.FACEBOOK);
                            source.setId(page);

                            for (SocialPost post : posts) {
                                // An exception while mapping one post is logged, and only that
                                // post is left out of the list.
                                try {
                                    FacebookArticle article = new FacebookArticle();

                                    article.setId(post.getId());
                                    article.setTitle(post.getName());
                                    article.setMessage(post.getMessage());
                                    article.setDescription(post.getDescription());
                                    article.setImage(post.getImageURL());
                                    article.setDate(post.getCreatedTime());
                                    article.setLink(post.getLink());
                                    article.setSource(source);
                                    // Uses the part of the post id after the first underscore; for
                                    // id 123_456 the link ends in /posts/456. An id without an
                                    // underscore throws, so the post is skipped.
                                    article.setWebsite("https://www.facebook.com/" + page + "/posts/" + post.getId().split("_")[1]);
                                    // valueOf needs the upper-cased type to match an ArticleType
                                    // constant exactly; an unknown or null type throws, so the
                                    // post is skipped.
                                    article.setType(FacebookArticle.ArticleType.valueOf(post.getType().toUpperCase()));
                                    article.setLikes(post.getLikeCount());
                                    article.setShares(post.getShareCount());
                                    article.setComments(post.getCommentCount());
                                    article.setAlbumPhotos(post.getAlbumPhotos());
                                    article.setStartDate(post.getStartTime());
                                    article.setLocation(post.getLocation());
                                    article.setEndDate(post.getEndTime());
                                    article.setInterested(post.getInterestedEvent());
                                    article.setAttending(post.getAttendingEvent());

                                    articleList.add(article);
                                } catch (Exception e) {
                                    Log.e(TAG, "Could not process received post" + post, e);
                                }
                            }

                            Log.i(TAG, "Articles returned " + articleList.size());
                            return Observable.just(articleList);
                        }
                    })
                    .replay(1).refCount().onBackpressureLatest()
                    .observeOn(AndroidSchedulers.mainThread()));
        }

        return observableMap.get(page);
    }

    /**
     * Errors that reach this subscriber are only printed.
     */
    public Subscription subscribe(String page, Action1<List<Article>> articleListAction) {
        return getObservable(page).subscribe(articleListAction, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }
}
