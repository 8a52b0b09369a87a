package com.fenvitor.player.library.managers.news.facebook;

import com.fenvitor.playerlibrary.model.SocialPost;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Player API endpoint that serves the posts of a Facebook page as social posts.
 */
public interface FacebookService {

    @GET("facebook/{page}/feed")
    Observable<List<SocialPost>> getPageFeed(@Path("page") String page);
}
