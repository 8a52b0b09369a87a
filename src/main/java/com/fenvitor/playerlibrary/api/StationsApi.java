/*
 * Retrofit interface that maps the station server's endpoints, relative to the base URL, to RxJava
 * Observables. Each @Path fills the matching placeholder by name, so the order of parameters does
 * not matter, as getGalleryPhotos shows. Each @Query adds a query parameter, and passing null
 * leaves that parameter out. The layout call returns an untyped Map, while the other calls return
 * model types. The photo gallery calls also send a fixed JSON Content-Type header.
 */
package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.ChatTopic;
import com.fenvitor.playerlibrary.model.Photo;
import com.fenvitor.playerlibrary.model.PhotoGallery;
import com.fenvitor.playerlibrary.model.ProgramSchedule;
import com.fenvitor.playerlibrary.model.Schedule;
import com.fenvitor.playerlibrary.model.SocialGroup;
import com.fenvitor.playerlibrary.model.SocialNews;
import com.fenvitor.playerlibrary.model.Station;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Stations API interface definition for Retrofit, basically the calls to the server
 */
public interface StationsApi {
    // getStation
    @GET("stations/{id}")
    Observable<Station> getStation(@Path("id") String stationId, @Query("carrier") String carrier);

    // getStationView
    @GET("stations/{id}/layout")
    Observable<Map<String, Object>> getStationView(@Path("id") String stationId,
                                                   @Query("version") Long version,
                                                   @Query("isDev") Boolean isDev);
    // getChannels
    @GET("stations/{id}/channels")
    Observable<List<Channel>> getChannels(@Path("id") String stationId,
                                          @Query("quality") String quality,
                                          @Query("carrier") String carrier);


    // getChannel
    @GET("stations/{stationId}/channels/{channelId}")
    Observable<Channel> getChannel(@Path("stationId") String stationId,
                                   @Path("channelId") String channelId,
                                   @Query("quality") String quality,
                                   @Query("carrier") String carrier,
                                   @Query("page") Integer page,
                                   @Query("size") Integer size);

    // Schedule, large schedule
    @GET("stations/{id}/schedule")
    Observable<Schedule> getSchedule(@Path("id") String stationId);

    // Schedule, program updated schedule
    /**
     * GET update programs schedule
     *
     * @id station id
     * @startDate, @endDate date interval
     * @timezone format needed
     */
    @GET("stations/{id}/schedule-table")
    Observable<List<ProgramSchedule>> getScheduleTable(
            @Path("id") String id,
            @Query("startDate") String startDate,
            @Query("endDate") String endDate,
            @Query("timezone") String timezone);

    // ChatTopic
    @GET("stations/{id}/dayTopic")
    Observable<ChatTopic> getDayTopic(@Path("id") String stationId);


    // Photo gallery
    @Headers({
            "Content-Type:application/json"
    })
    @GET("stations/{id}/galleries")
    Observable<List<PhotoGallery>> getGalleries(@Path("id") String id);

    // Photo Gallery
    @Headers({
            "Content-Type:application/json"
    })
    @GET("stations/{id}/galleries/{galleryId}/photos")
    Observable<List<Photo>> getGalleryPhotos(@Path("galleryId") String galleryId,
                                             @Path("id") String stationId);


    // Social Item
    @GET("stations/{id}/social")
    Observable<List<SocialGroup>> getSocialItems(@Path("id") String id);

    /**
     * Retrofit repeats the networks parameter once for each list element, for example
     * networks=a&networks=b; a null list omits it.
     */
    @GET("stations/{id}/news")
    Observable<List<SocialNews>> getStationNews(@Path("id") String id, @Query("networks") List<String> networks);
}
