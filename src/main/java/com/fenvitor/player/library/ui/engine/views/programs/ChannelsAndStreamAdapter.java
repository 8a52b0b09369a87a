/*
 * Turns a list of channels into an expandable RecyclerView in which each channel is a parent row
 * and its streams are child rows. A Builder gathers the colors, padding, date flag, target and
 * channel list, then passes them to the private constructor. Every holder the adapter creates
 * receives these values and one shared main-thread Handler. Binding delegates to each holder's
 * bind, and recycling calls each holder's clean to drop its subscriptions. Expanding a channel
 * first collapses all others, so at most one is open. When the target matches ProgramChannelView's
 * type name, the adapter posts a channel event instead of expanding.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;

import java.util.List;

public class ChannelsAndStreamAdapter extends ExpandableRecyclerAdapter<ChannelViewHolder, StreamViewHolder> {

    private static final String TAG = ChannelsAndStreamAdapter.class.getSimpleName();

    private LayoutInflater inflator;

    private RecyclerView recyclerView;

    private int textColor;

    private int backgroundColor;

    private int accentColor;

    private int downloadProgressColor;

    private int channelContentPadding;

    private boolean showDate;

    private String channelTarget;

    private int imageCornerRadius;

    private int separatorColor;

    /**
     * Built on the main looper and shared by all holders, so updates they post from player events
     * run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ChannelsAndStreamAdapter(Context context, RecyclerView recyclerView, List<Channel> channels,
                                     int backgroundColor, int textColor, int accentColor, boolean showDate, int downloadProgressColor, int channelContentPadding, String channelTarget, int imageCornerRadius, int separatorColor) {
        // The channels pass through ChannelItem.transformList before the library holds them as
        // parent items.
        super(ChannelItem.transformList(channels));
        inflator = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        this.textColor = textColor;
        this.accentColor = accentColor;
        this.backgroundColor = backgroundColor;
        this.downloadProgressColor = downloadProgressColor;
        this.showDate = showDate;
        this.channelContentPadding = channelContentPadding;
        this.channelTarget = channelTarget;
        this.imageCornerRadius = imageCornerRadius;
        this.separatorColor = separatorColor;
    }

    @Override
    public ChannelViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View channelView = inflator.inflate(R.layout.an_channel_list_entry, parentViewGroup, false);
        return new ChannelViewHolder(channelView, handler, recyclerView, this, backgroundColor, textColor, accentColor, showDate, downloadProgressColor, imageCornerRadius, separatorColor);
    }

    @Override
    public StreamViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View streamView = inflator.inflate(R.layout.an_stream_list_entry, childViewGroup, false);
        // Indents child rows by channelContentPadding on the left only; the other three paddings
        // are set to zero.
        streamView.setPadding(channelContentPadding, 0, 0, 0);
        return new StreamViewHolder(streamView, handler, backgroundColor, textColor, accentColor, showDate, downloadProgressColor, imageCornerRadius, separatorColor);
    }

    @Override
    public void onBindParentViewHolder(ChannelViewHolder channelViewHolder, int position, ParentListItem parentListItem) {
        // The cast requires every parent item produced in the constructor to be a Channel.
        channelViewHolder.bind((Channel) parentListItem, position);
    }

    @Override
    public void onBindChildViewHolder(StreamViewHolder streamViewHolder, int position, Object childListItem) {
        streamViewHolder.bind((Stream) childListItem);
    }

    /**
     * Any holder type other than these two is left untouched.
     */
    private void cleanHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof ChannelViewHolder) {
            ((ChannelViewHolder) holder).clean();
        } else if (holder instanceof StreamViewHolder) {
            ((StreamViewHolder) holder).clean();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The library's recycling runs first, then the holder's subscriptions are cancelled.
        super.onViewRecycled(holder);
        cleanHolder(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    @Override
    public void onParentListItemExpanded(int position) {
        Log.d(TAG, "onParentListItemExpanded " + position);
        Object selected = mItemList.get(position);
        collapseAllParents();
        ParentListItem o = ((ParentWrapper) selected).getParentListItem();
        if(o instanceof ChannelItem){
            // The channel is looked up by id through ChannelsManager rather than taken from the
            // item itself.
            Channel channel = ChannelsManager.getInstance().getChannel(((ChannelItem) o).getId());
            AnalyticsManager.getInstance().trackProgramsListChannelScreenView(channel);
            // With a matching target, the event is posted and the method returns without expanding
            // anything, leaving all parents collapsed; a null target always expands.
            if(channelTarget!=null && ProgramChannelView.TYPENAME.equals(channelTarget)){
                ProgramsListBus.getInstance().post(new ProgramsListBus.ChannelEvent(channelTarget, channel));
                return;
            }
        }
        expandParent(o);
        // Scrolls so the expanded channel sits at the top with offset 0; this requires the list to
        // use a LinearLayoutManager.
        int pos = mItemList.indexOf(selected);
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
    }

    /**
     * Fields that are never set keep Java defaults: 0 for colors and sizes, false for showDate,
     * and null for the channel list, RecyclerView and target. Each with method returns the same
     * builder, so calls can be chained.
     */
    public final static class Builder {
        private Context context;

        private RecyclerView recyclerView;

        private List<Channel> channels;

        private int backgroundColor;

        private int downloadProgressColor;

        private int textColor;

        private int accentColor;

        private boolean showDate;

        private int channelContentPadding;

        private String channelTarget;

        private int imageCornerRadius;

        private int separatorColor;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder withImageCornerRadius(int imageCornerRadius) {
            this.imageCornerRadius = imageCornerRadius;
            return this;
        }

        public Builder withTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder withBackGroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder withDownloadProgressColor(int downloadProgressColor) {
            this.downloadProgressColor = downloadProgressColor;
            return this;
        }
        public Builder withSeparatorColor(int separatorColor) {
            this.separatorColor = separatorColor;
            return this;
        }

        public Builder withAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public Builder withShowDate(boolean showDate) {
            this.showDate = showDate;
            return this;
        }

        public Builder withChannelContentPadding(int channelContentPadding) {
            this.channelContentPadding = channelContentPadding;
            return this;
        }

        public Builder withRecycleView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        public Builder withChannels(List<Channel> channels) {
            this.channels = channels;
            return this;
        }

        public Builder withChannelTarget(String channelTarget) {
            this.channelTarget = channelTarget;
            return this;
        }

        /**
         * No values are checked here. A RecyclerView must be set before a channel is expanded,
         * because onParentListItemExpanded reads its layout manager.
         */
        public ChannelsAndStreamAdapter build() {
            return new ChannelsAndStreamAdapter(context, recyclerView, channels, backgroundColor, textColor, accentColor, showDate, downloadProgressColor, channelContentPadding, channelTarget, imageCornerRadius, separatorColor);
        }
    }
}
