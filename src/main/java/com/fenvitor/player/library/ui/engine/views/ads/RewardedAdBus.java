/*
 * Holds one shared event bus for rewarded-ad events, created when the class loads and returned by
 * getInstance.
 */
package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.managers.EventBus;

public class RewardedAdBus extends EventBus<RewardedAdEvent> {
    private static final RewardedAdBus instance = new RewardedAdBus();

    public static final RewardedAdBus getInstance() {
        return instance;
    }
}
