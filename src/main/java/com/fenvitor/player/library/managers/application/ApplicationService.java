package com.fenvitor.player.library.managers.application;

import com.fenvitor.playerlibrary.model.Application;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

/**
 * The API call that serves the app's configuration.
 */
public interface ApplicationService {

    @GET("applications/{id}")
    Observable<Application> getApplication(@Path("id") String id);
}
