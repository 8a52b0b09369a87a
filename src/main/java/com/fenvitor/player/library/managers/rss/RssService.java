package com.fenvitor.player.library.managers.rss;

import com.fenvitor.playerlibrary.model.SocialPost;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Player API endpoint that reads an RSS feed (by its URL) and serves its items as social posts.
 */
public interface RssService {

    @GET("rss")
    Observable<List<SocialPost>> listPosts(@Query("url") String url);
}
