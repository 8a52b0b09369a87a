package com.fenvitor.player.library.ui.engine.views.ads;

import com.fenvitor.player.library.managers.EventBus;

/**
 * One process-wide bus for UpdateAdStateEvent, created eagerly when the class loads.
 */
public class UpdateAdStateBus extends EventBus<UpdateAdStateEvent> {
    private static final UpdateAdStateBus instance = new UpdateAdStateBus();

    public static UpdateAdStateBus getInstance() {
        return instance;
    }
}
