/*
 * Built through Builder, which returns null unless the activity, the container and a banner-type
 * config are all present; displayAdBanner then clears the container, hides the label and picks the
 * network by the config's class. Each network's load, failure, impression and click callbacks
 * funnel into onLoaded, onFailed or AdsManager's tracking, with the banner's hashCode as the id
 * that ties one banner's events together. Each created view is also recorded, weakly, in the list
 * the caller passed.
 */
package com.fenvitor.player.library.managers.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aerserv.sdk.AerServConfig;
import com.fenvitor.playerlibrary.model.AdvertisingConfig;
import com.fenvitor.playerlibrary.model.AerServBannerConfig;
import com.fenvitor.playerlibrary.model.BannerAdConfig;
import com.fenvitor.playerlibrary.model.LayoutAdConfig;
import com.fenvitor.playerlibrary.model.MopubBannerConfig;
import com.fenvitor.playerlibrary.model.PrebidBannerConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import org.prebid.mobile.core.Prebid;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Draws one banner config into its parent container with the banner view of its network: AerServ,
 * MoPub, Prebid (bids on a MoPub banner) or else Admob. The network view becomes the parent's only
 * child, so AdsManager can pause and resume it through the parent; the "advertisement" label shows
 * only once an ad has loaded.
 */
public class AdvertisingBannerView {
    private final Activity activity;
    private final ViewGroup parent;
    private final TextView adsLabel;
    private final AdvertisingConfig adConfig;
    private final AdsManager.AdsListener adsListener;
    /**
     * Owned by the caller and shared across builds; weak references let a removed banner be
     * collected while the caller still holds the list.
     */
    private final List<WeakReference<Object>> banners;

    private AdvertisingBannerView(Builder builder) {
        activity = builder.activity;
        parent = builder.parent;
        adsLabel = builder.adsLabel;
        adConfig = builder.adConfig;
        adsListener = builder.adsListener;
        banners = builder.banners;
    }

    public static Builder builder(Activity activity) {
        return new Builder(activity);
    }

