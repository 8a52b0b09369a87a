/**
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves.
 * It shows no ad: every load answers its listener with "no fill" on the main looper.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Answers the listener with "no fill" on the main looper, as the SDK answers a load with no ad. */
    static void answerNoFill(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
