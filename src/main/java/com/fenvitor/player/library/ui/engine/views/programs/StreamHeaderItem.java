package com.fenvitor.player.library.ui.engine.views.programs;

/**
 * Day header row (today, yesterday, past shows) above a group of streams.
 */
public class StreamHeaderItem implements ProgramChannelItem {

    private String value;

    public StreamHeaderItem(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
