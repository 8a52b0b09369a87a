/*
 * Looks up the player's ad containers and labels once from the PlayerView's view and drives them
 * through AdsManager. showPlayerAds and hidePlayerAds are left to the caller, while the bottom
 * banner follows ShowBottomBannerBus for as long as the subscription lives. Both hide paths pause
 * the banners in a container before hiding it. clean ends the bus subscription, empties both
 * containers and drops the view reference.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.ui.engine.views.station.ShowBottomBannerBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The player's ads: the station's player banner, shown while the player is open, and the bottom
 * banner, shown on ShowBottomBannerBus while the player is open.
 */
class PlayerViewAdUtils {

    private PlayerView playerView;
    private ViewGroup playerAds, bottomBanner;
    private TextView adsLabel, bottomAdsLabel;
    /**
     * Set by the first render and never reset, so later shows resume the banners instead of
     * rendering them again.
     */
    private boolean playerAdsRendered;
    private Subscription bottomBannerSubscription;

    PlayerViewAdUtils(PlayerView pv) {
        this.playerView = pv;
        playerAds = pv.getView().findViewById(R.id.player_ads);
        bottomBanner = pv.getView().findViewById(R.id.bottom_banner);
        adsLabel = pv.getView().findViewById(R.id.ads_label);
        bottomAdsLabel = pv.getView().findViewById(R.id.bottom_ads_label);
        bottomBannerSubscription = ShowBottomBannerBus.getInstance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(show -> {
                    // A true value still hides the banner while the player is closed or its banner
                    // is hidden.
                    if (show && playerView.isOpened() && !playerView.getHideBanner()) {
                        bottomBanner.setVisibility(View.VISIBLE);
                        AdsManager.getInstance().loadBottomBanner(bottomBanner, bottomAdsLabel);
                    } else {
                        hideBottomBanner();
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Rendered the first time, resumed on later openings.
     */
    void showPlayerAds() {
        // Returns without touching visibility, so hidden containers stay hidden when there is
        // nothing to show.
        if (playerView.getHideBanner() || !AdsManager.getInstance().hasPlayerAds(null)) {
            return;
        }
        playerAds.setVisibility(View.VISIBLE);
        if (playerAdsRendered) {
            AdsManager.getInstance().resumeBannersForParent(playerAds);
        } else {
            playerAdsRendered = true;
            AdsManager.getInstance().renderAdsInPlayer(playerAds, adsLabel, null, null);
        }
    }

    void hidePlayerAds() {
        // Pausing comes before hiding, so banners in a hidden container are paused rather than
        // left running.
        AdsManager.getInstance().pauseBannersForParent(playerAds);
        playerAds.setVisibility(View.GONE);
        adsLabel.setVisibility(View.GONE);
    }

    void hideBottomBanner() {
        AdsManager.getInstance().pauseBannersForParent(bottomBanner);
        bottomBanner.setVisibility(View.GONE);
        bottomAdsLabel.setVisibility(View.GONE);
    }

    void clean() {
        // Unsubscribing first stops bus events from loading a banner into containers that are
        // being emptied.
        bottomBannerSubscription.unsubscribe();
        playerAds.removeAllViews();
        bottomBanner.removeAllViews();
        playerView = null;
    }
}