    /**
     * Replaces what the parent shows with this banner and starts loading it.
     */
    public void displayAdBanner() {
        // Clearing first leaves the new banner as the container's only child; the label stays
        // hidden until onLoaded shows it.
        parent.removeAllViews();
        if (adsLabel != null) {
            adsLabel.setVisibility(View.GONE);
        }
        String adUnit = adConfig.getAdUnit();
        if (adConfig instanceof AerServBannerConfig) {
            // Final so the listener lambda can capture it for the hash and the callbacks.
            final AerServBannerExtended banner = new AerServBannerExtended(activity, adUnit);
            // AerServ reports load, failure, impression and click through this one event listener,
            // switched on the event; other events are ignored.
            AerServConfig config = new AerServConfig(activity, adUnit).setEventListener((event, args) -> {
                switch (event) {
                    case AD_LOADED:
                        onLoaded(banner);
                        break;
                    case AD_FAILED:
                        onFailed(banner, String.valueOf(args));
                        break;
                    case AD_IMPRESSION:
                        AdsManager.getInstance().trackAdImpression(adConfig.getId(), String.valueOf(banner.hashCode()));
                        break;
                    case AD_CLICKED:
                        AdsManager.getInstance().trackAdClick(adConfig.getId(), String.valueOf(banner.hashCode()));
                        break;
                    default:
                        break;
                }
            });
            addBanner(banner);
            banner.configure(config).show();
        } else if (adConfig instanceof MopubBannerConfig || adConfig instanceof PrebidBannerConfig) {
            final MoPubView banner = new MoPubView(activity);
            banner.setAdUnitId(adUnit);
            banner.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView loaded) {
                    onLoaded(banner);
                }

                @Override
                public void onBannerFailed(MoPubView failed, MoPubErrorCode errorCode) {
                    onFailed(banner, errorCode.toString());
                }
            });
            addBanner(banner);
            if (adConfig instanceof PrebidBannerConfig) {
                // Attached before loadAd, the call that sends the request, so the bids go with it.
                Prebid.attachBids(banner, adUnit, activity);
            }
            banner.loadAd();
        } else {
            // Only a BannerAdConfig reaches here: build accepted just four config classes and the
            // other three were handled above, which makes the cast below hold.
            final AdView banner = new AdView(activity);
            banner.setAdUnitId(adUnit);
            banner.setAdSize(adSize(((BannerAdConfig) adConfig).getSize()));
            banner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    onLoaded(banner);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    onFailed(banner, String.valueOf(errorCode));
                }

                @Override
                public void onAdImpression() {
                    AdsManager.getInstance().trackAdImpression(adConfig.getId(), String.valueOf(banner.hashCode()));
                }

                @Override
                public void onAdClicked() {
                    AdsManager.getInstance().trackAdClick(adConfig.getId(), String.valueOf(banner.hashCode()));
                }
            });
            addBanner(banner);
            // The request comes from AdsManager's builder for this config, not from a bare
            // request.
            banner.loadAd(AdsManager.getInstance().getAdmobBuilder(adConfig).build());
        }
    }

    private void addBanner(View banner) {
        parent.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only a weak reference is stored, so the list does not keep the view alive after it
        // leaves the container.
        banners.add(new WeakReference<>(banner));
    }

    /**
     * Shared by all three networks: shows the label, tells the listener, then logs the load under
     * this banner's hashCode.
     */
    private void onLoaded(View banner) {
        if (adsLabel != null) {
            adsLabel.setVisibility(View.VISIBLE);
        }
        if (adsListener != null) {
            adsListener.onAdLoaded();
        }
        AdsManager.getInstance().trackAdLoad(adConfig.getId(), String.valueOf(banner.hashCode()));
    }

    /**
     * The label stays hidden on failure; the error text is the AerServ args, the MoPub error
     * code's name or the Admob code number.
     */
    private void onFailed(View banner, String error) {
        if (adsListener != null) {
            adsListener.onAdFailedToLoad();
        }
        AdsManager.getInstance().trackAdFailed(adConfig.getId(), error, String.valueOf(banner.hashCode()));
    }

    /**
     * The sizes Prebid asks for in AdsManager: LARGE 300x250, MEDIUM 320x100, SMALL 320x50.
     */
    private static AdSize adSize(LayoutAdConfig.SizeEnum size) {
        if (size == LayoutAdConfig.SizeEnum.LARGE) {
            return AdSize.MEDIUM_RECTANGLE;
        }
        // Any size other than LARGE or MEDIUM, null included, gives the 320x50 BANNER.
        return size == LayoutAdConfig.SizeEnum.MEDIUM ? AdSize.LARGE_BANNER : AdSize.BANNER;
    }

    /**
     * Every setter is optional, but build checks the activity, parent and config; the label and
     * listener may stay null, as the view checks them before each use.
     */
    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private TextView adsLabel;
        private AdvertisingConfig adConfig;
        private AdsManager.AdsListener adsListener;
        private List<WeakReference<Object>> banners;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withParentContainer(ViewGroup parent) {
            this.parent = parent;
            return this;
        }

        public Builder withAdsLabel(TextView adsLabel) {
            this.adsLabel = adsLabel;
            return this;
        }

        public Builder withAdConfig(AdvertisingConfig adConfig) {
            this.adConfig = adConfig;
            return this;
        }

        public Builder withAdListener(AdsManager.AdsListener adsListener) {
            this.adsListener = adsListener;
            return this;
        }

        public Builder withBanners(List<WeakReference<Object>> banners) {
            this.banners = banners;
            return this;
        }

        /**
         * Null when there is nothing to draw: the activity or the container is gone, or the
         * config is no banner.
         */
        public AdvertisingBannerView build() {
            // For example a MopubBannerConfig with activity and container set builds a view; the
            // same config with no container, or a config of any other class, gives null.
            boolean banner = adConfig instanceof BannerAdConfig || adConfig instanceof AerServBannerConfig
                    || adConfig instanceof MopubBannerConfig || adConfig instanceof PrebidBannerConfig;
            return activity != null && parent != null && banner ? new AdvertisingBannerView(this) : null;
        }
    }
}
