/**
 * Stand-in for the MoPub SDK (com.mopub), which no registry here serves. It shows no ad: every load
 * answers its listener with "no fill" on the main looper.
 */
package com.mopub.common;

public class SdkConfiguration {
    private final String adUnitId;

    private SdkConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static class Builder {
        private final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId);
        }
    }
}
