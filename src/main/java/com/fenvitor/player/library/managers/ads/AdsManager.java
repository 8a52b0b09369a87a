/*
 * Manages station advertising. It fetches one StationAdConfig per station from the API and caches
 * it by station id. When a station is set up, it starts the MoPub, AerServ and Prebid SDKs as
 * needed, maps configs onto triggers (play, pause, stream end, station selection) and preloads
 * interstitial and rewarded ad objects into loadedAdsMap, keyed by config id. Player entry events,
 * app visibility and showPrerollAds decide when a triggered ad is shown, gated by install time and
 * last-interstitial time persisted in SharedPreferences. Banners are built through
 * AdvertisingBannerView and tracked weakly so they can be paused, resumed or destroyed together.
 * initialize must run before getInstance, and getStationConfig must have delivered before
 * setupStationConfigs.
 */
package com.fenvitor.player.library.managers.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aerserv.sdk.AerServAd;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServSdk;
import com.aerserv.sdk.AerServSettings;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.ANRetrofit;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.MediaAdsPlayer;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.restrict.RestrictionsManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.layouts.SingleScreenActivity;
import com.fenvitor.player.library.ui.engine.views.GeneralActionBus;
import com.fenvitor.player.library.ui.engine.views.ads.AerservUserConsentDialogFragment;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdBus;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdEvent;
import com.fenvitor.player.library.ui.engine.views.ads.UserConsentBus;
import com.fenvitor.player.library.utils.StringUtil;
import com.fenvitor.playerlibrary.api.AdsApi;
import com.fenvitor.playerlibrary.model.AdmobInterstitialConfig;
import com.fenvitor.playerlibrary.model.AdmobRewardedConfig;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.AerServBannerConfig;
import com.fenvitor.playerlibrary.model.AerServInterstitialConfig;
import com.fenvitor.playerlibrary.model.BannerAdConfig;
import com.fenvitor.playerlibrary.model.DFPInterstitialConfig;
import com.fenvitor.playerlibrary.model.DFPVastConfig;
import com.fenvitor.playerlibrary.model.EmbeddedAdConfig;
import com.fenvitor.playerlibrary.model.FacebookInterstitialConfig;
import com.fenvitor.playerlibrary.model.FacebookRewardedConfig;
import com.fenvitor.playerlibrary.model.LayoutAdConfig;
import com.fenvitor.playerlibrary.model.MopubBannerConfig;
import com.fenvitor.playerlibrary.model.MopubInterstitialConfig;
import com.fenvitor.playerlibrary.model.MopubNativeConfig;
import com.fenvitor.playerlibrary.model.PrebidBannerConfig;
import com.fenvitor.playerlibrary.model.PrebidInterstitialConfig;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.StationAdConfig;
import com.fenvitor.playerlibrary.model.Stream;
import com.fenvitor.playerlibrary.model.TriggeredAdConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.prebid.mobile.core.AdUnit;
import org.prebid.mobile.core.BannerAdUnit;
import org.prebid.mobile.core.InterstitialAdUnit;
import org.prebid.mobile.core.Prebid;
import org.prebid.mobile.core.PrebidException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;
import rx.subjects.Subject;

/**
 * Class that handles the station ads integration: downloads the ad configs of a station, displays banners and
 * shows the ads mapped on triggers (play, pause, stream end, station selection).
 */

public class AdsManager {

    /**
     * Also used as the name of the private SharedPreferences file opened in the constructor, so
     * renaming it loses the stored install and interstitial times.
     */
    static final String TAG = "AdsManager";

    /**
     * Written only once, on the first construction that finds no stored value; the free-time
     * window after install is measured from it.
     */
    private static final String KEY_INSTALL_TIME = "install_time";
    /**
     * Rewritten by updateLastInterstitialTime after each shown interstitial, so the pacing between
     * interstitials carries over app restarts.
     */
    private static final String KEY_LAST_INTERSTITIAL_TIME = "last_interstitial_time";
    /**
     * Stored as an int in the same preferences file: -1 (the default when read) means the user was
     * never asked, 1 means consent was given, 0 means it was refused.
     */
    public static String KEY_AERSERV_USER_CONSENT = "player.key.aerserv.user_consent";

    /**
     * Delay in milliseconds before a failed interstitial load is retried; the retry is skipped for
     * SELECT_STATION interstitials.
     */
    private static final long REFRESH_TIME = 60000;

    /**
     * IMA manager of the embedded ad currently loaded or playing. It is destroyed on every entry
     * change and before a new embedded ad is set up, and paused or resumed with app visibility.
     */
    private com.google.ads.interactivemedia.v3.api.AdsManager playingVastManager;
    /**
     * The loader listeners are kept in fields so setupAndPlayEmbeddedAd can detach them from the
     * previous loader before it creates a new one.
     */
    private AdsLoader.AdsLoadedListener adsLoadedListener;
    private AdErrorEvent.AdErrorListener adErrorListener;
    private AdsLoader mAdsLoader;

    private SharedPreferences sharedPreferences;

    /**
     * how frequent we display ad for sure (every 10 minutes)
     */
    private static final long DEFAULT_AD_RATE = 10 * 60 * 1000;

    /**
     * no interstitials are shown during this time after install (24 hours)
     */
    private static final long DEFAULT_NO_INTERSTITIAL_TIME = 24 * 1000 * 60 * 60;
    /**
     * Thresholds for adLogLevel: level 1 sends impressions and clicks, level 2 adds views,
     * dismissals and reward and video results, level 3 adds loads and failed loads. Each check
     * uses >=, so a higher level includes everything below it.
     */
    private static final int INTERSTITIAL_VIDEO_REWAREDED_LOAD_AND_FAILED_LOADS_LOG_LEVEL = 3;
    private static final int INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL = 2;
    private static final int INTERSTITIAL_VIDEO_REWAREDED_IMPRESSIONS_AND_CLICKS_LOG_LEVEL = 1;

    /**
     * Current pacing values in milliseconds. applyStationConfig resets them to the defaults and
     * setupTriggerTimes overwrites them from trigger configs; per-config rate and free time still
     * override them when an ad is checked.
     */
    private long interstitialAdRate = DEFAULT_AD_RATE;
    private long noInterstitialTime = DEFAULT_NO_INTERSTITIAL_TIME;
    /**
     * Replaced by each initialize call and set to null by clean; getInstance returns null outside
     * that window.
     */
    private static AdsManager instance;

    /**
     * Held weakly so the manager does not keep a finished activity alive; SDK ad objects, the
     * AerServ init and the consent dialog take their context from it.
     */
    private WeakReference<AppCompatActivity> activityRef;
    /**
     * Read only by interstitialClosed, which notifies it once and then clears it.
     */
    private AdsListener adsListener;
    private Context context;
    private long installTime;
    private long lastInterstitialTime;
    /**
     * The station last passed to setupStationConfigs; every tracking helper sends it to analytics.
     */
    private Station station;

    private ANRetrofit<AdsApi> anRetrofit;
    // a list of ads for each station id
    private Map<String, StationAdConfig> stationAdConfigMap;

    /**
     * Runs on the main looper; used for delayed interstitial retries and for triggered ads that
     * are posted with a delay.
     */
    Handler handler;
    /**
     * Must be set through setAdsContainer before an embedded ad is played, because
     * setupAndPlayEmbeddedAd makes it visible and uses it as the IMA display container.
     */
    private RelativeLayout adsContainer;

    // station only configuration
    private StationAdConfig stationAdConfig;

    /**
     * station banner config and the views that display it
     */
    private BannerAdConfig bannerAdConfig;
    /**
     * Holders registered by loadBanner. When a station mapping picks a banner config, the banner
     * is displayed in every holder that is still alive; resetBanners clears the list.
     */
    private List<WeakReference<ViewGroup>> stationBannerViews;
    /**
     * Layout id to holder, filled by loadLayoutAd even when the station has no ad for that layout.
     */
    private Map<String, WeakReference<ViewGroup>> layoutAdViews;

    /**
     * Shared list handed to AdvertisingBannerView through withBanners; pause, resume and reset
     * walk it and skip entries whose referent has been collected.
     */
    private List<WeakReference<Object>> allBanners;
    /**
     * Ad unit ids of layout banners loaded with addToMain; resumeBanners pauses these on a new
     * entry and resumes them otherwise.
     */
    private List<String> mainBannersAdUnitIds;
    //Main banners which are added to the bottom of the page and are always visible
    private List<String> mainBottomBanners;

    /**
     * interstitials will be automatically added here
     */
    private Map<TriggeredAdConfig.TriggersEnum, TriggeredAdConfig> triggeredAds;

    /**
     * 'cached' interstitials to be displayed on triggering
     */
    private Map<String, Object> loadedAdsMap;


    /**
     * Stopped at the start of every entry event that carries an entry id.
     */
    private MediaAdsPlayer mediaAdsPlayer;
    /**
     * Time at which the most recently scheduled banner resume runs. resumeBanner uses it to space
     * resumes, and resetResumeAdHandler sets it back to 0.
     */
    private long lastResumeTimeStamp;
    /**
     * A separate handler, so removeCallbacksAndMessages(null) in resetResumeAdHandler cancels only
     * pending banner resumes and not the interstitial retries on handler.
     */
    private Handler adResumeHandler;

    /**
     * when not on store, this device is registered as a test device
     */
    private boolean showTestAd;
    /**
     * Uppercase MD5 of the device's ANDROID_ID; added as a test device to AdMob and DFP requests
     * when showTestAd is true.
     */
    private String deviceId;

    /**
     * Holds the latest AdsEvent so that a subscriber arriving later still receives it.
     */
    private Subject<AdsEvent, AdsEvent> adsEventSubject;
    /**
     * Moved to the computation scheduler and replayed with size 1 through a single shared
     * connection, made on the first subscription.
     */
    private Observable<AdsEvent> adsEventObservable;

    /**
     * The three subscriptions are released by cleanInternal; userConsentSubscription exists only
     * once initAerServ has found an AerServ unit.
     */
    private Subscription appStateSubscription;
    private Subscription entryEventsSubscription;
    private Subscription userConsentSubscription;

    /**
     * In seconds, as playTriggeredAd multiplies the delay by 1000; it stays 0 unless the
     * application config supplies a value.
     */
    private int interstitialOnPlayDelay = 0;

    /**
     * Represents log level for ads events
     */
    private int adLogLevel;

    /**
     * The old instance is cleaned first so its RxJava subscriptions are released before the
     * replacement subscribes again.
     */
    public static void initialize(Context context) {
        clean();
        instance = new AdsManager(context);
    }

    public static AdsManager getInstance() {
        return instance;
    }

