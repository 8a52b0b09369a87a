package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.playerlibrary.model.Channel;

/**
 * Carries channel taps from the program lists to the view that opens the channel.
 */
public class ProgramsListBus extends EventBus<ProgramsListBus.ChannelEvent> {

    private static final ProgramsListBus instance = new ProgramsListBus();

    public static ProgramsListBus getInstance() {
        return instance;
    }

    /**
     * A tapped channel and the typename of the view that should show it.
     */
    public static class ChannelEvent {
        public String typename;
        public Channel channel;

        public ChannelEvent(String typename, Channel channel) {
            this.typename = typename;
            this.channel = channel;
        }
    }
}
