/**
 * Stand-in for Prebid Mobile (org.prebid.mobile.core), which no registry here serves. No bid ever
 * comes, so nothing is attached to an ad request.
 */
package org.prebid.mobile.core;

import android.content.Context;

import java.util.ArrayList;

public class Prebid {
    public static void init(Context context, ArrayList<AdUnit> adUnits, String accountId) throws PrebidException {
    }

    public static void attachBids(Object adObj, String code, Context context) {
    }

    public static void detachUsedBid(Object adObj) {
    }
}
