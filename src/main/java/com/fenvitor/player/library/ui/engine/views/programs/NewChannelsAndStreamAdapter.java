package com.fenvitor.player.library.ui.engine.views.programs;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.List;

/**
 * Adapter for a non auto presentable list of stream / channel
 */
public class NewChannelsAndStreamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * logger tag
     */
    static final private String TAG = NewChannelsAndStreamAdapter.class.getSimpleName();

    /**
     * items to show
     */
    private List<Object> items;

    // view background color
    private int backgroundColor;

    // target used when a channel is clicked
    private String channelTarget;

    // view accent color
    private int accentColor;

    // color for the loading download progress circle
    private int downloadProgressColor;

    // separator color
    private int separatorColor;

    // color for the background of ctl cta
    private int ctaColor;

    /**
     * true if the stream/channel item should be displayed as cards
     */
    private boolean cardLayout = false;

    /**
     * corner radius in px dp for the stream cta img and items img (if cardLayout is true)
     */
    private int imageCornerRadius;

    // Identifier for the stream view layout
    private final static int VIEW_STREAM = 100;
    // Identifier for the channel view layout
    private final static int VIEW_CHANNEL = 101;

    /**
     * builder for the adapter
     *
     * @return the builder object
     */
    public static Builder builder() {
        // Entry point for configuring the adapter. Every setting left unset stays at 0, false or
        // null.
        return new Builder();
    }

    /**
     * StreamAdapter
     *
     * @param items           we have to show
     * @param backgroundColor color for the view background
     * @param accentColor     accent color for the views
     * @param channelTarget   target used when a channel is clicked
     */
    private NewChannelsAndStreamAdapter(List items, int backgroundColor, int accentColor, int downloadProgressColor, String channelTarget, boolean cardLayout, int imageCornerRadius, int separatorColor, int ctaColor) {
        // The raw list may be null, which getItemCount treats as empty. The reference is kept
        // rather than copied.
        this.items = items;
        this.backgroundColor = backgroundColor;
        this.accentColor = accentColor;
        this.downloadProgressColor = downloadProgressColor;
        this.channelTarget = channelTarget;
        this.cardLayout = cardLayout;
        this.imageCornerRadius = imageCornerRadius;
        this.separatorColor = separatorColor;
        this.ctaColor = ctaColor;
    }

    /**
     * On create view holder we create a holder identifying the type by the view type identifier
     *
     * @param parent   view parent
     * @param viewType view type
     * @return the defined ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so it is either VIEW_STREAM or VIEW_CHANNEL for
        // Channel and Stream items.
        switch (viewType) {
            case VIEW_STREAM: {
                // The parent's context is cast to AppCompatActivity. A RecyclerView hosted in any
                // other context throws ClassCastException here.
                return new StreamView.Builder((AppCompatActivity) parent.getContext())
                        .setAccentColor(this.accentColor)
                        .setBackGroundColor(this.backgroundColor)
                        .setDownloadProgressColor(this.downloadProgressColor)
                        .setCardLayout(this.cardLayout)
                        .setImageCornerRadius(this.imageCornerRadius)
                        .setSeparatorColor(this.separatorColor)
                        .setCtaBackGroundColor(this.ctaColor)
                        .asViewHolder();
            }
            // Channel rows take no download progress or CTA colour. Only the stream view uses
            // those.
            case VIEW_CHANNEL: {
                return new ChannelView.Builder((AppCompatActivity) parent.getContext())
                        .setAccentColor(this.accentColor)
                        .setBackGroundColor(this.backgroundColor)
                        .setCardLayout(this.cardLayout)
                        .setImageCornerRadius(this.imageCornerRadius)
                        .setSeparatorColor(this.separatorColor)
                        .asViewHolder();

            }
            default: {
                return null;
            }
        }

    }

    /**
     * Bind all the data to be shown in the view we bind to the holder depending on the type of the item
     *
     * @param holder   element to bind
     * @param position int position
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // This mirrors getItemViewType: a Channel with exactly one stream gets a stream holder and
        // is presented as that stream.
        if (holder instanceof StreamView.ViewHolder) {
            // The stream is resolved by the same rule: the only stream of a single-stream channel,
            // the item itself when it is a Stream, otherwise null.
            final Stream stream = items.get(position) instanceof Channel && ((Channel) items.get(position)).getStreams().size() == 1
                    ? ((Channel) items.get(position)).getStreams().get(0)
                    : items.get(position) instanceof Stream ? (Stream) items.get(position) : null;

            // highlight live streams
            ((StreamView.ViewHolder) holder).getStreamView().setHighlight(stream != null && stream.getLive());

            ((StreamView.ViewHolder) holder).bind(items.get(position));
            // Captured for the listener, which needs the view's context and fragment manager to
            // show the CTL dialog.
            final StreamView streamView = ((StreamView.ViewHolder) holder).getStreamView();

            // The listener is replaced on every bind, so a recycled holder always acts on the
            // stream of its current position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // STEP 1 - determine entry status
                    EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();

                    // STEP 1a - call if CTL
                    if (stream.getType() == Stream.TypeEnum.CTL) {
                        // - build the cta dialog message
                        Station ctlStation = StationManager.getInstance().getStationForChannel(stream.getChannel().getId());
                        // Dialog text is the CTL description, a single space, then the listen
                        // warning.
                        StringBuilder message = new StringBuilder();
                        message.append(StringsManager.getInstance().getString(R.string.an_ctl_description)).append(" ");
                        message.append(StringsManager.getInstance().getString(R.string.an_ctl_listen_warning));

                        // - number from the stream url, or else the station phone
                        String callNumber = stream.getUrl() != null ? stream.getUrl() : CTLManager.getInstance().getPhone(ctlStation.getId());

                        Log.d(TAG, "callNumber= " + callNumber + " " + lastEvent + " " + stream + " " + (lastEvent != null ? lastEvent.getEntry() : null));
                        // - request a CTL flow
                        CTLManager.getInstance().call(streamView.getContext(), streamView.getFragmentManager(), ctlStation, callNumber, message.toString(), stream);
                    }

                    // STEP 2 - play/pause depending on status
                    if (lastEvent != null && lastEvent.getEntry() != null
                            && lastEvent.getEntry().getId().equals(stream.getId())
                            && lastEvent.getState() == EntryEvent.State.STARTED) {
                        // Pause only when the player's last event is this same stream in STARTED
                        // state. No event, another entry or any other state triggers play. CTL
                        // streams also reach this step after the call request.
                        PlayerManager.getInstance().pause(stream);
                    } else {
                        PlayerManager.getInstance().triggerPlay(stream);
                    }
                    // Tracked on every click, whether it played or paused, and attributed to the
                    // list screen.
                    AnalyticsManager.getInstance().trackStreamAction(
                            StationManager.getInstance().getStationForChannel(stream.getChannel().getId()),
                            stream,
                            AnalyticsManager.StreamAction.entry,
                            AnalyticsManager.StreamActionScreen.list);
                }
            });
        }
        else if (holder instanceof ChannelView.ViewHolder) {
            // clickable channel view
            ((ChannelView.ViewHolder) holder).bind(items.get(position));
            // The channel is read from the bound view when clicked, not from the position captured
            // at bind time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Channel channel = ((ChannelView.ViewHolder) holder).getChannelView().getChannel();
                    AnalyticsManager.getInstance().trackProgramsListChannelScreenView(channel);
                    // Navigation is left to whoever listens on the bus. The event carries the
                    // configured channelTarget with the channel.
                    ProgramsListBus.getInstance().post(new ProgramsListBus.ChannelEvent(channelTarget, channel));
                }
            });
        }
    }

    /**
     * A view type frontier between all the accepted items types
     *
     * @param position item position
     * @return the type asked
     */
    @Override
    public int getItemViewType(int position) {
        // Channel items with exactly one stream become VIEW_STREAM. Channels with zero or several
        // streams become VIEW_CHANNEL, and Stream items are always VIEW_STREAM.
        Object item = items.get(position);
        if (item instanceof Channel) {
            return ((Channel) item).getStreams().size() == 1 ? VIEW_STREAM : VIEW_CHANNEL;
        } else if (item instanceof Stream) {
            return VIEW_STREAM;
        }
        return super.getItemViewType(position);
    }

    /**
     * Get the size of the list
     *
     * @return the list size
     */
    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return items == null ? 0 : items.size();
    }

    /**
     * When a hold is recycled we clean up views and listeners
     *
     * @param holder instance of holder to clean up
     */
    private void cleanHolder(RecyclerView.ViewHolder holder) {
        // Each holder type releases its own views and listeners. Other holders are left untouched.
        if (holder instanceof StreamView.ViewHolder) {
            ((StreamView.ViewHolder) holder).clean();
        } else if (holder instanceof ChannelView.ViewHolder) {
            ((ChannelView.ViewHolder) holder).clean();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Runs after the base callback, each time a holder goes back to the pool.
        cleanHolder(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }

    /**
     * Builder for the adapter
     */
    static public final class Builder {

        // background color of the adapter
        private int backgroundColor;

        // Accent color of the adapter
        private int accentColor;

        // color for the loading download progress circle
        private int downloadProgressColor;

        // separator color
        private int separatorColor;

        // color for the background of ctl cta
        private int ctaColor;

        // true if the stream/channel item should be displayed as cards
        private boolean cardLayout = false;

        // corner radius in px dp for the stream cta img and items img (if cardLayout is true)
        private int imageCornerRadius;

        // Channels/Streams
        private List<Channel> channels;

        // Action to trigger when a user clicks the channel in the page
        private String channelTarget;

        public Builder() {
        }

        public Builder withImageRadiusCorner(int imageCornerRadius) {
            this.imageCornerRadius = imageCornerRadius;
            return this;
        }

        public Builder withSeparatorColor(int separatorColor) {
            this.separatorColor = separatorColor;
            return this;
        }

        public Builder withBackGroundColor(int backGroundColor) {
            this.backgroundColor = backGroundColor;
            return this;
        }

        public Builder withDownloadProgressColor(int downloadProgressColor) {
            this.downloadProgressColor = downloadProgressColor;
            return this;
        }

        public Builder withAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public Builder withCtaColor(int ctaColor) {
            this.ctaColor = ctaColor;
            return this;
        }

        /**
         * The list reference is stored as is and handed to the adapter at build time.
         */
        public Builder withChannels(List<Channel> channels) {
            this.channels = channels;
            return this;
        }

        public Builder withChannelTarget(String target) {
            this.channelTarget = target;
            return this;
        }

        public Builder setCardLayout(boolean cardLayout) {
            this.cardLayout = cardLayout;
            return this;
        }

        /**
         * Values never set reach the adapter as 0, false or null. A null channel list yields an
         * empty adapter.
         */
        public NewChannelsAndStreamAdapter build() {
            return new NewChannelsAndStreamAdapter(this.channels, this.backgroundColor, this.accentColor, this.downloadProgressColor, this.channelTarget, this.cardLayout, this.imageCornerRadius, this.separatorColor, this.ctaColor);
        }
    }
}