    /**
     * Calls getInstance on PlayerManager, AppStateManager and ApplicationManager and uses the
     * first two directly, so those managers must be initialized before this one.
     */
    private AdsManager(final Context context) {

        // The base URL comes from a string resource; getStationConfig and getAdvertisingTag both
        // go through this service.
        anRetrofit = new ANRetrofit.Builder<AdsApi>()
                .baseUrl(context.getString(R.string.an_player_api))
                .setService(AdsApi.class)
                .build();

        handler = new Handler(context.getMainLooper());
        adResumeHandler = new Handler(context.getMainLooper());

        this.context = context;
        stationAdConfigMap = Collections.synchronizedMap(new HashMap<String, StationAdConfig>());
        stationBannerViews = new ArrayList<>();
        layoutAdViews = new HashMap<>();
        allBanners = new ArrayList<>();
        mainBottomBanners = new ArrayList<>();
        mainBannersAdUnitIds = new ArrayList<>();
        triggeredAds = new HashMap<>();
        loadedAdsMap = new HashMap<>();
        mediaAdsPlayer = new MediaAdsPlayer(context);
        // when we're not on store, we show test ads
        showTestAd = !context.getResources().getBoolean(R.bool.cfg_is_on_store);

        deviceId = Util.md5(
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
        ).toUpperCase();

        // Replays only the last event, so a new subscriber sees the current ad state and not the
        // whole history.
        adsEventSubject = ReplaySubject.createWithSize(1);
        adsEventObservable = adsEventSubject
                .observeOn(Schedulers.computation())
                .subscribeOn(Schedulers.computation())
                .replay(1)
                .autoConnect();

        // For each event whose entry has an id, it stops the media ad, announces CHANGE_STREAM on
        // state NONE and destroys the current embedded ad. For entries that are not YouTube, it
        // then plays the PAUSE or STREAM_END triggered ad with no delay.
        entryEventsSubscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(EntryEvent event) {
                // Events without an entry or entry id are ignored entirely, including the teardown
                // below.
                if (event.getEntry() != null && event.getEntry().getId() != null) {
                    // update entry events: reset view of the prev station
                    mediaAdsPlayer.stop();
                    if (event.getState() == EntryEvent.State.NONE) {
                        updateEntry(new AdsEvent(AdsEvent.Type.CHANGE_STREAM));
                    }
                    if (playingVastManager != null) {
                        playingVastManager.destroy();
                    }
                    if (event.getEntry().getType() != Stream.TypeEnum.YOUTUBE) {
                        if (event.getState() == EntryEvent.State.PAUSED) {
                            // triggeredAds.get returns null when no config is mapped for PAUSE;
                            // playTriggeredAd then shows nothing, though it still runs its
                            // ads-free check and posts to the handler.
                            playTriggeredAd(triggeredAds.get(TriggeredAdConfig.TriggersEnum.PAUSE), 0);
                        } else if (event.getState() == EntryEvent.State.END) {
                            playTriggeredAd(triggeredAds.get(TriggeredAdConfig.TriggersEnum.STREAM_END), 0);
                        }
                    }
                }
            }
        });

        sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        installTime = sharedPreferences.getLong(KEY_INSTALL_TIME, 0);
        // A stored 0 means first run, so the current time becomes the install time and the
        // free-time window starts now.
        if (installTime == 0) {
            installTime = System.currentTimeMillis();
            sharedPreferences.edit().putLong(KEY_INSTALL_TIME, installTime).apply();
        }

        // A missing value reads as 0, so with no interstitial shown yet, the elapsed time since
        // the last one is huge and the rate check passes.
        lastInterstitialTime = sharedPreferences.getLong(KEY_LAST_INTERSTITIAL_TIME, 0);
        // Observed on the main thread. When the app goes hidden, the embedded ad is paused,
        // pending banner resumes are cancelled and every banner is paused. Becoming visible only
        // resumes the embedded ad; banners are resumed by the resume methods callers invoke.
        appStateSubscription = AppStateManager.getInstance().getAppVisibleObservable()
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(visible -> {
            if (visible) {
                if (playingVastManager != null) {
                    playingVastManager.resume();
                }
            } else {
                if (playingVastManager != null) {
                    playingVastManager.pause();
                }
                resetResumeAdHandler();
                pauseBanners();
            }
        }, (e) -> {
            Log.e(TAG, "How on earth can we have an error here?", e);
        });

        // The error callback is empty, so a failed application load leaves interstitialOnPlayDelay
        // at 0.
        ApplicationManager.getInstance()
                .subscribeToApplication(application -> {
                    if(application.getInterstitialOnPlayDelay() != null) {
                        interstitialOnPlayDelay = application.getInterstitialOnPlayDelay().intValue();
                    }
                }, error -> {

                });
        // Falls back to 0, which disables tracking, when the application manager is not available.
        adLogLevel = ApplicationManager.getInstance() != null ? ApplicationManager.getInstance().getAppLogLevel() : 0;
    }

    /**
     * Delivers AdsEvents on the main thread, starting with the last one emitted. Errors are
     * swallowed, and the caller owns the returned Subscription and must unsubscribe it.
     */
    public Subscription subscribeToEntryEvents(Action1<AdsEvent> subscriber) {
        return adsEventObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber, (e) -> {
        });
    }

    private void updateEntry(AdsEvent event) {
        this.adsEventSubject.onNext(event);
    }

    /**
     * Bring the station configs. After this, InterstitialAd objects will become available for caching
     *
     * @param stationId the id in the proxy database
     */
    public Observable<StationAdConfig> getStationConfig(String stationId) {
        // Cleared at once so loadBanner does not show the previous station's banner while the new
        // config is loading; it stays null until a mapping picks a banner config.
        bannerAdConfig = null;
        // The returned Observable does nothing until subscribed. doOnNext runs on the io thread
        // before results move to the main thread, which is why stationAdConfigMap is a
        // synchronized map.
        return anRetrofit.getService()
                .getStationConfigs(stationId)
                .doOnNext((config) -> {
                    Log.d(TAG, "ad config downloaded for " + stationId);
                    stationAdConfigMap.put(stationId, config);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Calls the advertising tag endpoint when pixalate is enabled
     */
    public void getAdvertisingTag(String entryId, String adConfigId, boolean userConsent, final int adHash) {
        // Runs only when the application manager exists and the feature flag is set. The request
        // is fire-and-forget: success and failure are only logged, and adHash is sent as its
        // decimal string.
        if (ApplicationManager.getInstance() != null
                && ApplicationManager.getInstance().isPixalateEnabled()) {
            Log.d(TAG, "getAdvertisingTag");
            anRetrofit.getService()
                    .getAdvertisingTag(entryId, adConfigId, userConsent, null, null, String.valueOf(adHash))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .subscribe((bool) -> {
                        Log.d(TAG, "getAdvertisingTag finished");
                    }, (e) -> {
                        Log.e(TAG, "Could not perform call", e);
                        e.printStackTrace();
                    });
        }
    }

    /**
     * Pause ALL ad banner views
     */
    private synchronized void pauseBanners() {
        // Entries whose banner was collected return null and fail both instanceof checks, so they
        // are skipped. Synchronized with resumeBanners so the two walks do not interleave.
        for (WeakReference<Object> bannerWeak : allBanners) {
            Object banner = bannerWeak.get();
            if (banner instanceof AdView) {
                pauseBanner((AdView) banner);
            } else if (banner instanceof AerServBannerExtended) {
                pauseBanner((AerServBannerExtended) banner);
            }
        }
    }

    /**
     * Resumes or pauses the banners depending on whether they are main or bottom banners.
     *
     * @param isNewEntry true when a new entry is loaded
     */
    public synchronized void resumeBanners(boolean isNewEntry) {
        // Main banners pause on a new entry and resume otherwise. Bottom banners always resume.
        // Other banners resume on a new entry and pause otherwise. An id in both lists is treated
        // as main because that test comes first. Example: a layout banner loaded with addToMain,
        // called with isNewEntry true, is paused.
        for (WeakReference<Object> bannerWeak : allBanners) {
            Object banner = bannerWeak.get();
            if (banner instanceof AdView) {
                AdView adView = (AdView) banner;
                boolean isMainBanner = mainBannersAdUnitIds.contains(adView.getAdUnitId());
                boolean bottomBanner = mainBottomBanners.contains(adView.getAdUnitId());
                if (isMainBanner) {
                    if (isNewEntry) {
                        pauseBanner(adView);
                    } else {
                        resumeBanner(adView);
                    }
                } else {
                    if (bottomBanner) {
                        resumeBanner(adView);
                    } else if (isNewEntry) {
                        resumeBanner(adView);
                    } else {
                        pauseBanner(adView);
                    }
                }
            } else if (banner instanceof AerServBannerExtended) {
                AerServBannerExtended adView = (AerServBannerExtended) banner;
                boolean isMainBanner = mainBannersAdUnitIds.contains(adView.getAdUnitId());
                boolean bottomBanner = mainBottomBanners.contains(adView.getAdUnitId());
                if (isMainBanner) {
                    if (isNewEntry) {
                        pauseBanner(adView);
                    } else {
                        resumeBanner(adView);
                    }
                } else {
                    if (bottomBanner) {
                        resumeBanner(adView);
                    } else if (isNewEntry) {
                        resumeBanner(adView);
                    } else {
                        pauseBanner(adView);
                    }
                }
            }
        }
    }

    final AdRequest.Builder getAdmobBuilder(AdvertisingConfig config) {
        // A fixed test device id is always added; the hashed id of this device is added only when
        // the build is not the store build.
        AdRequest.Builder requestBuilder = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        if (showTestAd) {
            requestBuilder = requestBuilder.addTestDevice(deviceId);
        }
        // Keywords are optional; a null or empty list adds none.
        if (config.getKeywords() != null && config.getKeywords().size() > 0) {
            for (String keyword : config.getKeywords()) {
                requestBuilder.addKeyword(keyword);
            }
        }
        return requestBuilder;
    }

    /**
     * Same base as getAdmobBuilder, plus the station's DFP key tags as custom targeting. Before
     * setupStationConfigs has stored a stationAdConfig, no targeting is added.
     */
    final PublisherAdRequest.Builder getDFPBuilder(AdvertisingConfig config) {
        PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        if (showTestAd) {
            requestBuilder = requestBuilder.addTestDevice(deviceId);
        }
        if (config.getKeywords() != null && config.getKeywords().size() > 0) {
            for (String keyword : config.getKeywords()) {
                requestBuilder.addKeyword(keyword);
            }
        }
        if (stationAdConfig != null && stationAdConfig.getDfpKeyTags() != null) {
            for (String tag : stationAdConfig.getDfpKeyTags().keySet()) {
                requestBuilder.addCustomTargeting(tag, stationAdConfig.getDfpKeyTags().get(tag));
            }
        }
        return requestBuilder;
    }

    /**
     * Applies the loaded ad config of the given station and preloads its ads
     *
     * @param station the station in the proxy database
     */
    public void setupStationConfigs(final SingleScreenActivity activity, final Station station) {

        // Activity and station are stored before the config check, so they are updated even when
        // the method returns early for lack of a config.
        activityRef = new WeakReference<>(activity);
        this.station = station;

        // Null when getStationConfig has not yet delivered for this station id, or has never been
        // called for it.
        StationAdConfig config = stationAdConfigMap.get(station.getId());

        // if we have no ads loaded, then do nothing
        if (config == null) {
            Log.d(TAG, "current station has no ads configuration loaded");
            return;
        }

        Log.d(TAG, "loaded station " + station.getId() + " configs");
        stationAdConfig = config;

        // initAerServ needs activityRef, set above. applyStationConfig must run before the trigger
        // loop because it rebuilds triggeredAds, which the loop reads.
        initMopub(config);
        initAerServ(config);
        applyStationConfig(config);

        // Add ads for current selected station
        for (TriggeredAdConfig.TriggersEnum trigger : triggeredAds.keySet()) {

            TriggeredAdConfig adConfig = triggeredAds.get(trigger);
            if (adConfig instanceof AdmobInterstitialConfig) {
                setupInterstitial(trigger, (AdmobInterstitialConfig) adConfig);
            } else if (adConfig instanceof FacebookInterstitialConfig) {
                setupInterstitial(trigger, (FacebookInterstitialConfig) adConfig);
            } else if (adConfig instanceof MopubInterstitialConfig) {
                setupInterstitial(trigger, (MopubInterstitialConfig) adConfig);
            } else if (adConfig instanceof DFPInterstitialConfig) {
                setupInterstitial(trigger, (DFPInterstitialConfig) adConfig);
            } else if (adConfig instanceof PrebidInterstitialConfig) {
                setupInterstitial(trigger, (PrebidInterstitialConfig) adConfig);
            } else if (adConfig instanceof AerServInterstitialConfig) {
                setupInterstitial((AerServInterstitialConfig) adConfig);
            } else if(adConfig instanceof DFPVastConfig){
                if(trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION){
                    setupAndPlayEmbeddedAd((DFPVastConfig) adConfig);
                }
            }
        }

        // preload channel and stream ads
        for (String channelId : config.getChannelAds().keySet()) {
            preloadTriggerAds(config.getChannelAds().get(channelId));
        }
        for (String streamId : config.getStreamAds().keySet()) {
            preloadTriggerAds(config.getStreamAds().get(streamId));
        }

        // preload rewarded ads
        for (AdvertisingConfig adConfig : config.getStationAds()){
            if(adConfig instanceof AdmobRewardedConfig){
                setupRewardedAd((AdmobRewardedConfig) adConfig);
            } else if(adConfig instanceof FacebookRewardedConfig) {
                setupRewardedAd((FacebookRewardedConfig) adConfig);
            }
        }
    }

    private void initAerServ(StationAdConfig config) {
        // The SDK is initialised once per process; later stations reuse that init even if they
        // carry a different AerServ unit.
        if(AerServSettings.isInitDone()) {
            // Already initialized aerserv
            return;
        }
        Log.d(TAG, "start searching for aerserv id");
        // Searches station ads, then view ads, then each channel list, then each stream list, and
        // keeps the first AerServ banner or interstitial unit it finds.
        String aerServId = getAerServUnitId(config.getStationAds());
        if (aerServId == null) {
            aerServId = getAerServUnitId(config.getViewAds().values());
        }
        for (List<AdvertisingConfig> channelAdConfigs : config.getChannelAds().values()) {
            if (aerServId != null) {
                break;
            }
            aerServId = getAerServUnitId(channelAdConfigs);
        }
        for (List<AdvertisingConfig> streamAdConfigs : config.getStreamAds().values()) {
            if (aerServId != null) {
                break;
            }
            aerServId = getAerServUnitId(streamAdConfigs);
        }

        if(aerServId != null) {
            // The application config's AerServ app id wins when it is not empty; otherwise the id
            // comes from a resource.
            String aerServAppId = TextUtils.isEmpty(ApplicationManager.getInstance().getAerServAppId())?
                    context.getResources().getString(R.string.cfg_aerserv_app_id) : ApplicationManager.getInstance().getAerServAppId();
            AerServSdk.init(activityRef.get(), aerServAppId);

            int aerservConsent = sharedPreferences.getInt(KEY_AERSERV_USER_CONSENT, -1);
            // The dialog is shown only when no answer is stored and the user is in a GDPR country;
            // its result comes back through UserConsentBus below.
            if(aerservConsent == -1) {
                // Never asked the user, ask him for consent
                if(ApplicationManager.getInstance().isGdprCountry() && aerServId != null) {
                    AerservUserConsentDialogFragment aerservUserConsentDialogFragment = new AerservUserConsentDialogFragment();
                    Util.showDialog(activityRef.get().getSupportFragmentManager(), aerservUserConsentDialogFragment, "dialog");
                }
            }
            // Each AERSERV consent event is applied to the SDK and stored as 1 or 0, so the dialog
            // is not shown again on later runs.
            userConsentSubscription = UserConsentBus.getInstance().observe()
                    .subscribe(consent -> {
                        switch (consent.getType()) {
                            case AERSERV:
                                AerServSdk.setGdprConsentFlag(activityRef.get(), consent.isConsent());
                                sharedPreferences.edit().putInt(KEY_AERSERV_USER_CONSENT, consent.isConsent() ? 1 : 0).apply();
                                break;
                            default:
                                break;
                        }
                    }, err -> {
                        Log.e(TAG, "Error occurred while receiving userconsentbus event", err);
                    });
        }
    }

    private void initMopub(final StationAdConfig config) {
        // Skipped once the SDK is initialised, so only the first station with a MoPub unit decides
        // which id is used to initialise.
        if(MoPub.isSdkInitialized()) {
            // Already initialized
            return;
        }
        Log.d(TAG, "start searching for mopub id");
        // Same search order as initAerServ: station ads, view ads, channel lists, stream lists;
        // any MoPub banner, interstitial or native unit qualifies.
        String mopubId = getMopubId(config.getStationAds());
        if (mopubId == null) {
            mopubId = getMopubId(config.getViewAds().values());
        }
        for (List<AdvertisingConfig> channelAdConfigs : config.getChannelAds().values()) {
            if (mopubId != null) {
                break;
            }
            mopubId = getMopubId(channelAdConfigs);
        }
        for (List<AdvertisingConfig> streamAdConfigs : config.getStreamAds().values()) {
            if (mopubId != null) {
                break;
            }
            mopubId = getMopubId(streamAdConfigs);
        }
        if (mopubId != null) {
            Log.d(TAG, "initialize mopub");
            // The completion callback checks GDPR status: when the personal information manager
            // says a consent dialog is needed, it loads the dialog and shows it once loaded;
            // failures are only logged.
            MoPub.initializeSdk(context, new SdkConfiguration
                    .Builder(mopubId)
                    .build(), () -> {
                        Log.d(TAG, "mopub initialized");
                        // For gdpr
                        if(MoPub.getPersonalInformationManager() != null) {
                            if (MoPub.getPersonalInformationManager().shouldShowConsentDialog()) {
                                MoPub.getPersonalInformationManager().loadConsentDialog(new ConsentDialogListener() {
                                    @Override
                                    public void onConsentDialogLoaded() {
                                        MoPub.getPersonalInformationManager().showConsentDialog();
                                    }

                                    @Override
                                    public void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode) {
                                        Log.d(TAG, "error loading mopub dialog" + moPubErrorCode.toString());
                                    }
                                });
                            } else {
                                Log.d(TAG, "mopub dialog not needed");
                            }
                        } else {
                            Log.d(TAG, "mopub personalinfirmation is null");
                        }
            });
        }
    }

    /**
     * Returns the ad unit of the first MoPub banner, interstitial or native config, or null when
     * there is none, including for an empty collection.
     */
    private String getMopubId(Collection<AdvertisingConfig> configs) {
        for (AdvertisingConfig adConfig : configs) {
            if (adConfig instanceof MopubBannerConfig
                    || adConfig instanceof MopubInterstitialConfig
                    || adConfig instanceof MopubNativeConfig) {
                Log.d(TAG, "found mopub id = " + adConfig.getAdUnit());
                return adConfig.getAdUnit();
            }
        }
        return null;
    }

    /**
     * Returns the ad unit of the first AerServ banner or interstitial config, or null when there
     * is none.
     */
    private String getAerServUnitId(Collection<AdvertisingConfig> configs) {
        for (AdvertisingConfig adConfig : configs) {
            if ((adConfig instanceof AerServBannerConfig)
                    || (adConfig instanceof AerServInterstitialConfig)) {
                Log.d(TAG, "found aerserv id = " + adConfig.getAdUnit());
                return adConfig.getAdUnit();
            }
        }
        return null;
    }

    /**
     * Handle common configuration for station
     *
     * @param config the loaded config (not null !!)
     */
    private void applyStationConfig(final StationAdConfig config) {

        // The defaults and the triggers are reset before mapping, so a rate, free time or
        // triggered ad from the previous station does not carry over.
        noInterstitialTime = DEFAULT_NO_INTERSTITIAL_TIME;
        interstitialAdRate = DEFAULT_AD_RATE;
        triggeredAds.clear();

        // handle banners that are permanently present
        mapAdsOnTriggersForStation(config.getStationAds());

        // Builds Prebid units from the station ads: LARGE banners get 300x250, MEDIUM 320x100 and
        // SMALL 320x50; any other size adds none. Example: [banner SMALL unit A, interstitial unit
        // B] yields A at 320x50 plus B, and the account uid is B's, since the last Prebid config
        // wins.
        ArrayList<AdUnit> adUnitList = new ArrayList<>();
        String accountUid = null;
        for(AdvertisingConfig adConfig : config.getStationAds()){
            if(adConfig instanceof PrebidBannerConfig){
                BannerAdUnit adUnit = new BannerAdUnit(adConfig.getAdUnit(), adConfig.getConfigUid());
                accountUid = adConfig.getAccountUid();
                switch (((PrebidBannerConfig) adConfig).getSize()){
                    case LARGE:
                        adUnit.addSize(300, 250);
                        break;
                    case MEDIUM:
                        adUnit.addSize(320, 100);
                        break;
                    case SMALL:
                        adUnit.addSize(320, 50);
                        break;
                    default:break;
                }

                adUnitList.add(adUnit);
            } else if(adConfig instanceof PrebidInterstitialConfig){
                accountUid = adConfig.getAccountUid();
                adUnitList.add(new InterstitialAdUnit(adConfig.getAdUnit(), adConfig.getConfigUid()));
            }
        }
        // Prebid.init is called only when a unit exists; a PrebidException is logged and the
        // station setup goes on without Prebid.
        if(adUnitList.size() > 0) {
            try {
                Prebid.init(context, adUnitList, accountUid);
            } catch (PrebidException e) {
                Log.d(TAG, "Failed to initialize Prebid");
                e.printStackTrace();
            }
        }
    }

    /**
     * Interstitials may have a trigger type, but we setup them anyway in case they are reloaded when user navigates back to this
     * activity
     *
     * @param configs the list of configs that maps to Interstitial ads
     */
    private void preloadTriggerAds(List<AdvertisingConfig> configs) {
        // Each config is handled by preloadTriggerAd; types it does not know, such as banners or
        // DFPVast, are ignored.
        for (AdvertisingConfig config : configs) {
            preloadTriggerAd(config);
        }
    }

    /**
     * Uses a null trigger, so the ad is cached but never shown on load, and it is reloaded after a
     * failure or a dismissal.
     */
    private void preloadTriggerAd(AdvertisingConfig config) {
        Log.d(TAG, "preloadTriggerAd");
        if (config instanceof AdmobInterstitialConfig) {
            setupInterstitial(null, (AdmobInterstitialConfig) config);
        } else if (config instanceof FacebookInterstitialConfig) {
            setupInterstitial(null, (FacebookInterstitialConfig) config);
        } else if (config instanceof MopubInterstitialConfig) {
            setupInterstitial(null, (MopubInterstitialConfig) config);
        } else if (config instanceof DFPInterstitialConfig) {
            setupInterstitial(null, (DFPInterstitialConfig) config);
        } else if (config instanceof AdmobRewardedConfig) {
            setupRewardedAd((AdmobRewardedConfig) config);
        } else if (config instanceof FacebookRewardedConfig) {
            setupRewardedAd((FacebookRewardedConfig) config);
        } else if (config instanceof PrebidInterstitialConfig){
            setupInterstitial(null, (PrebidInterstitialConfig) config);
        } else if (config instanceof AerServInterstitialConfig) {
            setupInterstitial((AerServInterstitialConfig) config);
        }
    }

    /**
     * Maps triggered ads and displays banner configs
     *
     * @param configs the config we're working with
     */
    private void mapAdsOnTriggers(List<AdvertisingConfig> configs) {
        // A null list, as when a channel or stream has no ads, is ignored. Any banner config, of
        // any size, becomes bannerAdConfig and is displayed in the live registered holders, so the
        // last banner in the list wins.
        if(configs == null) {
            return;
        }
        for (AdvertisingConfig config : configs) {
            mapAdOnTrigger(config);
            if (config instanceof BannerAdConfig) {
                bannerAdConfig = (BannerAdConfig) config;
                for (WeakReference<ViewGroup> adHolder : stationBannerViews) {
                    if (adHolder.get() == null) {
                        continue;
                    }
                    displayBanner(adHolder, null, config, null);
                }
            }
        }
    }

    /**
     * Unlike mapAdsOnTriggers, only SMALL banners become bannerAdConfig here; larger station
     * banners are left to renderAdsInPlayer and hasPlayerAds.
     */
    private void mapAdsOnTriggersForStation(List<AdvertisingConfig> configs) {
        if(configs == null) {
            return;
        }
        for (AdvertisingConfig config : configs) {
            mapAdOnTrigger(config);
            if (config instanceof BannerAdConfig) {
                BannerAdConfig adConfig = (BannerAdConfig) config;
                if (LayoutAdConfig.SizeEnum.SMALL == adConfig.getSize()) {
                    bannerAdConfig = adConfig;
                    for (WeakReference<ViewGroup> adHolder : stationBannerViews) {
                        if (adHolder.get() == null) {
                            continue;
                        }
                        displayBanner(adHolder, null, config, null);
                    }
                }
            }
        }
    }

    private void mapAdOnTrigger(AdvertisingConfig config) {
        // A disabling triggered config clears every trigger mapped so far, and a layout config
        // pauses all banners; any other type does both. Later configs in the same list still map.
        // Example: [A on PLAY, disabling B on PAUSE] leaves only PAUSE mapped to B.
        if(config.getDisableAds() != null && config.getDisableAds()) {
            if (config instanceof TriggeredAdConfig) {
                triggeredAds.clear();
            } else if (config instanceof LayoutAdConfig) {
                pauseBanners();
            } else if (config instanceof AdvertisingConfig) {
                triggeredAds.clear();
                pauseBanners();
            }
        }

        if (config instanceof TriggeredAdConfig) {
            TriggeredAdConfig c = (TriggeredAdConfig) config;
            // A later config for the same trigger replaces an earlier one, which is why
            // showPrerollAds maps station, channel and stream in that order.
            for (TriggeredAdConfig.TriggersEnum trigger : c.getTriggers()) {
                // map triggers to configs
                triggeredAds.put(trigger, c);
            }
            // handle time frames for interstitials
            setupTriggerTimes(c);
        }
    }

    /**
     * The builder gets the current activity, holder, label, config, listener and the shared banner
     * list; a null build, for a config it cannot render, is only logged.
     */
    private void displayBanner(WeakReference<ViewGroup> adHolder, TextView textView, AdvertisingConfig config, final AdsListener adsListener) {
        AdvertisingBannerView adView = AdvertisingBannerView.builder(activityRef.get())
                .withParentContainer(adHolder.get())
                .withAdsLabel(textView)
                .withAdConfig(config)
                .withAdListener(adsListener)
                .withBanners(allBanners)
                .build();
        if(adView != null) {
            adView.displayAdBanner();
        } else {
            Log.e(TAG, "Not able to build ad view from adConfig:" + config.getClass().getSimpleName());
        }

    }

    /**
     * We map 2 additional info from the interstitial
     *
     * @param c the config
     */
    private void setupTriggerTimes(TriggeredAdConfig c) {
        // Rate and free time come in seconds and are stored in milliseconds: a rate of 300 becomes
        // 300000. An embedded config without them sets the global value to 0, turning that gate
        // off; other configs without them keep the previous value.
        if (c.getRate() != null) {
            Log.d(TAG, "setInterstitialAdRate=" + c.getRate());
            // convert to milliseconds
            interstitialAdRate = c.getRate() * 1000L;
        } else if(c instanceof EmbeddedAdConfig) {
            Log.d(TAG, "setInterstitialAdRate=0 for EmbeddedAdConfig");
            interstitialAdRate = 0;
        }

        if (c.getFreeTime() != null) {
            noInterstitialTime = c.getFreeTime() * 1000L;
        }else if(c instanceof EmbeddedAdConfig) {
            noInterstitialTime = 0;
        }
    }

    /**
     * One InterstitialAd per config id. A SELECT_STATION ad shows as soon as it loads if the app
     * is visible; for other triggers it waits for playTriggeredAd. The object goes into
     * loadedAdsMap right after loadAd, so a second call with the same id does nothing even before
     * the load completes.
     */
    private void setupInterstitial(final TriggeredAdConfig.TriggersEnum trigger, final AdmobInterstitialConfig adConfig) {

        // this one is null sometimes
        if (adConfig == null || adConfig.getAdUnit() == null) {
            return;
        }

        if (loadedAdsMap.get(adConfig.getId()) == null) {
            // start caching ads
            final InterstitialAd ad = new InterstitialAd(activityRef.get());
            ad.setAdUnitId(adConfig.getAdUnit());
            ad.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d(TAG, "admob interstitial loaded ");
                    if (trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION && AppStateManager.getInstance().isAppVisibile()) {
                        ad.show();
                        updateLastInterstitialTime();
                    }
                    trackAdLoad(adConfig.getId(), String.valueOf(ad.hashCode()));
                }

                @Override
                public void onAdImpression() {
                    trackAdImpression(adConfig.getId(), String.valueOf(ad.hashCode()));
                }

                @Override
                public void onAdOpened() {
                    AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
                    trackAdView(adConfig.getId(), String.valueOf(ad.hashCode()));
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.d(TAG, "admob interstitial failed");
                    // restart service only if necessary
                    handler.postDelayed(() -> {
                        Log.d(TAG, "refresh interstitial");
                        if (ad != null && trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                            Log.d(TAG, "refresh interstitial -> start");
                            ad.loadAd(getAdmobBuilder(adConfig).build());
                        }
                    }, REFRESH_TIME);
                    trackAdFailed(adConfig.getId(), String.valueOf(i), String.valueOf(ad.hashCode()));
                }

                @Override
                public void onAdClicked() {
                    trackAdClick(adConfig.getId(), String.valueOf(ad.hashCode()));
                }

                /**
                 * @see #resumeBanners(boolean)
                 */
                @Override
                public void onAdClosed() {
                    // Reloading on close keeps the cached object ready for the next trigger, and
                    // updateLastInterstitialTime restarts the rate window.
                    super.onAdClosed();
                    interstitialClosed();
                    ad.loadAd(getAdmobBuilder(adConfig).build());
                    updateLastInterstitialTime();
                    trackAdDismissed(adConfig.getId(), String.valueOf(ad.hashCode()));
                }
            });

            // start loading it :)
            AdRequest adRequest = getAdmobBuilder(adConfig).build();
            ad.loadAd(adRequest);
            loadedAdsMap.put(adConfig.getId(), ad);
        }
    }

    /**
     * Works like the AdMob version but uses PublisherInterstitialAd and DFP requests, so the
     * station's key tags are sent as custom targeting on every load, retry and reload.
     */
    private void setupInterstitial(final TriggeredAdConfig.TriggersEnum trigger, final DFPInterstitialConfig adConfig) {
        if (adConfig == null || adConfig.getAdUnit() == null) {
            return;
        }
        if (loadedAdsMap.get(adConfig.getId()) == null) {
            // start caching ads
            final PublisherInterstitialAd ad = new PublisherInterstitialAd(activityRef.get());
            ad.setAdUnitId(adConfig.getAdUnit());
            ad.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d(TAG, "DFP interstitial loaded ");
                    if (trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION && AppStateManager.getInstance().isAppVisibile()) {
                        ad.show();
                        updateLastInterstitialTime();
                    }
                    trackAdLoad(adConfig.getId(), String.valueOf(ad.hashCode()));

                }

                @Override
                public void onAdImpression() {
                    trackAdImpression(adConfig.getId(), String.valueOf(ad.hashCode()));
                }

                @Override
                public void onAdOpened() {
                    AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
                    trackAdView(adConfig.getId(), String.valueOf(ad.hashCode()));

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.d(TAG, "DFP interstitial failed");
                    // restart service only if necessary
                    handler.postDelayed(() -> {
                        Log.d(TAG, "refresh interstitial");
                        if (ad != null && trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                            Log.d(TAG, "refresh interstitial -> start");
                            ad.loadAd(getDFPBuilder(adConfig).build());
                        }
                    }, REFRESH_TIME);
                    trackAdFailed(adConfig.getId(), String.valueOf(i), String.valueOf(ad.hashCode()));
                }

                @Override
                public void onAdClicked() {
                    trackAdClick(adConfig.getId(), String.valueOf(ad.hashCode()));
                }

                /**
                 * @see #resumeBanners(boolean)
                 */
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    interstitialClosed();
                    ad.loadAd(getDFPBuilder(adConfig).build());
                    updateLastInterstitialTime();
                    trackAdDismissed(adConfig.getId(), String.valueOf(ad.hashCode()));
                }
            });

            // start loading it :)
            PublisherAdRequest adRequest = getDFPBuilder(adConfig).build();
            ad.loadAd(adRequest);
            loadedAdsMap.put(adConfig.getId(), ad);
        }
    }

    /**
     * Prebid interstitials are served through a MoPubInterstitial. Bids are attached to a DFP
     * request built for this config, the interstitial is loaded, and the used bid is then detached
     * from that request.
     */
    private void setupInterstitial(final TriggeredAdConfig.TriggersEnum trigger, final PrebidInterstitialConfig adConfig) {
        if (adConfig == null || adConfig.getAdUnit() == null) {
            return;
        }
        if (loadedAdsMap.get(adConfig.getId()) == null) {
            // start caching ads
            final MoPubInterstitial ad = new MoPubInterstitial(activityRef.get(), adConfig.getAdUnit());
            ad.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                    if (trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION && AppStateManager.getInstance().isAppVisibile()) {
                        interstitial.show();
                    }
                    trackAdLoad(adConfig.getId(), String.valueOf(ad.hashCode()));
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode moPubErrorCode) {
                    Log.d(TAG, moPubErrorCode.toString());
                    handler.postDelayed(() -> {
                        Log.d(TAG, "refresh interstitial");
                        if (interstitial != null && trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                            Log.d(TAG, "refresh interstitial -> start");
                            interstitial.load();
                        }
                    }, REFRESH_TIME);
                    trackAdFailed(adConfig.getId(), moPubErrorCode.toString(), String.valueOf(ad.hashCode()));
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial interstitial) {
                    AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
                    trackAdView(adConfig.getId(), String.valueOf(ad.hashCode()));
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial interstitial) {
                    trackAdClick(adConfig.getId(), String.valueOf(ad.hashCode()));
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                    // Reloads after dismissal only for triggers other than SELECT_STATION; a
                    // station-selection ad is not reloaded.
                    if (trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                        interstitial.load();
                    }
                    trackAdDismissed(adConfig.getId(), String.valueOf(ad.hashCode()));
                }
            });

            PublisherAdRequest adRequest = getDFPBuilder(adConfig).build();
            Prebid.attachBids(adRequest, adConfig.getAdUnit(), context);
            ad.load();
            Prebid.detachUsedBid(adRequest);

            loadedAdsMap.put(adConfig.getId(), ad);
        }

    }

    /**
     * Takes no trigger, so it never shows on load; playTriggeredAd shows it without a readiness
     * check. Preload is on and the SDK refresh interval is 60.
     */
    private void setupInterstitial(final AerServInterstitialConfig adConfig) {
        Log.d(TAG, "setupAerServInterstitial");
        if (adConfig == null || adConfig.getAdUnit() == null) {
            Log.d(TAG, "setupAerServInterstitial null");
            return;
        }
        if (loadedAdsMap.get(adConfig.getId()) == null) {
            Log.d(TAG, "setup AerServ interstitial");
            // start caching ads
            AerServConfig aerServConfig = new AerServConfig(activityRef.get(), adConfig.getAdUnit())
                    .setPreload(true)
                    .setRefreshInterval(60);

            AerServInterstitial interstitial = new AerServInterstitial(aerServConfig);

            aerServConfig.setEventListener((event, list) -> {
                switch (event) {
                    case AD_LOADED:
                        Log.d(TAG, "Interstitial AerServ: " +  adConfig.getAdUnit() + "is loaded");
                        AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
                        trackAdLoad(adConfig.getId(), String.valueOf(interstitial.hashCode()));
                        break;
                    // After dismissal a new AerServInterstitial is built from the same config and
                    // replaces the map entry, so the next trigger shows a fresh object; the
                    // listener still reports the first object's hash.
                    case AD_DISMISSED:
                        interstitialClosed();
                        loadedAdsMap.put(adConfig.getId(), new AerServInterstitial(aerServConfig));
                        trackAdDismissed(adConfig.getId(), String.valueOf(interstitial.hashCode()));
                        break;
                    case AD_CLICKED:
                        trackAdClick(adConfig.getId(), String.valueOf(interstitial.hashCode()));
                        break;
                    case AD_COMPLETED:
                        Log.d(TAG, "Interstitial AerServ: " + adConfig.getAdUnit() + "is completed");
                        break;
                    case AD_FAILED:
                        // With two or more arguments, element 0 is read as the error type and
                        // element 1 as an Integer code: [t, 3] gives "Ad failed with code=3,
                        // reason=t". Otherwise the first element's text is used.
                        String failReason;
                        if (list.size() > 1) {
                            Integer errorCode = (Integer) list.get(1);
                            String errorType = (String) list.get(0);
                            failReason = "Ad failed with code=" + errorCode + ", reason=" + errorType;
                        } else {
                            failReason = "Ad Failed with message: " + list.get(0).toString();
                        }
                        trackAdFailed(adConfig.getId(), failReason, String.valueOf(interstitial.hashCode()));
                        Log.e(TAG, "Interstitial AerServ:"
                                + adConfig.getAdUnit() + " failed with error:" + failReason
                        );
                        break;
                    // An impression also fires the advertising-tag call with consent false and
                    // this interstitial's hash, so the tag request and the tracked impression
                    // share the same hash.
                    case AD_IMPRESSION:
                        AdsManager adsManager = AdsManager.getInstance();
                        int adHash = interstitial != null ? interstitial.hashCode() : -1;
                        Log.d(TAG, "Interstitial AerServ: " + adConfig.getAdUnit() + "  is ad impression");
                        adsManager.getAdvertisingTag(ApplicationManager.getLastStationId(), adConfig.getId(), false, adHash);
                        trackAdImpression(adConfig.getId(), String.valueOf(adHash));
                        break;
                    case AD_SKIPPED:
                    default:
                        Log.d(TAG, "Interstitial AerServ: "
                                + adConfig.getAdUnit() + " " + event.toString() + " event fired with args: " + list.toString());
                        break;
                }
            });
            loadedAdsMap.put(adConfig.getId(), interstitial);
        }
    }

    /**
     * The Facebook interstitial reloads after dismissal and after a failed load, in both cases
     * only for triggers other than SELECT_STATION; the failed-load retry waits REFRESH_TIME.
     */
    private void setupInterstitial(final TriggeredAdConfig.TriggersEnum trigger, final FacebookInterstitialConfig adConfig) {
        Log.d(TAG, "setupFacebookInterstitial");
        if (adConfig == null || adConfig.getAdUnit() == null) {
            Log.d(TAG, "setupFacebookInterstitial nulll");
            return;
        }
        if (loadedAdsMap.get(adConfig.getId()) == null) {
            // setup facebook interstitial
            Log.d(TAG, "setup facebook interstitial");
            final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(activityRef.get(), adConfig.getAdUnit());
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
                    trackAdView(adConfig.getId(), String.valueOf(interstitialAd.hashCode()));
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    interstitialClosed();
                    if (trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                        ad.loadAd();
                    }
                    trackAdDismissed(adConfig.getId(), String.valueOf(interstitialAd.hashCode()));
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d(TAG, "facebook interstitial failed to load "
                            + adConfig.getClass().getSimpleName()
                            + " : " + adConfig.getAdUnit() + "code" + adError.getErrorCode() + " " + adError.getErrorMessage());
                    handler.postDelayed(() -> {
                        Log.d(TAG, "refresh interstitial");
                        if (ad != null && trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                            Log.d(TAG, "refresh interstitial -> start");
                            ad.loadAd();
                        }
                    }, REFRESH_TIME);
                    trackAdFailed(adConfig.getId(), adError.getErrorCode() + " " + adError.getErrorMessage(), String.valueOf(interstitialAd.hashCode()));
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(TAG, "facebook interstitial loaded");
                    if (trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION && AppStateManager.getInstance().isAppVisibile()) {
                        interstitialAd.show();
                    }
                    trackAdLoad(adConfig.getId(), String.valueOf(interstitialAd.hashCode()));
                }

                @Override
                public void onAdClicked(Ad ad) {
                    trackAdClick(adConfig.getId(), String.valueOf(interstitialAd.hashCode()));
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    trackAdImpression(adConfig.getId(), String.valueOf(interstitialAd.hashCode()));
                }
            });

            interstitialAd.loadAd();
            loadedAdsMap.put(adConfig.getId(), interstitialAd);
        }
    }

    private void setupInterstitial(final TriggeredAdConfig.TriggersEnum trigger, final MopubInterstitialConfig adConfig) {
        if (adConfig == null || adConfig.getAdUnit() == null) {
            return;
        }
        // Requires a live activity; if it is gone nothing is cached, so a later setup call tries
        // again.
        if (loadedAdsMap.get(adConfig.getId()) == null && activityRef.get() != null) {
            // setup mopub interstitial
            Log.d(TAG, "load mopub interstitial");
            final MoPubInterstitial interstitial = new MoPubInterstitial(activityRef.get(), adConfig.getAdUnit());
            interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(MoPubInterstitial callbackInterstitial) {
                    Log.d(TAG, "mopub interstitial loaded");
                    if (trigger == TriggeredAdConfig.TriggersEnum.SELECT_STATION && AppStateManager.getInstance().isAppVisibile()) {
                        callbackInterstitial.show();
                    }
                    trackAdLoad(adConfig.getId(), String.valueOf(interstitial.hashCode()));
                }

                @Override
                public void onInterstitialFailed(MoPubInterstitial callbackInterstitial, MoPubErrorCode errorCode) {
                    Log.d(TAG, "mopub interstitial failed " + errorCode.toString());
                    Log.d(TAG, errorCode.toString());
                    handler.postDelayed(() -> {
                        Log.d(TAG, "refresh interstitial");
                        if (callbackInterstitial != null && trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                            Log.d(TAG, "refresh interstitial -> start");
                            callbackInterstitial.load();
                        }
                    }, REFRESH_TIME);
                    trackAdFailed(adConfig.getId(), errorCode.toString(), String.valueOf(interstitial.hashCode()));
                }

                @Override
                public void onInterstitialShown(MoPubInterstitial callbackInterstitial) {
                    AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
                    trackAdView(adConfig.getId(), String.valueOf(interstitial.hashCode()));
                }

                @Override
                public void onInterstitialClicked(MoPubInterstitial callbackInterstitial) {
                    trackAdClick(adConfig.getId(), String.valueOf(interstitial.hashCode()));
                }

                @Override
                public void onInterstitialDismissed(MoPubInterstitial callbackInterstitial) {
                    if (trigger != TriggeredAdConfig.TriggersEnum.SELECT_STATION) {
                        callbackInterstitial.load();
                    }
                    trackAdDismissed(adConfig.getId(), String.valueOf(interstitial.hashCode()));
                }
            });
            interstitial.load();
            loadedAdsMap.put(adConfig.getId(), interstitial);
        }
    }

    /**
     * Loads the AdMob rewarded ad for this config and caches it under the config id.
     * triggerRewardedAd later replaces this listener with one that grants bonus time.
     */
    private void setupRewardedAd(final AdmobRewardedConfig adConfig) {
        if (adConfig == null || adConfig.getAdUnit() == null) {
            return;
        }
        if (loadedAdsMap.get(adConfig.getId()) == null && activityRef.get() != null) {
            Log.d(TAG, "setupRewardedAd");
            final RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    trackAdLoad(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
                    trackAdView(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
                }

                @Override
                public void onRewardedVideoStarted() {
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    trackAdDismissed(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    trackAdRewardSuccess(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    trackAdRewardFailed(adConfig.getId(), String.valueOf(i), String.valueOf(rewardedVideoAd.hashCode()));

                }
            });
            rewardedVideoAd.loadAd(adConfig.getAdUnit(), getAdmobBuilder(adConfig).build());
            loadedAdsMap.put(adConfig.getId(), rewardedVideoAd);
        }
    }

    /**
     * Caches a Facebook rewarded ad under the config id. triggerRewardedAd swaps in its own
     * listener once the ad is loaded.
     */
    private void setupRewardedAd(final FacebookRewardedConfig adConfig) {
        if (adConfig == null || adConfig.getAdUnit() == null) {
            return;
        }
        if (loadedAdsMap.get(adConfig.getId()) == null && activityRef.get() != null) {
            Log.d(TAG, "setupFacebookRewardedAd " + adConfig.getAdUnit());
            final com.facebook.ads.RewardedVideoAd rewardedVideoAd = new com.facebook.ads.RewardedVideoAd(context, adConfig.getAdUnit());
            rewardedVideoAd.setAdListener(new com.facebook.ads.RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoCompleted() {
                    AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
                    trackAdRewardSuccess(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    trackAdImpression(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
                }

                @Override
                public void onRewardedVideoClosed() {
                    trackAdDismissed(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d(TAG, "facebook reward error " + adError.getErrorCode() + ":" + adError.getErrorMessage());
                    trackAdRewardFailed(adConfig.getId(), adError.getErrorMessage(), String.valueOf(rewardedVideoAd.hashCode()));
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(TAG, "facebook reward loaded");
                    trackAdLoad(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
                }

                @Override
                public void onAdClicked(Ad ad) {
                    trackAdClick(adConfig.getId(), String.valueOf(rewardedVideoAd.hashCode()));
                }
            });
            rewardedVideoAd.loadAd();
            loadedAdsMap.put(adConfig.getId(), rewardedVideoAd);
        }
    }

    /**
     * Per-config values, in seconds, override the globals: a free time of 3600 becomes 3600000 ms,
     * and a null value falls back to noInterstitialTime or interstitialAdRate.
     */
    private boolean canShowInterstitial(TriggeredAdConfig adConfig) {
        return canShowInterstitial(
                adConfig.getFreeTime() != null ? adConfig.getFreeTime() * 1000L : noInterstitialTime,
                adConfig.getRate() != null ? adConfig.getRate() * 1000L : interstitialAdRate);
    }

    /**
     * @see #noInterstitialTime
     * @see #interstitialAdRate
     */
    private boolean canShowInterstitial(long freeTime, long interstitialAdRate) {
        Log.d(TAG, "canShowInterstitial " + freeTime + " " + interstitialAdRate);
        if(AppStateManager.getInstance().isAppVisibile()) {
            if (System.currentTimeMillis() - installTime < freeTime) {
                Log.d(TAG, "free time not over");
            } else {
                if (System.currentTimeMillis() - lastInterstitialTime < interstitialAdRate) {
                    Log.d(TAG, "ad pause not over");
                } else {
                    if (PlayerManager.getInstance().getPlaybackLocation() == PlayerManager.PlaybackLocation.LOCAL) {
                        return true;
                    } else {
                        Log.d(TAG, "player is casting. ads can't be displayed");
                    }
                }
            }
        } else {
            Log.d(TAG, "app not visible");
        }
        return false;
    }

    /**
     * Unsubscribe the internal subscriptions
     */
    private void cleanInternal() {
        if (appStateSubscription != null) {
            appStateSubscription.unsubscribe();
            appStateSubscription = null;
        }
        if (entryEventsSubscription != null) {
            entryEventsSubscription.unsubscribe();
            entryEventsSubscription = null;
        }
        if(userConsentSubscription != null){
            userConsentSubscription.unsubscribe();
            userConsentSubscription = null;
        }
    }

    /**
     * Safe to call before initialize; it leaves getInstance returning null until initialize runs
     * again.
     */
    public static void clean() {
        if (instance != null) {
            instance.cleanInternal();
        }
        instance = null;
    }

    /**
     * Load the station banner into the given holder and keep the holder for later banner updates
     */
    public final void loadBanner(ViewGroup adHolder, TextView adsLabel) {
        Log.d(TAG, "loadBanner");
        // The holder is emptied before the ads-free check, so an ads-free user also loses any
        // banner left from before.
        adHolder.removeAllViews();

        if(PlayBillingManager.getInstance().isAdsFree()) {
            return;
        }

        WeakReference<ViewGroup> holderRef = new WeakReference<>(adHolder);
        // The holder is registered even when no banner config is known yet, so a later station
        // mapping can fill it. The unit id added to mainBottomBanners makes resumeBanners resume
        // this banner on every call.
        stationBannerViews.add(new WeakReference<>(adHolder));
        if (bannerAdConfig != null) {
            displayBanner(holderRef, adsLabel, bannerAdConfig, null);
            mainBottomBanners.add(this.bannerAdConfig.getAdUnit());
        }
    }

    /**
     * Load the station banner without keeping the holder for later banner updates
     */
    public final void loadBottomBanner(ViewGroup adHolder, TextView adsLabel) {
        // Unlike loadBanner, the holder is not registered for later mappings and the unit is not
        // added to mainBottomBanners.
        if(PlayBillingManager.getInstance().isAdsFree()) {
            return;
        }
        WeakReference<ViewGroup> holderRef = new WeakReference<>(adHolder);
        if (bannerAdConfig != null) {
            displayBanner(holderRef, adsLabel, bannerAdConfig, null);
        }
    }

    /**
     * Load layout ad using the layout id
     *
     * @param layoutId layout id
     */
    public void loadLayoutAd(ViewGroup adHolder, TextView adsLabel, String layoutId, final AdsListener adsListener, boolean addToMain) {
        Log.d(TAG, "loadLayoutAd " + layoutId);
        if(PlayBillingManager.getInstance().isAdsFree()) {
            return;
        }
        // Stored before the config lookup. A triggered view ad becomes a clickable companion image
        // and is preloaded; a banner is displayed and, with addToMain, joins the main banners that
        // pause on new entries.
        layoutAdViews.put(layoutId, new WeakReference<>(adHolder));
        if (stationAdConfig != null
                && stationAdConfig.getViewAds().get(layoutId) != null) {
            AdvertisingConfig adConfig = stationAdConfig.getViewAds().get(layoutId);
            if (adConfig instanceof TriggeredAdConfig) {
                loadCompanionAd(adHolder, (TriggeredAdConfig) adConfig);
                preloadTriggerAd(adConfig);
            } else if (adConfig instanceof BannerAdConfig) {
                if (addToMain) {
                    mainBannersAdUnitIds.add(adConfig.getAdUnit());
                }
                displayBanner(layoutAdViews.get(layoutId), adsLabel, adConfig, adsListener);
            }
        }
    }

    /**
     * Will allow opening interstitial on click (it's a 16/9 full container)
     *
     * @param adHolder  the view holder of the companion image
     * @param adsConfig the config for the companion/interstitial
     */
    private void loadCompanionAd(ViewGroup adHolder, final TriggeredAdConfig adsConfig) {
        // The holder gets the companion image and a click that plays the triggered ad with no
        // delay. Its height is 9/16 of the screen width: 1080 px wide gives 9*1080/16 = 607 px
        // with integer division. With no window manager the width stays 0, so the height is 0.
        adHolder.setPadding(0, 0, 0, 0);
        ImageView companion = new ImageView(adHolder.getContext());
        GlideManager.getGlide(adHolder.getContext(), adsConfig.getCompanionAd()).into(companion);
        adHolder.addView(companion, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        companion.setScaleType(ImageView.ScaleType.CENTER_CROP);
        adHolder.setOnClickListener(view -> playTriggeredAd(adsConfig, 0));
        WindowManager wm = (WindowManager) adHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }
        int layoutHeight = 9 * displayMetrics.widthPixels / 16;
        Util.setLayoutParamsHeightPixel(adHolder, layoutHeight);
        Util.setLayoutParamsHeightPixel(companion, layoutHeight);
    }

    /**
     * Will walk the children of the parent and pause them if banners
     *
     * @param parent the parent holding the ad view
     */
    public void pauseBannersForParent(ViewGroup parent) {
        // Only direct children are checked; pauseBanner ignores views that are not known banner
        // types.
        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                pauseBanner(parent.getChildAt(i));
            }
        }
    }

    /**
     * Cancels every pending banner resume and resets the spacing, so the next resume runs without
     * delay.
     */
    public void resetResumeAdHandler() {
        Log.d(TAG, "reset aerserv view");
        adResumeHandler.removeCallbacksAndMessages(null);
        lastResumeTimeStamp = 0;
    }

    /**
     * MoPub and Facebook banner views are left as they are; AdMob views are paused and AerServ
     * views paused through AerServAd.
     */
    public void pauseBanner(View adView) {
        if (adView instanceof MoPubView) {
            // do nothing, mopub views are not paused
        } else if (adView instanceof com.facebook.ads.AdView) {
            // do nothing
        } else if (adView instanceof AdView) {
            Log.d(TAG, "pause admob view " + ((AdView) adView).getAdUnitId());
            ((AdView) adView).pause();
        } else if (adView instanceof AerServAd) {
            Log.d(TAG, "pause aerserv view " + ((AerServBannerExtended) adView).getAdUnitId());
            ((AerServAd) adView).pause();
        }
    }

    /**
     * Will walk the children of the parent and resume them if banners (ads in lists)
     *
     * @param parent the parent holding the ad view
     */
    public void resumeBannersForParent(ViewGroup parent) {
        // Walks direct children only; each resume goes through the spacing in resumeBanner.
        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                resumeBanner(parent.getChildAt(i));
            }
        }
    }

    private void resumeBanner(final View adView) {
        long currentTimeMillis = System.currentTimeMillis();
        // Each resume runs at least 7 s after the previously scheduled one. Example: last
        // scheduled at 10000 and now 12000 gives delay 5000 and a new mark of 17000; a call at
        // 12500 then gives delay 11500 and a mark of 24000.
        long delay = 0;
        // resumes are spaced at least 7 seconds apart
        if (currentTimeMillis - lastResumeTimeStamp < 7000)
            delay = 7000 - (currentTimeMillis - lastResumeTimeStamp);
        lastResumeTimeStamp = currentTimeMillis + delay;
        adResumeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adView instanceof MoPubView) {
                    // do nothing, mopub views are not resumed
                } else if (adView instanceof com.facebook.ads.AdView) {
                    // do nothing
                } else if (adView instanceof AdView) {
                    Log.d(TAG, "resume admob view " + ((AdView) adView).getAdUnitId());
                    ((AdView) adView).resume();
                } else if (adView instanceof AerServAd) {
                    Log.d(TAG, "resume aerserv view " + ((AerServBannerExtended) adView).getAdUnitId());
                    ((AerServAd) adView).play();
                }
            }
        }, delay);
    }

    /**
     * Pauses only banners whose ad unit was registered as main through loadLayoutAd with
     * addToMain.
     */
    public void pauseMainBanners() {
        for (WeakReference<Object> bannerWeak : allBanners) {
            Object banner = bannerWeak.get();
            if (banner instanceof AdView) {
                AdView adView = (AdView) banner;
                boolean isMainBanner = mainBannersAdUnitIds.contains(adView.getAdUnitId());
                if (isMainBanner) {
                    pauseBanner(adView);
                }
            } else if (banner instanceof AerServAd) {
                AerServBannerExtended adView = (AerServBannerExtended) banner;
                boolean isMainBanner = mainBannersAdUnitIds.contains(adView.getAdUnitId());
                if (isMainBanner) {
                    pauseBanner(adView);
                }
            }
        }
    }

    /**
     * Resumes only the main banners; each resume is spaced by resumeBanner.
     */
    public void resumeMainBanners() {
        for (WeakReference<Object> bannerWeak : allBanners) {
            Object banner = bannerWeak.get();
            if (banner instanceof AdView) {
                AdView adView = (AdView) banner;
                boolean isMainBanner = mainBannersAdUnitIds.contains(adView.getAdUnitId());
                if (isMainBanner) {
                    resumeBanner(adView);
                }
            } else if (banner instanceof AerServAd) {
                AerServBannerExtended adView = (AerServBannerExtended) banner;
                boolean isMainBanner = mainBannersAdUnitIds.contains(adView.getAdUnitId());
                if (isMainBanner) {
                    resumeBanner(adView);
                }
            }
        }
    }

    /**
     * Kill current banners
     */
    public void resetBanners() {
        // AdMob banners are destroyed and AerServ banners killed before all lists are emptied, so
        // the next station starts with no main or bottom unit ids.
        stationBannerViews.clear();
        Iterator<WeakReference<Object>> it = allBanners.iterator();
        while (it.hasNext()) {
            Object next = it.next().get();
            if (next == null) {
                it.remove();
            } else {
                if (next instanceof AdView) {
                    ((AdView) next).destroy();
                } else if (next instanceof AerServAd) {
                    ((AerServAd) next).kill();
                }
            }
        }
        allBanners.clear();
        mainBannersAdUnitIds.clear();
        mainBottomBanners.clear();
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Maps the ads of the stream and shows the ad triggered on play.
     *
     * @return true when the playback waits for the ad
     */
    public boolean showPrerollAds(Stream stream) {
        // Triggers are cleared before the early returns, so a null stream, missing config or
        // ads-free user also leaves no PAUSE or STREAM_END ad mapped.
        triggeredAds.clear();
        if (stream == null || stationAdConfig == null) {
            return false;
        }
        if(PlayBillingManager.getInstance().isAdsFree()) {
            return false;
        }

        // Mapped station, then channel, then stream, so for the same trigger a stream config
        // overrides the channel's, which overrides the station's.
        mapAdsOnTriggersForStation(stationAdConfig.getStationAds());
        if(stream.getChannel() != null) {
            mapAdsOnTriggers(stationAdConfig.getChannelAds().get(stream.getChannel().getId()));
        }
        mapAdsOnTriggers(stationAdConfig.getStreamAds().get(stream.getId()));

        Log.d(TAG, "showPrerollAds");
        TriggeredAdConfig triggeredAdConfig = triggeredAds.get(TriggeredAdConfig.TriggersEnum.PLAY);
        // Returns true when playback must wait. A Facebook rewarded ad starts the stream after the
        // reward, and an embedded DFPVast ad pauses the player, posts a NONE entry and shows the
        // player. Other ads are shown after interstitialOnPlayDelay seconds, and false lets
        // playback start.
        if(triggeredAdConfig != null && canShowInterstitial(triggeredAdConfig)) {
            if (triggeredAdConfig instanceof FacebookRewardedConfig) {
                triggerRewardedAd(triggeredAdConfig, stream, 0, true);
                return true;
            }
            if (triggeredAdConfig instanceof DFPVastConfig) {
                PlayerManager.getInstance().pause();
                EntryEvent entryEvent = new EntryEvent(stream, EntryEvent.State.NONE, 0);
                PlayerManager.getInstance().updateEntry(entryEvent);
                GeneralActionBus.getInstance().post("show_player");
                setupAndPlayEmbeddedAd((DFPVastConfig) triggeredAdConfig);
                return true;
            }
            playTriggeredAd(triggeredAdConfig, interstitialOnPlayDelay);
            return false;
        }
        return false;
    }

    /**
     * With ads-free the listener is closed at once. Otherwise the check runs after delay seconds
     * on the main handler, using per-config free time and rate. Most cached types are shown only
     * when loaded; AerServ is shown as is. DFPVast plays as an embedded ad.
     */
    private void playTriggeredAd(final TriggeredAdConfig adConfig, long delay) {
        Log.d(TAG, "playTriggeredAd "  + delay);
        if(PlayBillingManager.getInstance().isAdsFree()) {
            interstitialClosed();
            return;
        }
        handler.postDelayed(() -> {
            Log.d(TAG, "playTriggeredAd->handler");
            long noInterstitialTime = 0;
            long interstitialRate = 0;
            if(adConfig != null) {
                 noInterstitialTime = adConfig.getFreeTime() != null ? adConfig.getFreeTime() * 1000L : this.noInterstitialTime;
                 interstitialRate = adConfig.getRate() != null ? adConfig.getRate() * 1000L : interstitialAdRate;
            }
            if (adConfig != null && canShowInterstitial(noInterstitialTime, interstitialRate)) {
                Log.d(TAG, "show interstitial");
                if (adConfig instanceof DFPVastConfig) {
                    setupAndPlayEmbeddedAd((DFPVastConfig) adConfig);
                } else if (loadedAdsMap.get(adConfig.getId()) != null) {
                    Object interstitialAd = loadedAdsMap.get(adConfig.getId());
                    if (interstitialAd instanceof InterstitialAd) {
                        InterstitialAd interstitial = (InterstitialAd) interstitialAd;
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                            updateLastInterstitialTime();
                        }
                    } else if (interstitialAd instanceof PublisherInterstitialAd) {
                        PublisherInterstitialAd interstitial = (PublisherInterstitialAd) interstitialAd;
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                            updateLastInterstitialTime();
                        }
                    } else if (interstitialAd instanceof com.facebook.ads.InterstitialAd) {
                        com.facebook.ads.InterstitialAd fbInterstitial = (com.facebook.ads.InterstitialAd) interstitialAd;
                        if (fbInterstitial.isAdLoaded()) {
                            fbInterstitial.show();
                            updateLastInterstitialTime();
                        }
                    } else if (interstitialAd instanceof MoPubInterstitial) {
                        MoPubInterstitial mopubInterstitial = (MoPubInterstitial) interstitialAd;
                        if (mopubInterstitial.isReady()) {
                            Log.d(TAG, "showMoPub");
                            mopubInterstitial.show();
                            updateLastInterstitialTime();
                        } else {
                            Log.d(TAG, "mopub interstitial not loaded");
                        }
                    } else if(interstitialAd instanceof RewardedVideoAd) {
                        RewardedVideoAd rewardedAd = (RewardedVideoAd) interstitialAd;
                        if(rewardedAd.isLoaded()) {
                            rewardedAd.show();
                            updateLastInterstitialTime();
                        }
                    } else if(interstitialAd instanceof com.facebook.ads.RewardedVideoAd) {
                        com.facebook.ads.RewardedVideoAd rewardedAd = (com.facebook.ads.RewardedVideoAd) interstitialAd;
                        if(rewardedAd.isAdLoaded()) {
                            Log.d(TAG, "playTriggeredAd->facebookReward->show");
                            rewardedAd.show();
                            updateLastInterstitialTime();
                        }
                    } else if(interstitialAd instanceof AerServInterstitial){
                        AerServInterstitial interstitial = (AerServInterstitial) interstitialAd;
                        interstitial.show();
                        updateLastInterstitialTime();
                    }
                }
            }
        }, delay * 1000);
    }

    /**
     * Detaches the old loader's listeners, then stops when the config or its ad unit is empty,
     * closing the listener. Otherwise a new loader requests the ad unit as the tag URL, shown in
     * adsContainer. Load or playback errors resume content through playCurrent.
     */
    private void setupAndPlayEmbeddedAd(DFPVastConfig dfpVastConfig) {
        Log.d(TAG, "setupAndPlayEmbeddedAd");
        if (mAdsLoader != null) {
            mAdsLoader.removeAdErrorListener(adErrorListener);
            mAdsLoader.removeAdsLoadedListener(adsLoadedListener);
        }
        if (dfpVastConfig == null || StringUtil.isStringEmpty(dfpVastConfig.getAdUnit())) {
            Log.e(TAG, "No VAST ad tag URL specified");
            interstitialClosed();
            return;
        }
        if (playingVastManager != null) {
            playingVastManager.destroy();
        }

        adErrorListener = new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent adErrorEvent) {
                Log.e(TAG, "failed to load DFP VAST" + adErrorEvent.getError().toString());
                PlayerManager.getInstance().playCurrent();
                trackAdFailed(dfpVastConfig.getId(), adErrorEvent.getError().toString(), null);
            }
        };

        adsLoadedListener = new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
                // events for ad playback and errors.
                playingVastManager = adsManagerLoadedEvent.getAdsManager();
                playingVastManager.addAdErrorListener(event -> {
                    Log.e(TAG, "Ad Error: " + event.getError().getMessage());
                    PlayerManager.getInstance().playCurrent();
                    trackAdFailed(dfpVastConfig.getId(), event.getError().toString(), null);
                });
                playingVastManager.addAdEventListener(event -> {
                    Log.d(TAG, "Event: " + event.getType());
                    switch (event.getType()) {
                        case LOADED:
                            // A content type containing "audio" emits SHOW_INLINE_AUDIO, anything
                            // else SHOW_INLINE_VIDEO; playback starts right after.
                            if(event.getAd().getContentType().contains("audio")){
                                updateEntry(new AdsEvent(AdsEvent.Type.SHOW_INLINE_AUDIO));
                            } else {
                                updateEntry(new AdsEvent(AdsEvent.Type.SHOW_INLINE_VIDEO));
                            }
                            trackAdLoad(dfpVastConfig.getId(), null);
                            // the ad is loaded and can be played now.
                            playingVastManager.start();
                            break;
                        // Hides the inline ad and closes the listener; content playback itself
                        // resumes on COMPLETED.
                        case CONTENT_RESUME_REQUESTED:
                            updateEntry(new AdsEvent(AdsEvent.Type.HIDE_INLINE_VIDEO));
                            interstitialClosed();
                            trackAdVideoDismissed(dfpVastConfig.getId(), null);
                            break;
                        case COMPLETED:
                            // The manager is destroyed and nulled so later visibility changes and
                            // entry events do not act on a finished ad.
                            if (playingVastManager != null) {
                                playingVastManager.destroy();
                                playingVastManager = null;
                            }
                            trackAdVideoSuccess(dfpVastConfig.getId(), null);
                            PlayerManager.getInstance().playCurrent();
                            break;
                        case CLICKED:
                            trackAdClick(dfpVastConfig.getId(), null);
                            break;
                        default:
                            break;
                    }
                });

                playingVastManager.init();
            }
        };
        // Create the ad settings.
        ImaSdkSettings imaSdkSettings = new ImaSdkSettings();

        ImaSdkFactory mSdkFactory = ImaSdkFactory.getInstance();
        // Create an AdsLoader.
        mAdsLoader = mSdkFactory.createAdsLoader(context, imaSdkSettings);
        // Add listeners for when ads are loaded.
        mAdsLoader.addAdErrorListener(adErrorListener);
        mAdsLoader.addAdsLoadedListener(adsLoadedListener);

        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adsContainer.setVisibility(View.VISIBLE);
        adDisplayContainer.setAdContainer(adsContainer);

        // Create the ads request.
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(dfpVastConfig.getAdUnit());
        request.setAdDisplayContainer(adDisplayContainer);

        // Request the ad. After the ad is loaded, onAdsManagerLoaded() will be called.
        mAdsLoader.requestAds(request);
    }

    /**
     * Must be called with a non-null layout before any embedded ad plays.
     */
    public void setAdsContainer(RelativeLayout adsContainer) {
        this.adsContainer = adsContainer;
    }

    /**
     * Notifies the listener that the triggered ad was closed
     */
    final void interstitialClosed() {
        // The listener is cleared after one notification, so repeated close events notify only
        // once.
        if(adsListener != null) {
            adsListener.onTriggerAdClosed();
            adsListener = null;
        }
    }

    /**
     * Persisted so the pacing survives process restarts; canShowInterstitial compares against this
     * value.
     */
    private void updateLastInterstitialTime() {
        lastInterstitialTime = System.currentTimeMillis();
        sharedPreferences.edit().putLong(KEY_LAST_INTERSTITIAL_TIME, lastInterstitialTime).apply();
    }

    /**
     * The first LARGE station banner takes precedence; without one, the view ad for adId is loaded
     * as a layout ad that is not added to the main banners. loadLayoutAd does its own ads-free
     * check.
     */
    public void renderAdsInPlayer(ViewGroup bannerParent, TextView adsLabel, String adId, final AdsListener adsListener) {
        if(stationAdConfig == null) {
            return;
        }
        AdvertisingConfig bannerAdConfig = null;
        for(AdvertisingConfig config : stationAdConfig.getStationAds()) {
            if(config instanceof BannerAdConfig) {
                BannerAdConfig bannerAdConfigTmp = (BannerAdConfig)config;
                if (LayoutAdConfig.SizeEnum.LARGE == bannerAdConfigTmp.getSize()) {
                    bannerAdConfig = bannerAdConfigTmp;
                    break;
                }
            }
        }
        if(bannerAdConfig != null) {
            Log.d(TAG, "renderAdsInPlayer - loadLayoutAd " + bannerAdConfig.getAdUnit());
            if(PlayBillingManager.getInstance().isAdsFree()) {
                return;
            }
            displayBanner(new WeakReference<>(bannerParent), adsLabel, bannerAdConfig, adsListener);
        } else{
            if(!TextUtils.isEmpty(adId) && stationAdConfig.getViewAds().containsKey(adId)) {
                loadLayoutAd(bannerParent, adsLabel, adId, adsListener, false);
            }
        }
    }

    /**
     * Matches the choice renderAdsInPlayer makes: true for any LARGE station banner, otherwise
     * only when adId is non-empty and has a view ad; false with no station config.
     */
    public boolean hasPlayerAds(String adId) {
        if(stationAdConfig == null) {
            return false;
        }
        for(AdvertisingConfig config : stationAdConfig.getStationAds()) {
            if(config instanceof BannerAdConfig) {
                BannerAdConfig bannerAdConfigTmp = (BannerAdConfig)config;
                if(LayoutAdConfig.SizeEnum.LARGE == bannerAdConfigTmp.getSize()) {
                   return true;
                }
            }
        }
        return !TextUtils.isEmpty(adId) && stationAdConfig.getViewAds().containsKey(adId);

    }

    /**
     * @param stream         the stream to play
     * @param bonusTimeInSec number of seconds user earns
     */
    public void triggerRestrictedAd(final Stream stream, final int bonusTimeInSec) {

        // Uses the first AdMob or Facebook rewarded config among the station ads. Without one, the
        // stream plays directly. stationAdConfig must already be set.
        Iterator<AdvertisingConfig> configs = stationAdConfig.getStationAds().iterator();
        while(configs.hasNext()) {
            AdvertisingConfig config = configs.next();
            if(config instanceof AdmobRewardedConfig) {
                triggerRewardedAd(config, stream, bonusTimeInSec, false);
                return;
            } else if(config instanceof FacebookRewardedConfig) {
                triggerRewardedAd(config, stream, bonusTimeInSec, false);
                return;
            }
        }

        if (stream != null) {
            // even if no ad is loaded we start the current stream
            PlayerManager.getInstance().play(stream);
        }
    }

    /**
     * Shows the loaded rewarded ad of the given config; the stream is played once the reward is earned.
     *
     * @param adConfig       the rewarded ad config
     * @param stream         the stream to play
     * @param bonusTimeInSec number of seconds user earns
     * @param isInterstitial - is interstitial or regular rewarded ad video
     */
    private void triggerRewardedAd(final AdvertisingConfig adConfig, final Stream stream, final int bonusTimeInSec,
                                   final boolean isInterstitial) {
        if(stationAdConfig == null) {
            return;
        }
        Log.d(TAG, "triggerRewardedAd " + bonusTimeInSec + " " + (stream != null ? stream.getId() : ""));
        if(adConfig instanceof AdmobRewardedConfig) {
            final RewardedVideoAd rewardedInterstitial = (RewardedVideoAd) loadedAdsMap.get(adConfig.getId());
            rewardedInterstitial.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    trackAdLoad(adConfig.getId(), String.valueOf(rewardedInterstitial.hashCode()));
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    trackAdView(adConfig.getId(), String.valueOf(rewardedInterstitial.hashCode()));
                }

                @Override
                public void onRewardedVideoStarted() {
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    trackAdDismissed(adConfig.getId(), String.valueOf(rewardedInterstitial.hashCode()));
                }

                @Override
                public void onRewarded(RewardItem rewardedItem) {
                    AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
                    RestrictionsManager.getInstance().addBonusTime(bonusTimeInSec);
                    if (stream != null) {
                        PlayerManager.getInstance().play(stream);
                    }
                    if (isInterstitial) {
                        updateLastInterstitialTime();
                    }
                    trackAdRewardSuccess(adConfig.getId(), String.valueOf(rewardedInterstitial.hashCode()));
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    trackAdRewardFailed(adConfig.getId(), String.valueOf(i), String.valueOf(rewardedInterstitial.hashCode()));
                }
            });
            if (!rewardedInterstitial.isLoaded()) {
                if (stream != null) {
                    // even if no ad is loaded we start the current stream
                    PlayerManager.getInstance().play(stream);
                }
            } else {
                // pause the current audio player
                PlayerManager.getInstance().pause();
                rewardedInterstitial.show();
            }
            return;
        }
        // For Facebook the reward listener is attached only when the ad is loaded; the event is
        // posted on RewardedAdBus in every case, leaving the showing to the bus subscriber. The ad
        // is reloaded after each completed reward.
        if(adConfig instanceof FacebookRewardedConfig) {
            com.facebook.ads.RewardedVideoAd rewardedInterstitial = (com.facebook.ads.RewardedVideoAd) loadedAdsMap.get(adConfig.getId());
            if(rewardedInterstitial != null && rewardedInterstitial.isAdLoaded()) {
                rewardedInterstitial.setAdListener(new com.facebook.ads.RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoCompleted() {
                        Log.d(TAG, "onRewardedVideoCompleted");
                        AnalyticsManager.getInstance().trackAdView(ApplicationManager.getLastStationId(), adConfig.getAdUnit());
                        RestrictionsManager.getInstance().addBonusTime(bonusTimeInSec);
                        if (stream != null) {
                            PlayerManager.getInstance().play(stream);
                        } else {
                            Log.d(TAG, "nothing to start");
                        }
                        rewardedInterstitial.loadAd();
                        if (isInterstitial) {
                            updateLastInterstitialTime();
                        }
                        trackAdRewardSuccess(adConfig.getId(), String.valueOf(rewardedInterstitial.hashCode()));
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Log.d(TAG, "onLoggingImpression");
                        trackAdImpression(adConfig.getId(), String.valueOf(rewardedInterstitial.hashCode()));
                    }

                    @Override
                    public void onRewardedVideoClosed() {
                        Log.d(TAG, "onRewardedVideoClosed");
                        trackAdDismissed(adConfig.getId(), String.valueOf(rewardedInterstitial.hashCode()));
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.d(TAG, "onError " + adError.getErrorCode() + " " + adError.getErrorMessage());
                        trackAdRewardFailed(adConfig.getId(), adError.getErrorMessage(), String.valueOf(rewardedInterstitial.hashCode()));
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Log.d(TAG, "onAdLoaded");
                        trackAdLoad(adConfig.getId(), String.valueOf(rewardedInterstitial.hashCode()));
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Log.d(TAG, "onAdClicked");
                        trackAdClick(adConfig.getId(), String.valueOf(rewardedInterstitial.hashCode()));
                    }
                });
            }
            RewardedAdBus.getInstance().post(new RewardedAdEvent(rewardedInterstitial, stream));
        }
    }


    /**
     * Check if a rewarded ad is loaded
     */
    public boolean rewardedAdReady() {
        // True as soon as any AdMob or Facebook rewarded station ad is cached and loaded;
        // stationAdConfig must already be set.
        Iterator<AdvertisingConfig> configs = stationAdConfig.getStationAds().iterator();
        while(configs.hasNext()) {
            AdvertisingConfig config = configs.next();
            if(config instanceof AdmobRewardedConfig) {
                RewardedVideoAd video = (RewardedVideoAd) loadedAdsMap.get(config.getId());
                if(video != null && video.isLoaded()) {
                    return true;
                }
            }
            if(config instanceof FacebookRewardedConfig) {
                com.facebook.ads.RewardedVideoAd video = (com.facebook.ads.RewardedVideoAd) loadedAdsMap.get(config.getId());
                if(video != null && video.isAdLoaded()){
                    return true;
                }
            }
        }
        Log.d(TAG, "no rewareded ad ready");
        return false;
    }

    /**
     * Check if rewarded ad is facebook type
     */
    public boolean isRewardedAdFacebook() {
        // True when a Facebook rewarded ad object is cached, whether or not it has finished
        // loading.
        Iterator<AdvertisingConfig> configs = stationAdConfig.getStationAds().iterator();
        while(configs.hasNext()) {
            AdvertisingConfig config = configs.next();
            if(config instanceof FacebookRewardedConfig) {
                com.facebook.ads.RewardedVideoAd video = (com.facebook.ads.RewardedVideoAd) loadedAdsMap.get(config.getId());
                if(video != null){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * All tracking helpers follow this shape: they send the event, with the current station, only
     * when adLogLevel reaches their threshold. The hash identifies the ad object, and embedded ads
     * pass null.
     */
    final void trackAdImpression(final String configId, final String adHash) {
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_IMPRESSIONS_AND_CLICKS_LOG_LEVEL && adLogLevel != 0) {
            AnalyticsManager.getInstance().trackAdImpression(station, configId, adHash);
        }
    }

    final void trackAdClick(final String configId, final String adHash) {
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_IMPRESSIONS_AND_CLICKS_LOG_LEVEL && adLogLevel != 0) {
            AnalyticsManager.getInstance().trackAdClick(station, configId, adHash);
        }
    }

    final void trackAdLoad(final String configId, final String adHash) {
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_LOAD_AND_FAILED_LOADS_LOG_LEVEL && adLogLevel != 0) {
            AnalyticsManager.getInstance().trackAdLoad(station, configId, adHash);
        }
    }

    final void trackAdFailed(final String configId, final String errorCode, final String adHash) {
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_LOAD_AND_FAILED_LOADS_LOG_LEVEL && adLogLevel != 0) {
            AnalyticsManager.getInstance().trackAdFailed(station, configId, errorCode, adHash);
        }
    }

    private void trackAdRewardSuccess(final String configId, final String adHash) {
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL && adLogLevel != 0) {
            AnalyticsManager.getInstance().trackAdRewardSuccess(station, configId, adHash);
        }
    }

    private void trackAdRewardFailed(final String configId, final String errorCode, final String adHash) {
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL && adLogLevel != 0) {
            AnalyticsManager.getInstance().trackAdRewardFailed(station, configId, errorCode, adHash);
        }
    }

    private void trackAdVideoSuccess(final String configId, final String adHash) {
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL && adLogLevel != 0) {
            AnalyticsManager.getInstance().trackAdVideoSuccess(station, configId, adHash);
        }
    }

    private void trackAdVideoDismissed(final String configId, final String adHash) {
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL && adLogLevel != 0) {
            AnalyticsManager.getInstance().trackAdVideoDismissed(station, configId, adHash);
        }
    }

    final void trackAdView(final String configId, final String adHash) {
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL && adLogLevel != 0) {
            AnalyticsManager.getInstance().trackAdView(station, configId, adHash);
        }
    }

    final void trackAdDismissed(final String configId, final String adHash) {
        if(adLogLevel >= INTERSTITIAL_VIDEO_REWAREDED_EXTRA_EVENTS_LOG_LEVEL && adLogLevel != 0) {
            AnalyticsManager.getInstance().trackAdDismissed(station, configId, adHash);
        }
    }

    /**
     * Null after getStationConfig starts until a station or stream mapping picks a banner config.
     */
    public BannerAdConfig getBannerAdConfig() {
        return bannerAdConfig;
    }

    /**
     * Every callback has an empty default, so subclasses override only what they need;
     * onTriggerAdClosed is package-private and fired once through interstitialClosed.
     */
    public static abstract class AdsListener {
        public void onAdLoaded() {
        }

        public void onAdFailedToLoad() {
        }

        void onTriggerAdClosed() {
        }
    }
}
