/*
 * Each public track method turns its arguments into name/value pairs and hands them to the private
 * track. That method reduces stations, streams and channels to their ids, drops pairs whose value
 * is null, and passes the rest, as strings in argument order, to AnalyticsService.logEvent. The ad
 * events go through trackAd, which gives each the same four parameters: station, config, ad hash
 * and error. appendToUrl stands apart: it only tags a link and needs the context kept from
 * initialize.
 */
package com.fenvitor.player.library.managers.analytics;

import android.content.Context;
import android.net.Uri;

import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Event;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.LinkedHashMap;
import java.util.Map;

import analytics.AnalyticsService;

/**
 * Reports what the user sees and does (screens, streams, ads, errors) to the analytics service. Each
 * event is a name with string parameters; a missing station, stream or channel leaves its parameter
 * out.
 */
public class AnalyticsManager {
    private static AnalyticsManager instance;
    /**
     * Kept as the application context; only appendToUrl uses it, for the package name.
     */
    private final Context context;

    /**
     * Enum values are sent by their names, e.g. StreamAction.download as "download".
     */
    public enum StreamAction {entry, download}

    public enum StreamActionScreen {list}

    public enum ScreenName {settings}

    private AnalyticsManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void initialize(Context context) {
        instance = new AnalyticsManager(context);
    }

    public static AnalyticsManager getInstance() {
        return instance;
    }

    /**
     * Sends one event; params come as name/value pairs.
     */
    private void track(String event, Object... params) {
        // A LinkedHashMap keeps the pairs in the order the caller passed them.
        Map<String, String> values = new LinkedHashMap<>();
        // The i + 1 < length test skips a trailing name that has no value; names are cast to
        // String, so each even slot must hold one.
        for (int i = 0; i + 1 < params.length; i += 2) {
            Object value = params[i + 1];
            if (value instanceof Station) {
                value = ((Station) value).getId();
            } else if (value instanceof Stream) {
                value = ((Stream) value).getId();
            } else if (value instanceof Channel) {
                value = ((Channel) value).getId();
            }
            // A null value, or an entity whose id is null, leaves the pair out:
            // trackPlayerScreenView(null) sends screen_view with only screen=player.
            if (value != null) {
                values.put((String) params[i], value.toString());
            }
        }
        AnalyticsService.logEvent(event, values);
    }

    /**
     * Marks a link opened from the app as coming from it.
     */
    public String appendToUrl(String url) {
        // An existing query keeps its parameters and the two new ones are appended after them; the
        // source is this app's package name.
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("utm_source", context.getPackageName())
                .appendQueryParameter("utm_medium", "app")
                .build().toString();
    }

    public void trackScreenView(ScreenName screenName) {
        track("screen_view", "screen", screenName);
    }

    public void trackAboutScreenView() {
        track("screen_view", "screen", "about");
    }

    public void trackLicensesScreenView() {
        track("screen_view", "screen", "licenses");
    }

    public void trackPlayerScreenView(Stream stream) {
        track("screen_view", "screen", "player", "stream", stream);
    }

    public void trackProgramsListScreenView(Station station, String contentType) {
        track("screen_view", "screen", "programs", "station", station, "content_type", contentType);
    }

    public void trackProgramsListChannelScreenView(Channel channel) {
        track("screen_view", "screen", "programs_channel", "channel", channel);
    }

    public void trackTabView(Station station, String position, String name) {
        track("tab_view", "station", station, "position", position, "name", name);
    }

    public void trackNewsView(Station station, Article article) {
        // Unlike the station, the article is dereferenced here, so it must not be null.
        track("news_view", "station", station, "article", article.getId());
    }

    public void trackStreamAction(Station station, Stream stream, StreamAction action, StreamActionScreen screen) {
        track("stream_action", "station", station, "stream", stream, "action", action, "screen", screen);
    }

    public void trackDownloadEvent(Stream stream) {
        track("download", "stream", stream);
    }

    public void trackFollowChannel(Channel channel) {
        track("follow_channel", "channel", channel);
    }

    public void trackUnFollowChannel(Channel channel) {
        track("unfollow_channel", "channel", channel);
    }

    public void trackAutoPlaySetting(boolean autoPlay) {
        // The boolean is sent as "true" or "false".
        track("autoplay_setting", "enabled", autoPlay);
    }

    public void trackPurchaseAction(String stationId, Event.NameEnum name) {
        // The station comes as a plain id string, passed on unchanged.
        track("purchase_action", "station", stationId, "name", name);
    }

    public void trackRewardPopupView(String stationId) {
        track("reward_popup_view", "station", stationId);
    }

    public void trackError(String stationId, Event.NameEnum name, String type, Exception exception) {
        // exception.toString() runs before track, so exception must not be null; its text is the
        // class name, followed by the message when there is one.
        track("error", "station", stationId, "name", name, "type", type, "message", exception.toString());
    }

    public void trackAdView(String stationId, String adUnit) {
        track("ad_view", "station", stationId, "ad_unit", adUnit);
    }

    /**
     * Overloads the id-based trackAdView above; this one sends the station's id, the config and
     * the hash through trackAd.
     */
    public void trackAdView(Station station, String configId, String adHash) {
        trackAd("ad_view", station, configId, adHash, null);
    }

    public void trackAdImpression(Station station, String configId, String adHash) {
        trackAd("ad_impression", station, configId, adHash, null);
    }

    public void trackAdClick(Station station, String configId, String adHash) {
        trackAd("ad_click", station, configId, adHash, null);
    }

    public void trackAdLoad(Station station, String configId, String adHash) {
        trackAd("ad_load", station, configId, adHash, null);
    }

    /**
     * errorCode comes before adHash here, while trackAd takes adHash first; the call below puts
     * them back in trackAd's order.
     */
    public void trackAdFailed(Station station, String configId, String errorCode, String adHash) {
        trackAd("ad_failed", station, configId, adHash, errorCode);
    }

    public void trackAdRewardSuccess(Station station, String configId, String adHash) {
        trackAd("ad_reward_success", station, configId, adHash, null);
    }

    public void trackAdRewardFailed(Station station, String configId, String errorCode, String adHash) {
        trackAd("ad_reward_failed", station, configId, adHash, errorCode);
    }

    public void trackAdVideoSuccess(Station station, String configId, String adHash) {
        trackAd("ad_video_success", station, configId, adHash, null);
    }

    public void trackAdVideoDismissed(Station station, String configId, String adHash) {
        trackAd("ad_video_dismissed", station, configId, adHash, null);
    }

    public void trackAdDismissed(Station station, String configId, String adHash) {
        trackAd("ad_dismissed", station, configId, adHash, null);
    }

    /**
     * The error pair appears only for the failure events; every other caller passes null, which
     * track drops.
     */
    private void trackAd(String event, Station station, String configId, String adHash, String errorCode) {
        track(event, "station", station, "config", configId, "ad_hash", adHash, "error", errorCode);
    }
}
