/*
 * Renders one channel row in an expandable list of channels and their streams. bind chooses one of
 * two layouts. A channel with exactly one stream is shown as that stream, with share, download,
 * live and video markers, and a click plays or pauses it. Any other channel is an expandable
 * header: its click toggles the child stream rows, and its arrow rotation follows the expanded
 * state. Each bind first releases the previous player-event and download subscriptions through
 * clean, then subscribes again, so the row's play indicator follows player events for its channel,
 * posted to the UI handler.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.ImageUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Expansion is driven only by the click listener set in bind, because
 * shouldItemViewClickToggleExpansion returns false.
 */
public class ChannelViewHolder extends ParentViewHolder {

    private static final String TAG = ChannelViewHolder.class.getSimpleName();

    private PlayAnimationView playAnimationView;

    /**
     * subscription receives player entry events for the bound channel, and downloadSubscription is
     * returned by the download logic of a single-stream row; clean unsubscribes both and nulls
     * them.
     */
    private Subscription subscription, downloadSubscription;

    private TextView channelName;

    private View playAnimationHolder;

    private TextView description;

    private ImageView downloadImage;

    private ProgressView progress;

    private ImageView shareImage;

    private ImageView entryImage;

    private Handler uiHandler;

    private Channel channel;

    private TextView durationText;

    private TextView liveText;

    private ImageView expandImage;

    private int backgroundColor;

    private int imageCornerRadius;

    private View divider;

    private int separatorColor;

    private ImageView videoIcon;

    /**
     * Arrow angles in degrees: INITIAL_POSITION is the collapsed rotation and ROTATED_POSITION the
     * expanded one.
     */
    private static final float INITIAL_POSITION = 0.0f;

    private static final float ROTATED_POSITION = 180f;

    private boolean showDate;

    private View view;

    private View channelLayout;

    private int accentColor;

    /**
     * Looks up the child views and applies colors once per holder; the RecyclerView reuses the
     * holder for many items, so everything that depends on the item is set in bind instead.
     */
    public ChannelViewHolder(View itemView, Handler uiHandler, final RecyclerView recyclerView, final ChannelsAndStreamAdapter adapter, int backgroundColor, int textColor, int accentColor, boolean showDate, int downloadProgressColor, int imageCornerRadius,int separatorColor) {
        super(itemView);
        view = itemView;
        this.uiHandler = uiHandler;
        this.backgroundColor = backgroundColor;
        this.accentColor = accentColor;

        channelName = ((TextView) itemView.findViewById(R.id.channel));
        playAnimationHolder = itemView.findViewById(R.id.play_animation_holder);
        // SRC_ATOP keeps the background drawable's shape but paints it in backgroundColor.
        playAnimationHolder.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
        playAnimationView = ((PlayAnimationView) itemView.findViewById(R.id.play_animation));
        playAnimationView.setColor(textColor);
        entryImage = ((ImageView) itemView.findViewById(R.id.image));
        liveText = ((TextView) itemView.findViewById(R.id.live));
        expandImage = ((ImageView) itemView.findViewById(R.id.expand));
        description = ((TextView) itemView.findViewById(R.id.description));
        downloadImage = ((ImageView) itemView.findViewById(R.id.download));
        progress = ((ProgressView) itemView.findViewById(R.id.download_progress));
        progress.setDownloadProgressColor(downloadProgressColor);
        shareImage = ((ImageView) itemView.findViewById(R.id.share));
        divider = itemView.findViewById(R.id.divider);
        videoIcon = ((ImageView) itemView.findViewById(R.id.video_icon));
        durationText = ((TextView) itemView.findViewById(R.id.duration));
        channelName.setTextColor(textColor);
        liveText.setTextColor(accentColor);
        // The live label is built by joining two string resources.
        liveText.setText(StringsManager.getInstance().getString(R.string.point) + StringsManager.getInstance().getString(R.string.an_live));
        // Description and duration use the text color passed through getColorWithOpacity with the
        // value 60, so they stand apart from the name.
        description.setTextColor(Util.getColorWithOpacity(textColor, 60));
        durationText.setTextColor(Util.getColorWithOpacity(textColor, 60));
        expandImage.setColorFilter(textColor);
        downloadImage.setColorFilter(textColor);
        shareImage.setColorFilter(textColor);
        channelLayout = itemView.findViewById(R.id.channel_layout);
        this.showDate = showDate;
        this.imageCornerRadius = imageCornerRadius;
        this.separatorColor = separatorColor;
        divider.setBackgroundColor(separatorColor);

    }

