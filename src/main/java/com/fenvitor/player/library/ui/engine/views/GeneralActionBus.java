package com.fenvitor.player.library.ui.engine.views;

import com.fenvitor.player.library.managers.EventBus;

/**
 * One process-wide bus for general UI commands by name, such as "show_player" or "purchase_premium".
 */
public class GeneralActionBus extends EventBus<String> {
    private static final GeneralActionBus instance = new GeneralActionBus();

    public static GeneralActionBus getInstance() {
        return instance;
    }
}
