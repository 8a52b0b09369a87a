/*
 * Runs the whole app inside one activity. onCreate connects the store and the ads container,
 * subscribes to rewarded-ad requests and then calls load. load waits for the app to be ready and
 * for the application config, picks the station, and waits for the station, layout, channels and
 * ad config. It then builds the root component on the main thread, shows it and opens whatever the
 * intent extras name. Screens opened over the root sit on a stack that Back unwinds, and clean()
 * tears everything down before a reload and on destroy.
 */
package com.fenvitor.player.library.ui.engine.layouts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.PlayerApplication;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdBus;
import com.fenvitor.player.library.ui.engine.views.ads.RewardedAdsDialogFragment;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelView;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.LinkedList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The app's one activity. It loads the app configuration, then the station (KEY_STATION_ID, else
 * the app's station) with its layout and programmes, builds the layout's root component and shows
 * its view. Screens that components open are shown over the root; Back closes them, then goes to
 * the root. The other KEY_* extras (from notifications) open what they name once the root is shown.
 * It also starts the store connection (PlayBillingManager), which needs an activity, sets up the
 * station's ads (AdsManager) before the root is shown and shows the rewarded-ad offers they ask for.
 */
public class SingleScreenActivity extends AppCompatActivity {

    /**
     * These are the extras a notification can carry: a station to load, a stream to play, a
     * channel or URL to open, or a typename (KEY_FIRST_VIEW) to open with the article, source and
     * notification ids as its private params.
     */
    public static final String KEY_STATION_ID = "station_id";
    public static final String KEY_NOTIFICATION_ID = "notification_id";
    public static final String KEY_STREAM_ID = "stream_id";
    public static final String KEY_CHANNEL_ID = "channel_id";
    public static final String KEY_URL = "url";
    public static final String KEY_ARTICLE_ID = "article_id";
    public static final String KEY_SOURCE_ID = "source_id";
    public static final String KEY_FIRST_VIEW = "first_view";

