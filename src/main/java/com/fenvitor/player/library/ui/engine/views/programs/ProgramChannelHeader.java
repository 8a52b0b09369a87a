package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Channel;

/**
 * First row of a program channel page: the channel's name, count, follow button and description.
 */
public class ProgramChannelHeader extends ExpandableItem {

    private Channel channel;

    public ProgramChannelHeader(Channel channel, boolean collapsedDisabled) {
        super(collapsedDisabled);
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    @Override
    public String getDescription() {
        return channel.getDescription();
    }
}
