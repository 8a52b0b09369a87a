/*
 * One process-wide EventBus of Boolean events, created eagerly when the class loads and returned
 * by getInstance.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import com.fenvitor.player.library.managers.EventBus;

/**
 * Шина для управления показом банера.
 */
public class ShowBottomBannerBus extends EventBus<Boolean> {

    private static final ShowBottomBannerBus instance = new ShowBottomBannerBus();

    public static ShowBottomBannerBus getInstance() {
        return instance;
    }

}
