/**
 * Stand-in for the AerServ SDK (com.aerserv.sdk), which no registry here serves. It shows no ad:
 * every load answers the config's event listener with AD_FAILED, "no fill", on the main looper.
 */
package com.aerserv.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class AerServConfig {
    private final String placement;
    private AerServEventListener eventListener;

    public AerServConfig(Context context, String placement) {
        this.placement = placement;
    }

    public AerServConfig setPreload(boolean preload) {
        return this;
    }

    public AerServConfig setRefreshInterval(int seconds) {
        return this;
    }

    public AerServConfig setEventListener(AerServEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    /** Tells the listener set by then that no ad came for the placement. */
    void answerNoFill() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (eventListener != null) {
                eventListener.onAerServEvent(AerServEvent.AD_FAILED, Collections.<Object>singletonList("No fill"));
            }
        });
    }
}
