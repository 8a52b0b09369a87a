/**
 * Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api), which no registry here serves.
 * It plays no ad: every ads request is answered on the main looper with an ad error, "no fill".
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    /** The ad server has no ad for the tag: the error listeners are told so. */
    public void requestAds(AdsRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdErrorEvent event = new AdErrorEvent(new AdError("No fill: the VAST response holds no ad"));
            for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                listener.onAdError(event);
            }
        });
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
