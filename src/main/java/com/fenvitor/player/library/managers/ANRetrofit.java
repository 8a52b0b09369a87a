/*
 * Builds one shared OkHttpClient and uses it to create Retrofit service proxies. init must run
 * before Builder.build or headInit, because both read the static client and Retrofit rejects a
 * null client. Requests pass through HeadersInterceptor (Psiphon URL rewrite and identity
 * headers), then the application interceptor, and then the cache and the pass-through network
 * interceptor. The application interceptor serves certain GET endpoints from cache the first time
 * each one is requested, and it falls back to cache when the network fails. The static cacheMap
 * records which of those endpoints have already had their cache-first attempt.
 */
package com.fenvitor.player.library.managers;

import android.content.Context;
import android.util.Log;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.localization.LocalizationManager;
import com.fenvitor.player.library.managers.profile.ProfileManager;
import com.fenvitor.player.library.managers.psiphon.PsiphonManager;
import com.fenvitor.player.library.utils.Profiler;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ANRetrofit<T> {
    private static final String TAG = ANRetrofit.class.getSimpleName();
    private static final String STATIONS_PATH_SEGMENT = "stations";
    private static final String LAYOUT_PATH_SEGMENT = "layout";
    private static final String CHANNELS_PATH_SEGMENT = "channels";
    private static final String ADS_PATH_SEGMENT = "ads";
    private static final String APPLICATIONS_PATH_SEGMENT = "applications";
    /**
     * Static and shared by every instance. It stays null until init runs and is never rebuilt
     * afterwards.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Maps each cacheable path segment to true while its single cache-first attempt is still
     * pending. checkPathSegment flips the value to false and nothing shown sets it back, so each
     * segment gets one attempt per process.
     */
    private static Map<String, Boolean> cacheMap;
    private Retrofit retrofit;
    private T service;

    private String userAgent;

    private ANRetrofit(Class<T> service) {
    }

    private ANRetrofit() {
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public T getService() {
        return service;
    }

    private void setService(T service) {
        this.service = service;
    }

    private void setRetrofit(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    /**
     * Each part is built only when it is still null, so repeated calls do nothing and later
     * changes in Psiphon state do not alter the timeout.
     */
    public static void init(Context ctx) {
        if (cacheMap == null) {
            initCacheMap();
        }

        if (okHttpClient == null) {

            Profiler.getInstance().start("anretrofit:buildOkHttp");
            // create an instance of OkHttpClient
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                    .readTimeout(5, TimeUnit.SECONDS)
                    .cache(RetrofitUtils.getInstance().getRetrofitCache())
                    .addInterceptor(new HeadersInterceptor(RetrofitUtils.getInstance().getUserAgent()))
                    .addNetworkInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR)
                    .addInterceptor(REWRITE_APPLICATION_INTERCEPTOR);

            // Calling readTimeout again replaces the earlier 5-second value, so Psiphon traffic
            // gets 60 seconds. This is decided once, when the client is built.
            if(PsiphonManager.getInstance().isUsed()) {
                Log.d(TAG, "use Psiphon timeout - 60 seconds");
                httpClient = httpClient.readTimeout(60, TimeUnit.SECONDS);
            }

            okHttpClient = httpClient.build();

            Profiler.getInstance().end("anretrofit:buildOkHttp");
        }
    }

    /**
     * All five segments start as true, so every one of them is eligible for one cache-first load.
     */
    private static void initCacheMap() {
        cacheMap = new HashMap<>();
        cacheMap.put(STATIONS_PATH_SEGMENT, true);
        cacheMap.put(LAYOUT_PATH_SEGMENT, true);
        cacheMap.put(CHANNELS_PATH_SEGMENT, true);
        cacheMap.put(ADS_PATH_SEGMENT, true);
        cacheMap.put(APPLICATIONS_PATH_SEGMENT, true);
    }

    public static void initObjectMapper() {
        Profiler.getInstance().start("anretrofit:objectMapper");
        ObjectMapper mapper = new ObjectMapper();
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        Profiler.getInstance().end("anretrofit:objectMapper");
    }

    /**
     * Sends a synchronous HEAD request to the API base plus "swagger" and blocks the calling
     * thread until it completes or times out. Any exception, including a network failure or a null
     * client, is printed and swallowed.
     */
    public static void headInit(final Context ctx) {
        try {
            Request request = new Request.Builder()
                    .head()
                    .url(ctx.getString(R.string.an_player_api) + "swagger")
                    .build();
            Response response = okHttpClient.newCall(request).execute();
            Log.d(TAG, "head response=" + response.body().toString());
            // Closing the response releases its connection back to the pool.
            response.close();
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * setService and one baseUrl overload must be called before build. A null service fails at
     * getSimpleName, and Retrofit refuses to build without a base URL.
     */
    public static final class Builder<T> {
        private Retrofit.Builder retroBuilder;
        private Class<T> service;

        public Builder() {
            retroBuilder = new Retrofit.Builder();
        }

        public Builder<T> setService(Class<T> service) {
            this.service = service;
            return this;
        }

        public Builder<T> baseUrl(String baseUrl) {
            retroBuilder.baseUrl(baseUrl);
            return this;
        }

        public Builder<T> baseUrl(HttpUrl baseUrl) {
            retroBuilder.baseUrl(baseUrl);
            return this;
        }

        public ANRetrofit<T> build() {
            Profiler.getInstance().start("anretrofit:" + service.getSimpleName());
            ANRetrofit<T> ret = new ANRetrofit<>(service);

            // Each build gets its own mapper, which ignores unknown JSON properties and leaves
            // null fields out when serializing.
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

            // Retrofit tries converter factories in order, so the scalars factory handles String
            // and primitive bodies first and Jackson handles everything else.
            Retrofit retroFinal = retroBuilder
                    .client(okHttpClient)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(JacksonConverterFactory.create(mapper))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();

            // create returns a proxy implementing the service interface, and its calls run on the
            // shared client.
            ret.setService(retroFinal.create(service));
            ret.setRetrofit(retroFinal);

            Profiler.getInstance().end("anretrofit:" + service.getSimpleName());
            return ret;
        }
    }

    /**
     * Application interceptor that is added first, so it runs before the cache-fallback
     * interceptor sees the request.
     */
    private static class HeadersInterceptor implements Interceptor {
        final private String userAgent;

        public HeadersInterceptor(final String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();

            // The URL is rewritten before the headers are added, so every later interceptor and
            // the cache work with the Psiphon-formatted URL.
            if (PsiphonManager.getInstance().isUsed()) {
                original = original.newBuilder()
                        .url(PsiphonManager.getInstance().formatUrl(original.url().toString()))
                        .build();
            }

            // If any of the three singletons is not ready yet, the request goes out with no custom
            // headers at all, User-Agent included.
            if (ProfileManager.getInstance() == null || RetrofitUtils.getInstance() == null || LocalizationManager.getInstance() == null) {
                return chain.proceed(original);
            }

            // header() replaces any existing value with the same name instead of adding a second
            // one.
            Request request = original.newBuilder()
                    .header("User-Agent", userAgent)
                    .header("Accept-User", ProfileManager.getInstance().getUid())
                    .header("Accept-App", RetrofitUtils.getInstance().getAppId())
                    .header("Accept-Lang", LocalizationManager.getInstance().getLanguage())
                    .build();

            return chain.proceed(request);
        }
    }

    /**
     * Network interceptor that currently passes each request through unchanged.
     */
    final private static Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = new Interceptor() {
        private String cacheControl() {
            return RetrofitUtils.getInstance().isConnected() ? null : getOfflineCacheControl();
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            final Request request = chain.request();

            return chain.proceed(request);
        }

    };

    /**
     * Application interceptor that runs after HeadersInterceptor and above OkHttp's cache. Because
     * of that position, the Cache-Control header it sets decides whether the cache or the network
     * answers.
     */
    final private static Interceptor REWRITE_APPLICATION_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = null;
            boolean isSuccesfull = false;
            IOException exc = null;

            final Request request = chain.request();

            Log.d(TAG, "application intercept " + request.method() + ": " + request.url().url().toString());

            if (request.method().equals("GET")) {
                // always check if the request should/can be loaded from cache
                if (shouldLoadFromCacheForRequest(request)) {
                    // only-if-cached tells OkHttp to answer from cache without touching the
                    // network, or to return a 504 when nothing is stored. On any unsuccessful
                    // result the code falls through to a normal network request.
                    Request offlineRequest = request.newBuilder().header("Cache-Control", getOfflineCacheControl()).build();
                    response = chain.proceed(offlineRequest);

                    if (response.isSuccessful()) {
                        return response;
                    }
                }
            }

            // An IOException is kept rather than thrown, so a GET can still fall back to cache
            // below.
            try {
                Log.d(TAG, "connection pool status " + okHttpClient.connectionPool().connectionCount() + "-" + okHttpClient.connectionPool().idleConnectionCount());

                response = chain.proceed(request);

                if(response != null) {
                    Log.d(TAG, "response code=" + response.code() + ": " + request.url().url().toString());
                }

                isSuccesfull = response.isSuccessful();
            }
            catch (IOException e) {
                e.printStackTrace();
                exc = e;
            }

            // Reached both on a non-2xx response and on an exception, in which case response may
            // be null.
            if (!isSuccesfull) {
                if (request.method().equals("GET")) {
                    Log.d(TAG, "application intercept try from cache");
                    Profiler.getInstance().stop("application:load");
                    // The failed response is closed before the retry so its connection is freed.
                    // The retry returns either the cached copy or OkHttp's 504.
                    Request offlineRequest = request.newBuilder().header("Cache-Control", getOfflineCacheControl()).build();
                    if (response != null) {
                        response.close();
                    }
                    return chain.proceed(offlineRequest);


                } else {
                    // A non-GET never falls back to cache: the error response is returned as it
                    // is, or the captured exception is rethrown.
                    if (response != null) {
                        return response;
                    } else {
                        throw exc;
                    }
                }
            }

            return response;
        }

        // With a three-segment path such as [api, stations, 7], the stations flag is checked and
        // then the applications flag. With four segments that include stations, such as [api,
        // stations, 7, layout], the layout, channels and ads flags are checked. The || chain stops
        // at the first match, so only one flag is consumed per request.
        private boolean shouldLoadFromCacheForRequest(Request request) {
            List<String> pathSegments = request.url().pathSegments();
            if (pathSegments.size() == 3) {
                return checkPathSegment(pathSegments, STATIONS_PATH_SEGMENT) || checkPathSegment(pathSegments, APPLICATIONS_PATH_SEGMENT);
            } else if (pathSegments.size() == 4 && pathSegments.contains(STATIONS_PATH_SEGMENT)) {
                return checkPathSegment(pathSegments, LAYOUT_PATH_SEGMENT) || checkPathSegment(pathSegments, CHANNELS_PATH_SEGMENT) || checkPathSegment(pathSegments, ADS_PATH_SEGMENT);
            }

            return false;
        }

        /**
         * @param pathSegments The path segments from the request
         * @param checkSegment The string to check against
         * @return If pathSegments contain checkSegment and this segment hasn't been cached yet
         */
        private boolean checkPathSegment(List<String> pathSegments, String checkSegment) {
            //check if we already cached or not
            if (cacheMap.get(checkSegment) && pathSegments.contains(checkSegment)) {
                // The flag is cleared before the cache is tried, so a cache miss still uses up
                // that segment's one cache-first attempt.
                cacheMap.put(checkSegment, false);
                return true;
            } else {
                return false;
            }

        }
    };

    /**
     * The very large max-stale accepts a cached entry of any age.
     */
    private static String getOfflineCacheControl() {
        return "public, only-if-cached, max-stale=999999999";
    }
}
