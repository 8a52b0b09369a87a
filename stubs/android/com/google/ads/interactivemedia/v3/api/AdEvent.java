/**
 * Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api), which no registry here serves.
 * It plays no ad: every ads request is answered on the main looper with an ad error, "no fill".
 */
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    Ad getAd();

    enum AdEventType {
        LOADED, CONTENT_RESUME_REQUESTED, COMPLETED, CLICKED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