    /**
     * show() leaves only the given screen's view in this container.
     */
    private FrameLayout container;
    /**
     * Set in load. The rewarded-ad handler reads it when each event arrives, so offers that come
     * after a reload use the new station.
     */
    private String stationId;
    private UIComponent root;
    /**
     * push adds at the head, and peek and pop read the head, so the head is always the screen on
     * show while the stack is not empty.
     */
    private final LinkedList<UIComponent> openedComponents = new LinkedList<>();
    /**
     * The load chain that is running. clean() unsubscribes it, so a superseded load never shows
     * its layout over a newer one.
     */
    private Subscription loadSubscription;
    private Subscription rewardedAdSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.an_single_screen_activity);
        container = findViewById(R.id.container);
        PlayBillingManager.initialize(this);
        AdsManager.getInstance().setAdsContainer((RelativeLayout) findViewById(R.id.vast_ads_container));
        // AdsManager asks for a rewarded ad's offer on the bus; the offer shows over this screen.
        rewardedAdSubscription = RewardedAdBus.getInstance().observe().observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Runs on the main thread for each event. The station is looked up by the
                    // current stationId at that moment, not the one when onCreate ran.
                    RewardedAdsDialogFragment dialog = new RewardedAdsDialogFragment();
                    dialog.setRewardedVideoAd(event.getRewardedVideoAd());
                    dialog.setStation(StationManager.getInstance().getStation(stationId));
                    dialog.setStream(event.getStream());
                    Util.showDialog(getSupportFragmentManager(), dialog, "rewarded_ad");
                });
        // Called last, after the container and ads container are set, because the load result is
        // shown into them.
        load(getIntent());
    }

    /**
     * A notification reuses the running activity: another station is loaded anew, the same one
     * only opens what the extras name.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String requested = intent.getStringExtra(KEY_STATION_ID);
        // Example: the root is shown for station "a". An intent naming "a", or naming no station,
        // only opens its extras. An intent naming "b", or any intent arriving while there is no
        // root (still loading or failed), reloads everything.
        if (root != null && (requested == null || requested.equals(stationId))) {
            openExtras(intent);
        } else {
            load(intent);
        }
    }

    private void load(final Intent intent) {
        // Stops the previous load, cleans its components and empties the container before a new
        // station is loaded.
        clean();
        loadSubscription = PlayerApplication.getReadyObservable()
                .flatMap(ready -> Observable.<Object>create(subscriber -> subscriber.add(ApplicationManager.getInstance()
                        .subscribeToApplication(application -> {
                            // Completing right after the first value makes this inner Observable
                            // emit exactly once, so the chain goes on to the station step a single
                            // time.
                            subscriber.onNext(application);
                            subscriber.onCompleted();
                        }, subscriber::onError))))
                .flatMap(application -> {
                    // The intent's station wins, then the last station used. The choice is stored
                    // so that a later launch without the extra reopens it.
                    stationId = intent.getStringExtra(KEY_STATION_ID) != null
                            ? intent.getStringExtra(KEY_STATION_ID) : ApplicationManager.getLastStationId();
                    if (stationId == null) {
                        // With no station at all, the error goes straight to the error handler,
                        // which shows the empty message.
                        return Observable.error(new IllegalStateException("no station"));
                    }
                    ApplicationManager.setLastStationId(stationId);
                    // first() takes one value from each source so that zip emits exactly once.
                    // Only the layout is passed on; the station, channels and ad config are just
                    // waited for so they are loaded before the root and the extras use them. A
                    // failing ad config becomes null and does not stop the load.
                    return Observable.zip(StationManager.getInstance().getStationObservable(stationId).first(),
                            StationManager.getInstance().getLayout(stationId).first(),
                            ChannelsManager.getInstance().getObservable(stationId).first(),
                            // a station without an ad config plays without ads
                            AdsManager.getInstance().getStationConfig(stationId).onErrorReturn(error -> null),
                            (station, layout, channels, adConfig) -> layout);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(layout -> {
                    // Ads are configured for the station before the root view is built and shown.
                    AdsManager.getInstance().setupStationConfigs(this, StationManager.getInstance().getStation(stationId));
                    showRoot(layout);
                    openExtras(intent);
                }, throwable -> {
                    // Any failure in the chain, including the missing-station error, ends here
                    // with the empty message instead of a screen.
                    throwable.printStackTrace();
                    showNothing();
                });
    }

    /**
     * Builds the root component of the station layout, with the station's id in its private
     * params, and shows its view.
     */
    private void showRoot(UIObject layout) {
        // Components built from the layout inherit this id through UIComponent's constructor, so
        // every child knows its station.
        layout.getPrivateParams().addAttribute(new UIAttribute("station_id", stationId));
        root = UIComponentFactory.getUIComponent(layout.getAttributeStringValue("typename", null),
                layout.getParams(), layout.getPrivateParams(), this, null, getSupportFragmentManager());
        // The factory returns null for an unknown root typename.
        if (root == null) {
            showNothing();
            return;
        }
        show(root.getView());
    }

    /**
     * Shows only the given screen; the views of the others are kept by their components.
     */
    private void show(View screen) {
        // Removing views does not clean the components. Each one keeps its own View, so going back
        // re-adds the same object.
        container.removeAllViews();
        container.addView(screen);
    }

    private void showNothing() {
        // The container is passed only for layout params (attach false). The message is then added
        // on top of whatever the container already holds.
        TextView message = (TextView) getLayoutInflater().inflate(R.layout.an_nothing_to_show, container, false);
        message.setText(StringsManager.getInstance().getString(R.string.an_nothing_to_show));
        container.addView(message);
    }

    private void openExtras(Intent intent) {
        // Extras open screens with root as their parent, so without a root they are ignored.
        if (root == null) {
            return;
        }
        if (intent.getStringExtra(KEY_STREAM_ID) != null) {
            Stream stream = ChannelsManager.getInstance().getStream(intent.getStringExtra(KEY_STREAM_ID));
            if (stream != null) {
                // A stream is played rather than opened as a screen.
                PlayerManager.getInstance().triggerPlay(stream);
            }
        }
        if (intent.getStringExtra(KEY_CHANNEL_ID) != null) {
            // Each extra that is present opens its own screen, pushed in the order channel, URL,
            // first view. The last one pushed is the one shown.
            openView(root, ProgramChannelView.createUIObject(root, intent.getStringExtra(KEY_CHANNEL_ID)));
        }
        if (intent.getStringExtra(KEY_URL) != null) {
            openView(root, WebView.createUIObject(root, intent.getStringExtra(KEY_URL)));
        }
        if (intent.getStringExtra(KEY_FIRST_VIEW) != null) {
            // The constructor copies root's params and station id into the new node.
            UIObject firstView = new UIObject(intent.getStringExtra(KEY_FIRST_VIEW), root);
            for (String key : new String[]{KEY_ARTICLE_ID, KEY_SOURCE_ID, KEY_NOTIFICATION_ID}) {
                if (intent.getStringExtra(key) != null) {
                    // These ids go into the private params, which take precedence over params when
                    // the component looks up an attribute.
                    firstView.getPrivateParams().addAttribute(new UIAttribute(key, intent.getStringExtra(key)));
                }
            }
            openView(root, firstView);
        }
    }

    /**
     * Shows the component that uiObject names over the current screen; an unknown typename opens
     * nothing.
     */
    public void openView(UIComponent caller, UIObject uiObject) {
        // caller becomes the new component's parent. It supplies the station id and background
        // fallback, and receives the component's own openView requests.
        UIComponent component = UIComponentFactory.getUIComponent(uiObject.getAttributeStringValue("typename", null),
                uiObject.getParams(), uiObject.getPrivateParams(), this, caller, getSupportFragmentManager());
        if (component != null) {
            openedComponents.push(component);
            show(component.getView());
        }
    }

    @Override
    public void onBackPressed() {
        if (!openedComponents.isEmpty()) {
            UIComponent top = openedComponents.peek();
            // The top screen gets the first chance at Back; it is popped only if it does not
            // consume it.
            if (!top.onBackPressed()) {
                openedComponents.pop();
                // The next screen is shown before top.clean(), because clean drops top's view.
                // Example: stack [B, A], and B ignores Back: B is popped, A's view is shown, then
                // B is cleaned.
                show(openedComponents.isEmpty() ? root.getView() : openedComponents.peek().getView());
                top.clean();
            }
        } else if (root == null || !root.onBackPressed()) {
            // With no opened screens and Back not consumed by the root, the default handling runs
            // and finishes the activity.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // This subscription lives across reloads, so it is released here and not in clean().
        rewardedAdSubscription.unsubscribe();
        clean();
        super.onDestroy();
    }

    /**
     * Shared by load and onDestroy. It unsubscribes the load, cleans opened screens and then the
     * root, and empties the container.
     */
    private void clean() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        for (UIComponent component : openedComponents) {
            component.clean();
        }
        openedComponents.clear();
        if (root != null) {
            root.clean();
            root = null;
        }
        container.removeAllViews();
    }
}
