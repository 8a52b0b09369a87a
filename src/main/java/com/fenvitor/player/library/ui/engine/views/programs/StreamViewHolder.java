/*
 * Binds one stream row: the constructor looks up child views and applies the colours once, and
 * bind fills name, image, description, live and video markers, click handling, download, share and
 * duration for the stream given. The row holds two Rx subscriptions, one to player entry events
 * and one to download events from StreamListUtility; bind calls clean first, so a recycled holder
 * drops the old stream's subscriptions before taking new ones. Player events for this stream are
 * posted to the main looper through the shared handler to update the play animation and, for rows
 * without an image, the image slot.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;

import rx.Subscription;
import rx.functions.Action1;

public class StreamViewHolder extends ChildViewHolder {
    private static final String TAG = "StreamViewHolder";

    /**
     * Shared main-looper handler supplied by the adapter.
     */
    private Handler uiHandler;

    /**
     * Player entry-event subscription made in subscribe; null after clean.
     */
    private Subscription subscription;
    /**
     * Download-event subscription from setDownloadLogic; null when the stream offers no download
     * or after clean.
     */
    private Subscription downloadSubscription;

    private Stream stream;
    private TextView channelName;
    private ImageView entryImage;
    /**
     * Set in bind; rows without their own image show the image slot only while playing.
     */
    private boolean hasImage;
    private TextView description;
    private ImageView downloadImage;
    private ProgressView progress;
    private int backgroundColor;
    private int accentColor;
    private TextView liveText;
    private int downloadProgressColor;
    private boolean showDate;
    private TextView durationText;
    private ImageView videoIcon;
    private ImageView shareImage;
    private View playAnimationHolder;
    private PlayAnimationView playAnimationView;
    private View channelLayout;
    private int imageCornerRadius;
    private View divider;
    private int separatorColor;

    public StreamViewHolder(View itemView, Handler uiHandler, int backgroundColor, int textColor, int accentColor, boolean showDate, int downloadProgressColor, int imageCornerRadius, int separatorColor) {
        super(itemView);
        this.uiHandler = uiHandler;
        this.backgroundColor = backgroundColor;
        this.downloadProgressColor = downloadProgressColor;
        this.accentColor = accentColor;
        channelName = (TextView) itemView.findViewById(R.id.channel);
        entryImage = (ImageView) itemView.findViewById(R.id.image);
        liveText = (TextView) itemView.findViewById(R.id.live);
        description = (TextView) itemView.findViewById(R.id.description);
        downloadImage = (ImageView) itemView.findViewById(R.id.download);
        progress = (ProgressView) itemView.findViewById(R.id.download_progress);
        // The progress colour is set once here rather than on every bind.
        progress.setDownloadProgressColor(downloadProgressColor);
        videoIcon = (ImageView) itemView.findViewById(R.id.video_icon);
        shareImage = (ImageView) itemView.findViewById(R.id.share);
        durationText = (TextView) itemView.findViewById(R.id.duration);
        playAnimationHolder = itemView.findViewById(R.id.play_animation_holder);
        playAnimationView = (PlayAnimationView) itemView.findViewById(R.id.play_animation);
        channelLayout = itemView.findViewById(R.id.channel_layout);

        playAnimationView.setColor(textColor);

        // The row background is derived from the configured background colour through
        // Util.getSelectedOverlayForColor.
        itemView.setBackgroundColor(Util.getSelectedOverlayForColor(backgroundColor));
        channelName.setTextColor(textColor);
        liveText.setTextColor(accentColor);
        // The live label is the point string followed directly by the localized live text.
        liveText.setText(StringsManager.getInstance().getString(R.string.point) + StringsManager.getInstance().getString(R.string.an_live));
        // Secondary text uses the text colour at opacity 60 as passed to Util.getColorWithOpacity.
        description.setTextColor(Util.getColorWithOpacity(textColor, 60));
        durationText.setTextColor(Util.getColorWithOpacity(textColor, 60));
        downloadImage.setColorFilter(textColor);
        shareImage.setColorFilter(textColor);
        this.showDate = showDate;
        this.imageCornerRadius = imageCornerRadius;

        divider = itemView.findViewById(R.id.divider);
        this.separatorColor = separatorColor;
        divider.setBackgroundColor(separatorColor);
    }

    public void bind(Stream stream) {
        Log.d(TAG, "bind " + stream.getName());
        // Cancels the previous stream's subscriptions before any field changes, so they stop
        // before the row shows the new stream.
        clean();

        this.stream = stream;
        channelName.setText(this.stream.getName());

        // Streams RecordingsManager marks as new get an accent-coloured icon left of the name;
        // others have the drawables cleared so a recycled row loses it.
        if (RecordingsManager.getInstance().isNew(stream)) {
            channelName.setCompoundDrawablesWithIntrinsicBounds(ImageUtil.getNewIconWithColor(channelName.getContext(), accentColor), null, null, null);
        } else {
            channelName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (this.stream.getImage() != null && !this.stream.getImage().isEmpty()) {
            entryImage.setVisibility(View.VISIBLE);
            // The image width is reset on each bind because a recycled row may still have the
            // smaller width from the no-image branch.
            entryImage.getLayoutParams().width = entryImage.getContext().getResources().getDimensionPixelSize(R.dimen.an_programs_preview_image_size);
            StreamListUtility.setRoundImage(this.stream.getImage(), entryImage, imageCornerRadius);

            playAnimationHolder.setBackgroundResource(R.drawable.an_play_animation_holder_background);
            // The play animation holder's background is tinted with the row background colour
            // using SRC_ATOP, so only the drawable's own pixels take the colour.
            playAnimationHolder.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
            hasImage = true;
        } else {
            entryImage.setVisibility(View.GONE);
            entryImage.getLayoutParams().width = entryImage.getContext().getResources().getDimensionPixelSize(R.dimen.an_programs_play_animation_holder_size);
            // Clears the bitmap so a recycled row does not show the previous stream's image when
            // the slot is revealed during playback.
            entryImage.setImageBitmap(null);

            playAnimationHolder.setBackgroundColor(0);
            hasImage = false;
        }

        StreamListUtility.setDescriptionLogic(stream, description);

        // Right-hand alignment target: the download button by default, replaced by the live label
        // and then by the video icon, so the video icon wins when both apply.
        View alignOnTheRight = downloadImage;
        if (this.stream.getLive()) {
            liveText.setVisibility(View.VISIBLE);
            alignOnTheRight = liveText;
        } else {
            liveText.setVisibility(View.GONE);
        }

        if (Util.isVideo(this.stream)) {
            videoIcon.setVisibility(View.VISIBLE);
            alignOnTheRight = videoIcon;
        } else {
            videoIcon.setVisibility(View.GONE);
        }

        Util.setViewLeftOf(channelLayout, alignOnTheRight);

        // Resets the play state for the new stream; a later player event for this stream is what
        // shows the animation again.
        playAnimationHolder.setVisibility(View.GONE);
        playAnimationView.stop();

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping pauses when the last player event is STARTED for this stream's id and
                // otherwise triggers playback; every tap is also tracked as an entry action from
                // the list screen.
                EntryEvent lastEntryEvent = PlayerManager.getInstance().getLastEvent();

                if (lastEntryEvent != null && lastEntryEvent.getEntry() != null
                        && lastEntryEvent.getEntry().getId() != null
                        && lastEntryEvent.getEntry().getId().equals(stream.getId())
                        && lastEntryEvent.getState() == EntryEvent.State.STARTED) {
                    PlayerManager.getInstance().pause(stream);
                } else {
                    PlayerManager.getInstance().triggerPlay(stream);
                }

                Station station = StationManager.getInstance().getStationForChannel(stream.getChannel().getId());
                AnalyticsManager.getInstance().trackStreamAction(station, stream, AnalyticsManager.StreamAction.entry, AnalyticsManager.StreamActionScreen.list);
            }
        });

        // May be null; clean checks before unsubscribing.
        downloadSubscription = StreamListUtility.setDownloadLogic(stream, downloadImage, progress, AnalyticsManager.StreamActionScreen.list);
        StreamListUtility.setShareLogic(stream, shareImage);
        StreamListUtility.setDurationLogic(stream, durationText, showDate);
        // Subscribes after this.stream is set, since subscribe returns early on a null stream and
        // the listener compares ids with it.
        subscribe();
    }

    /**
     * Can be called repeatedly: each subscription is unsubscribed once and then set to null.
     */
    public void clean() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (downloadSubscription != null) {
            downloadSubscription.unsubscribe();
            downloadSubscription = null;
        }
    }

    @Override
    public String toString() {
        // Example output: StreamViewHolder(My Show) with a bound stream, or StreamViewHolder
        // before any bind.
        return new StringBuilder()
                .append(StreamViewHolder.class.getSimpleName())
                .append(stream != null ? "(" + stream.getName() + ")" : "")
                .toString();
    }

    public void subscribe() {
        if (stream == null) {
            return;
        }

        subscription = PlayerManager.getInstance().subscribeToEntryEvents(new Action1<EntryEvent>() {
            @Override
            public void call(final EntryEvent event) {
                // Ignores events without an entry, id or channel, and events for other streams.
                if (event.getEntry() == null || event.getEntry().getId() == null
                        || event.getEntry().getChannel() == null
                        || !event.getEntry().getId().equals(stream.getId())) {
                    return;
                }

                // UI changes are posted to the main-looper handler, since the event may not arrive
                // on the main thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StreamListUtility.setPlayStateForEntry(channelName, entryImage, playAnimationHolder, playAnimationView, event.getState());

                        // Update entry Image
                        if (!hasImage) {
                            // Without its own image, the narrowed image slot is shown only while
                            // this stream is STARTED.
                            if (event.getState() == EntryEvent.State.STARTED) {
                                entryImage.setVisibility(View.VISIBLE);
                            } else {
                                entryImage.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        });
    }

}
