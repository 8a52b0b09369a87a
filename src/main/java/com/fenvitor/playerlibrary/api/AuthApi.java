package com.fenvitor.playerlibrary.api;

import com.fenvitor.playerlibrary.model.CtlCallContext;
import com.fenvitor.playerlibrary.model.StreamToken;
import com.fenvitor.playerlibrary.model.UserProfile;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Users API interface definition for Retrofit
 */
public interface AuthApi {
    // registerAnonymous: a new user id
    @POST("users/anonymous")
    Observable<UserProfile> registerAnonymous(@Query("referrer") String referrer);

    // updateProfile: stores the profile of the user with the body's id
    @POST("users/profile")
    Observable<UserProfile> updateProfile(@Body UserProfile userProfile);

    // authenticateWithPayfone
    @POST("users/payfone")
    Observable<Void> authenticateWithPayfone();

    // getStreamToken
    @GET("streams/{id}/token")
    Observable<StreamToken> getStreamToken(@Path("id") String streamId);

    // notifyCTLCall
    @POST("ctl/calls")
    Observable<Void> notifyCTLCall(@Body CtlCallContext ctlCallContext);
}
