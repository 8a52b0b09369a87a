package com.fenvitor.player.library.managers.smartnews;

import com.fenvitor.playerlibrary.model.NewsArticle;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

/**
 * Player API endpoint that serves a station's news articles with their categories.
 */
public interface SmartNewsService {

    @GET("stations/{id}/smartnews")
    Observable<List<NewsArticle>> getNews(@Path("id") String stationId);
}
