package com.fenvitor.player.library.ui.engine.views.ads;

/**
 * A push told that the ads changed on the server; action is the push's "action" value.
 */
public class UpdateAdStateEvent {
    private final String action;

    public UpdateAdStateEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
