/*
 * Stand-in for the analytics service that the app reports its events to (the service itself is not
 * part of this build): it writes each event to the log.
 */
package analytics;

import android.util.Log;

import java.util.Map;

public class AnalyticsService {
    private static final String TAG = "Analytics";

    public static void logEvent(String name, Map<String, String> params) {
        Log.i(TAG, name + " " + params);
    }
}
