package com.fenvitor.player.library.managers.twitter;

import com.fenvitor.playerlibrary.model.SocialPost;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Player API endpoint that serves the tweets of a Twitter account as social posts.
 */
public interface TwitterService {

    @GET("twitter/{account}/feed")
    Observable<List<SocialPost>> getTweets(@Path("account") String account);
}
