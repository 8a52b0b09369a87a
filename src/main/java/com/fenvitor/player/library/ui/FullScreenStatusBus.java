package com.fenvitor.player.library.ui;

import com.fenvitor.player.library.managers.EventBus;

/**
 * One process-wide bus that tells whether the player is in full screen (true) or not (false).
 */
public class FullScreenStatusBus extends EventBus<Boolean> {
    private static final FullScreenStatusBus instance = new FullScreenStatusBus();

    public static FullScreenStatusBus getInstance() {
        return instance;
    }
}
