package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.StationAdConfig;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Ads API interface definition for Retrofit
 */
public interface AdsApi {
    // getStationConfigs
    @GET("stations/{id}/ads")
    Observable<StationAdConfig> getStationConfigs(@Path("id") String stationId);

    // getAdvertisingTag: tells the server that an ad was shown for an entry
    @GET("ads/tag")
    Observable<Boolean> getAdvertisingTag(@Query("entryId") String entryId,
                                          @Query("adConfigId") String adConfigId,
                                          @Query("userConsent") boolean userConsent,
                                          @Query("latitude") Double latitude,
                                          @Query("longitude") Double longitude,
                                          @Query("adHash") String adHash);
}
