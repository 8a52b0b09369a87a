package com.fenvitor.player.library.ui.engine.views.programs;

import com.fenvitor.playerlibrary.model.Channel;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel item that also implements ParentListItem; holds a channel with its list of streams
 */
public class ChannelItem extends Channel implements ParentListItem {


    /**
     * Copies only the listed fields from the given channel; any other Channel field keeps its
     * default. The streams set here are also the expandable children.
     */
    public ChannelItem(Channel channel) {
        setId(channel.getId());
        setDescription(channel.getDescription());
        setImage(channel.getImage());
        setName(channel.getName());
        setPriority(channel.getPriority());
        setQuality(channel.getQuality());
        setStreams(channel.getStreams());
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Every channel row starts collapsed.
        return false;
    }

    /**
     * Transform a list of Channels into a list of ChannelItems
     *
     * @param channels the channels to be rendered
     */
    public static List<ChannelItem> transformList(List<Channel> channels) {
        // An empty input gives an empty list; a null input throws NullPointerException in the
        // loop.
        List<ChannelItem> channelItems = new ArrayList<>();
        for (Channel channel : channels) {
            channelItems.add(new ChannelItem(channel));
        }
        return channelItems;
    }

    @Override
    public List<?> getChildItemList() {
        return this.getStreams();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Channel channel = (Channel) o;

        // Equality rests on the id alone, and two items with null ids are equal. The getClass
        // check means a ChannelItem never equals a plain Channel.
        return getId() != null ? getId().equals(channel.getId()) : channel.getId() == null;

    }
}
