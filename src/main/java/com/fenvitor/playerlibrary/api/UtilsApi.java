package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.ArtWorkInfo;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Utils API interface definition for Retrofit
 */
public interface UtilsApi {
    // getArtwork: the artwork of what is playing (the answer is empty while none is known)
    @GET("artwork")
    Observable<ArtWorkInfo> getArtwork(@Query("name") String artWork);
}
