/**
 * Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3.api), which no registry here serves.
 * It plays no ad: every ads request is answered on the main looper with an ad error, "no fill".
 */
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
    private String adTagUrl;
    private AdDisplayContainer adDisplayContainer;

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        this.adDisplayContainer = adDisplayContainer;
    }
}