    /**
     * Must run on every reuse of the holder. It cancels the previous item's subscriptions before
     * setting up new ones, so events for the old channel no longer reach this row, and it ends by
     * subscribing for the new channel.
     */
    public void bind(Channel channel, int position) {
        this.channel = channel;
        Log.d(TAG, "bindViewHolder " + this.channel.getName());
        clean();
        channelName.setText(this.channel.getName());
        Stream item = null;
        // Exactly one stream makes the row act as that stream. Zero streams fall to the else
        // branch, which shows an expand arrow, and the click listener then does nothing.
        if (this.channel.getStreams().size() == 1) {
            item = this.channel.getStreams().get(0);
            channelName.setText(item.getName());
            // The drawable is cleared in the else branch because a recycled row may still carry
            // the icon from an earlier item.
            if (RecordingsManager.getInstance().isNew(item)) {
                channelName.setCompoundDrawablesWithIntrinsicBounds(ImageUtil.getNewIconWithColor(channelName.getContext(), accentColor), null, null, null);
            }else{
                channelName.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
            expandImage.setVisibility(View.GONE);
            Util.setViewMarginLeft(channelName, R.dimen.an_padding_standard);
            shareImage.setVisibility(View.VISIBLE);
            downloadImage.setVisibility(View.VISIBLE);
            // The text layout is anchored against the leftmost visible marker: download by
            // default, then live, then video, with the later check winning. For example, a live
            // video stream anchors to videoIcon.
            View viewToBeAddedLeftOf = downloadImage;
            if (item.getLive()) {
                liveText.setVisibility(View.VISIBLE);
                viewToBeAddedLeftOf = liveText;
            } else {
                liveText.setVisibility(View.GONE);
            }
            if (Util.isVideo(item)) {
                videoIcon.setVisibility(View.VISIBLE);
                viewToBeAddedLeftOf = videoIcon;
            } else {
                videoIcon.setVisibility(View.GONE);
            }
            Util.setViewLeftOf(channelLayout, viewToBeAddedLeftOf);
            StreamListUtility.setShareLogic(item, shareImage);
            // Kept so that clean can cancel download updates when the row is rebound or recycled.
            downloadSubscription = StreamListUtility.setDownloadLogic(item, downloadImage, progress, AnalyticsManager.StreamActionScreen.list);
            StreamListUtility.setDescriptionLogic(item, description);
            StreamListUtility.setDurationLogic(item, durationText, showDate);
            Util.setViewMarginLeft(channelName, R.dimen.an_padding_standard);
            StreamListUtility.setImageLogicWithDefaults(entryImage, item,imageCornerRadius);
        } else {
            // Resets the drawable and hides every per-stream control, since this holder may have
            // shown a single stream before.
            channelName.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            expandImage.setVisibility(View.VISIBLE);
            Util.setViewLeftOf(channelLayout, expandImage);
            // Sets the rotation directly, without animation, to match the current state, because
            // onExpansionToggled only animates on a toggle.
            if (!isExpanded()) {
                expandImage.setRotation(INITIAL_POSITION);
            } else {
                expandImage.setRotation(ROTATED_POSITION);
            }
            downloadImage.setVisibility(View.GONE);
            shareImage.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            liveText.setVisibility(View.GONE);
            videoIcon.setVisibility(View.GONE);
            StreamListUtility.setDescriptionLogic(this.channel.getDescription(), description, isExpanded());
            durationText.setVisibility(View.GONE);
            Util.setViewMarginLeft(channelName, R.dimen.an_padding_standard);
            StreamListUtility.setImageLogicWithDefaults(entryImage, this.channel,imageCornerRadius);
        }
        // The play indicator starts hidden and only appears when a player event for this channel
        // arrives through subscribe.
        playAnimationHolder.setVisibility(View.GONE);
        playAnimationView.stop();
        // Click to expand/collapse a channel, or to play its single stream
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description is updated with the negated state before toggling, so it already
                // matches the state after the toggle.
                if (ChannelViewHolder.this.channel.getStreams().size() > 1) {
                    // we are on channel
                    StreamListUtility.setDescriptionLogic(ChannelViewHolder.this.channel.getDescription(), description, !isExpanded());
                    if (isExpanded()) {
                        Log.d(TAG, "collapse");
                        collapseView();
                    } else {
                        // expand item.-
                        Log.d(TAG, "expand");
                        expandView();
                    }
                } else {
                    // just one stream, let's play it
                    Stream stream = null;
                    if (ChannelViewHolder.this.channel.getStreams().size() > 0) {
                        stream = ChannelViewHolder.this.channel.getStreams().get(0);
                    }
                    if (stream != null) {
                        // Pauses only when the last player event is for this same stream id and
                        // its state is STARTED. Otherwise it starts playback, for example when a
                        // different entry is playing or this one is paused.
                        EntryEvent triggerEvent = PlayerManager.getInstance().getLastEvent();
                        if ((triggerEvent != null && triggerEvent.getEntry() != null && triggerEvent.getEntry().getId().equals(stream.getId())) && triggerEvent.getState() == EntryEvent.State.STARTED) {
                            PlayerManager.getInstance().pause(stream);
                        } else {
                            // other entry
                            PlayerManager.getInstance().triggerPlay(stream);
                        }
                        // The analytics action is recorded for both play and pause.
                        AnalyticsManager.getInstance().trackStreamAction(StationManager.getInstance().getStationForChannel(stream.getChannel().getId()), stream, AnalyticsManager.StreamAction.entry, AnalyticsManager.StreamActionScreen.list);
                    }
                }
            }
        });
        subscribe();
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        super.onExpansionToggled(expanded);
        Log.d(TAG, "exExpnasionToggled " + expanded);
        RotateAnimation rotateAnimation;
        if (expanded) {
            rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                    INITIAL_POSITION,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f);
        } else {
            rotateAnimation = new RotateAnimation(-1 * ROTATED_POSITION,
                    INITIAL_POSITION,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f);
        }
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        expandImage.startAnimation(rotateAnimation);
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        if (expanded) {
            expandImage.setRotation(ROTATED_POSITION);
            view.setBackgroundColor(Util.getSelectedOverlayForColor(backgroundColor));
        } else {
            expandImage.setRotation(INITIAL_POSITION);
            view.setBackground(null);
        }
    }

    /**
     * Called from bind and from the adapter's onViewRecycled. It can be repeated, because each
     * subscription is nulled after it is cancelled.
     */
    public void clean() {
        Log.d(TAG, "clean");
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (downloadSubscription != null) {
            downloadSubscription.unsubscribe();
            downloadSubscription = null;
        }
    }


    public void subscribe() {
        // Does nothing before the first bind, when no channel is set.
        if (channel == null) return;
        subscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(final EntryEvent entryEvent) {
                Log.d(TAG, "new entry event");
                // Drops events with no entry, no entry id, or an entry from another channel. Any
                // stream of this channel therefore updates this row, including a multi-stream
                // header.
                if (entryEvent.getEntry() == null) return;
                if (entryEvent.getEntry().getId() == null) return;
                if (!entryEvent.getEntry().getChannel().getId().equals(channel.getId())) return;
                // uiHandler is the adapter's main-looper Handler, so the view changes run on the
                // main thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StreamListUtility.setPlayStateForEntry(channelName, entryImage, playAnimationHolder, playAnimationView, (entryEvent.getState()));
                    }
                });
            }
        });
    }

    @Override
    public boolean shouldItemViewClickToggleExpansion() {
        // Returning false stops the library from toggling on an item click; bind's own listener
        // decides whether to expand or play.
        return false;
    }
}
