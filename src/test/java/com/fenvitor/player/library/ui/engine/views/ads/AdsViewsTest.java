/*
 * Tests what ads the screen shows when the station ad config and the app's premium product are
 * set. Each test first calls start, which writes the layout, the ad config and a premium product
 * id into a fresh data directory and starts an AppHost on it. Purchases are pushed through
 * BillingClient.completePurchase. host.settle then lets the app react before the billing manager
 * and the screen dump are checked.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import android.widget.FrameLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.fenvitor.player.library.billing.PlayBillingManager;
import com.fenvitor.player.library.host.AppHost;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The ads the screen shows: the rewarded-ad offer before a stream, and the ad slot that premium removes. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdsViewsTest {

    /**
     * Assigned only in start, which every test calls before touching the screen; stop reads it
     * after each test.
     */
    private AppHost host;

    @After
    public void stop() {
        host.stop();
    }

    /** stubs/data with this layout and station ad config, and an app that sells premium_monthly. */
    private void start(String layout, String ads) throws Exception {
        // The JSON is written with single quotes so it reads easily inside Java strings. Swapping
        // every ' for " makes it valid JSON, so no value may contain an apostrophe.
        File data = AppHost.dataWithLayout(layout.replace('\'', '"'));
        // Files.write replaces any file already at that path, so the station's ad config is
        // exactly the one the test passes in.
        Files.write(data.toPath().resolve("stations/station1/ads.json"), ads.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        Path app = data.toPath().resolve("applications.json");
        // Adds premiumPackageId by plain text replacement right after the player application's id.
        // This only takes effect if applications.json holds exactly "id": "player", with that
        // spacing.
        Files.write(app, new String(Files.readAllBytes(app), StandardCharsets.UTF_8)
                .replace("\"id\": \"player\",", "\"id\": \"player\", \"premiumPackageId\": \"premium_monthly\",")
                .getBytes(StandardCharsets.UTF_8));
        host = AppHost.start(data, Collections.<String, String>emptyMap());
    }

    @Test
    public void aStreamBehindARewardedAdOffersItsChoicesAndPlaysWithNoAdLoaded() throws Exception {
        // The stream ad config puts a rewarded ad with a PLAY trigger and freeTime 0 on
        // live-stream. Pressing the poster's play should therefore bring up the offer rather than
        // start playback.
        start("{'typename':'poster','params':{'station_id':'station1','show_on_air_now':true}}",
                "{'stationAds':[],'viewAds':{},'channelAds':{},'streamAds':{'live-stream':[{'type':'FacebookRewardedConfig',"
                        + "'id':'rewarded','adUnit':'rewarded-unit','triggers':['PLAY'],'freeTime':0}]}}");
        host.tap("on_air_play_icon");
        String offer = host.screen();
        // The dump writes view ids as #id. The trailing newline makes #play match only a view
        // whose id is exactly play, not play_button or play_animation.
        assertTrue(offer, offer.contains("#play\n"));
        assertTrue(offer, offer.contains("#ctl_include\n"));
        assertTrue(offer, offer.contains("#subscribe_include\n"));
        // No play_animation means the stream has not started while the offer is showing.
        assertFalse(offer, offer.contains("#play_animation"));

        // Choosing play must close the offer and start the stream, even though no rewarded ad was
        // ever loaded.
        host.tap("play");
        assertFalse(host.screen(), host.screen().contains("#subscribe_include"));
        assertEquals(EntryEvent.State.STARTED, PlayerManager.getInstance().getLastEvent().getState());
    }

    @Test
    public void theAdSlotShowsUntilThePremiumIsBought() throws Exception {
        // The view ad is keyed by "preview", the same value as the view's ad_unit param.
        start("{'typename':'ads_preview','params':{'ad_unit':'preview'}}", "{'stationAds':[],'viewAds':{'preview':"
                + "{'type':'DFPInterstitialConfig','id':'p','adUnit':'unit','companionAd':'{{base}}media/poster.png','triggers':[]}},"
                + "'channelAds':{},'streamAds':{}}");
        assertTrue(host.screen(), host.screen().contains("#ads_label \"Advertisement\""));

        // A purchase of any other product must leave the user non-premium and the ad label on
        // screen.
        BillingClient.completePurchase(new Purchase("{'productId':'another','purchaseToken':'t1'}", ""));
        host.settle();
        assertFalse(PlayBillingManager.getInstance().isPremiumUser());
        assertTrue(host.screen(), host.screen().contains("#ads_label"));

        // Buying the configured premium_monthly makes the user ads-free, and the ad slot goes
        // away.
        BillingClient.completePurchase(new Purchase("{'productId':'premium_monthly','purchaseToken':'t2'}", ""));
        host.settle();
        assertTrue(PlayBillingManager.getInstance().isAdsFree());
        assertFalse(host.screen(), host.screen().contains("#ads_label"));
        // the purchase goes to the user's profile on the server
        assertEquals(2, host.getServer().getRequests().stream().filter(r -> r.startsWith("POST /v1/users/profile")).count());
    }

    @Test
    public void theBottomBannerShowsUntilThePremiumIsBought() throws Exception {
        start("{'typename':'poster','params':{'station_id':'station1'}}", "{'stationAds':[{'type':'BannerAdConfig',"
                + "'id':'b','adUnit':'banner-unit','size':'SMALL'}],'viewAds':{},'channelAds':{},'streamAds':{}}");
        // A bare FrameLayout stands for the bottom banner container. Its child count shows whether
        // loadBottomBanner placed a banner.
        FrameLayout bottomBanner = new FrameLayout(host.getActivity());
        AdsManager.getInstance().loadBottomBanner(bottomBanner, null);
        assertEquals(1, bottomBanner.getChildCount());

        BillingClient.completePurchase(new Purchase("{'productId':'premium_monthly','purchaseToken':'t1'}", ""));
        host.settle();
        // Clears the first banner so the count after the reload reflects only what premium allows.
        bottomBanner.removeAllViews();
        AdsManager.getInstance().loadBottomBanner(bottomBanner, null);
        assertEquals(0, bottomBanner.getChildCount());
    }
}
