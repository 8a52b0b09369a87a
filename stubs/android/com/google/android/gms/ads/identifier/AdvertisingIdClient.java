/**
 * Stand-in for the advertising id client of Google Play services (play-services-ads-identifier),
 * which no registry here serves. It answers as a device without Google Play services does: the
 * advertising id is not available.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class AdvertisingIdClient {

    public static AdInfo getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException {
        throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
    }

    public static final class AdInfo {
        private String id;

        public String getId() {
            return id;
        }
    }
}
