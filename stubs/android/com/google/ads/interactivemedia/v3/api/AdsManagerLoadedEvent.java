/**
 * Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api), which no registry here serves.
 * It plays no ad: every ads request is answered on the main looper with an ad error, "no fill".
 */
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}
