/*
 * Static helpers that fill the views of a stream or channel row: download and delete buttons with
 * their progress display, the share button, description and duration text, rounded Glide images
 * with placeholders, and the play animation. StreamViewHolder calls them during bind, and
 * setDownloadLogic returns an Rx subscription to download events that the caller keeps and
 * unsubscribes when the row is rebound. Download availability depends on whether the stream is a
 * personal recording, live, a YouTube stream, or on a station that disables downloads, looked up
 * through StationManager by the stream's channel id.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.entry.RecordingsManager;
import com.fenvitor.player.library.managers.entry.ShareManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.station.StationManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.fenvitor.player.library.utils.BooleanUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Station;
import com.fenvitor.playerlibrary.model.Stream;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import rx.Subscription;

public class StreamListUtility {

    private static final String TAG = "StreamListUtility";

    /**
     * Returns the event subscription only in the downloadable case; personal recordings get a
     * plain delete button, the hidden case gets nothing, and both return null.
     */
    public static Subscription setDownloadLogic(final Stream stream, final ImageView downloadImage, final ProgressView downloadProgress, final AnalyticsManager.StreamActionScreen screen) {
        if (Util.isPersonalRecording(stream)) {

            downloadImage.setVisibility(View.VISIBLE);
            downloadImage.setImageResource(R.drawable.p_u_delete);
            downloadImage.setContentDescription("delete");

            downloadImage.setOnClickListener(v -> {
                RecordingsManager.getInstance().deletePersonalRecording(stream);
            });

        } else if (!stream.getLive() && stream.getType() != Stream.TypeEnum.YOUTUBE && !isDownloadRestrictedForStream(stream)) { // hide for [live, youtube and with download restriction]
            Log.d(TAG, "setDownloadLogic");

            // The initial icon reflects the current download state; the subscription below keeps
            // it current afterwards.
            downloadImage.setVisibility(View.VISIBLE);

            if (RecordingsManager.getInstance().isDownloaded(stream)) {
                downloadImage.setImageResource(R.drawable.p_u_delete);
                downloadImage.setContentDescription("delete");
            } else {
                downloadImage.setImageResource(R.drawable.p_u_download);
                downloadImage.setContentDescription("download");
            }

            downloadImage.setOnClickListener(v -> {
                Log.d(TAG, "onClick");
                // Order matters: a finished download is deleted first, an active one is stopped,
                // and only otherwise does a new download start.
                if (RecordingsManager.getInstance().isDownloaded(stream)) {
                    Log.d(TAG, "deleteFile");
                    RecordingsManager.getInstance().deleteFile(stream);
                    // Sets the download icon at once instead of waiting for a NOT_DOWNLOADED
                    // event.
                    downloadImage.setImageResource(R.drawable.p_u_download);
                    downloadImage.setContentDescription("download");
                } else if (RecordingsManager.getInstance().isDownloading(stream)) {
                    Log.d(TAG, "stop download");
                    // This branch changes no icon itself; an event handled by the subscription
                    // below is what updates it.
                    RecordingsManager.getInstance().stopDownload(stream);
                } else {
                    Log.d(TAG, "start download");
                    // Shows the stop icon and tracks the download in analytics before asking
                    // RecordingsManager to start it.
                    downloadImage.setImageResource(R.drawable.p_u_stop_download);
                    downloadImage.setContentDescription("stop");

                    // The station can be null when no station matches the channel id; it is passed
                    // on to analytics as is.
                    Station station = StationManager.getInstance().getStationForChannel(stream.getChannel().getId());
                    AnalyticsManager.getInstance().trackStreamAction(station, stream, AnalyticsManager.StreamAction.download, screen);
                    RecordingsManager.getInstance().startDownload(stream);
                }
            });

            // The progress view is visible only in the DOWNLOADING case; statuses not listed in
            // the switch leave the views unchanged.
            return RecordingsManager.getInstance().subscribe(stream, downloadEvent -> {
                switch (downloadEvent.status) {
                    case DOWNLOADED:
                        downloadProgress.setVisibility(View.GONE);
                        downloadImage.setImageResource(R.drawable.p_u_delete);
                        downloadImage.setContentDescription("delete");
                        break;
                    case DOWNLOADING:
                        downloadProgress.setVisibility(View.VISIBLE);
                        downloadProgress.setProgress(downloadEvent.progress);
                        downloadImage.setImageResource(R.drawable.p_u_stop_download);
                        downloadImage.setContentDescription("stop");
                        break;
                    case NOT_DOWNLOADED:
                        downloadProgress.setVisibility(View.GONE);
                        downloadImage.setImageResource(R.drawable.p_u_download);
                        downloadImage.setContentDescription("download");
                        break;
                }
            });
        } else {
            downloadImage.setVisibility(View.GONE);
        }
        // Reached by the personal-recording and hidden branches; callers must null-check before
        // unsubscribing.
        return null;
    }

    static void setShareLogic(final Stream stream, final ImageView shareImage) {
        // Personal recordings cannot be shared, so the button is hidden; other streams share
        // through ShareManager on tap.
        if (Util.isPersonalRecording(stream)) {
            shareImage.setVisibility(View.GONE);
        } else {
            shareImage.setVisibility(View.VISIBLE);
            shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareManager.getInstance().shareStream(stream);
                }
            });
        }
    }

    /**
     * Null and empty descriptions both give an empty string, which hides the view; otherwise the
     * description is shown as is.
     */
    static void setDescriptionLogic(Stream stream, TextView description) {
        StringBuilder descriptionBuilder = new StringBuilder();
        if (stream.getDescription() != null && !stream.getDescription().isEmpty()) {
            descriptionBuilder.append(stream.getDescription());
        }
        String descriptionText = descriptionBuilder.toString();

        if (!descriptionText.isEmpty()) {
            description.setVisibility(View.VISIBLE);
            description.setText(descriptionText);
        } else {
            description.setVisibility(View.GONE);
        }
    }

    // Download restriction per station
    static boolean isDownloadRestrictedForStream(Stream stream) {
        Station station = StationManager.getInstance().getStationForChannel(stream.getChannel().getId());
        return station != null ? BooleanUtil.getBooleanValue(station.getDownloadsDisabled())
                : false;
    }

    /**
     * expanded true shows the whole text. False caps it at two lines ending in an ellipsis.
     */
    static void setDescriptionLogic(String fullDescription, TextView description, boolean expanded) {
        if (fullDescription == null || fullDescription.isEmpty()) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);

            // Both the line limit and the ellipsis are set in each branch because a recycled
            // TextView keeps its previous settings.
            if (expanded) {
                description.setMaxLines(Integer.MAX_VALUE);
                description.setEllipsize(null);
            } else {
                description.setMaxLines(2);
                description.setEllipsize(TextUtils.TruncateAt.END);
            }

            description.setText(fullDescription);
        }
    }

    /**
     * Live streams get no text and the view is hidden. For others, with showDate the text is the
     * short date, a space, the point string and the formatted duration with no separator after the
     * point; without showDate it is the duration alone.
     */
    static void setDurationLogic(final Stream stream, TextView duration, boolean showDate) {
        StringBuilder durationBuilder = new StringBuilder();
        if (!stream.getLive()) {
            if (showDate) {
                durationBuilder.append(DateUtil.getLocalizedShortDate(stream.getCreationTime()))
                        .append(" ")
                        .append(duration.getContext().getString(R.string.point));
            }
            durationBuilder.append(TimeUtil.formatTimeSimplified(stream.getDuration()));

        }
        String durationText = durationBuilder.toString();

        if (!durationText.isEmpty()) {
            duration.setVisibility(View.VISIBLE);
            duration.setText(durationText);
        } else {
            duration.setVisibility(View.GONE);
        }
    }

    /**
     * The placeholder depends on whether the stream is video or audio, and the image falls back to
     * the channel's image when the stream has none.
     */
    static void setImageLogicWithDefaults(final ImageView image, Stream stream, int imageCornerRadius) {
        image.setVisibility(View.VISIBLE);

        int placeholderResourceId = resourcePlaceHolder(stream);
        String imageResourceName = resourceImage(stream);
        setRoundImage(image, imageResourceName, placeholderResourceId, imageCornerRadius);
    }

    static void setImageLogicWithDefaults(final ImageView image, final Channel channel, int imageCornerRadius) {
        image.setVisibility(View.VISIBLE);

        // Channels always use the default channel placeholder.
        int placeholderResourceId = R.drawable.an_channel_default;
        setRoundImage(image, channel.getImage(), placeholderResourceId, imageCornerRadius);
    }

    /**
     * Package-visible variant with no placeholder, used by StreamViewHolder for a stream's own
     * image.
     */
    static void setRoundImage(String imageResourcePath, final ImageView image, int imageCornerRadius) {
        Log.d(TAG, "setRoundImage " + imageResourcePath);

        RequestOptions options = new RequestOptions();
        // Center-crops first and then rounds the corners with the given radius and zero margin, so
        // the rounding applies to the cropped bitmap.
        options = options.transforms(new CenterCrop(), new RoundedCornersTransformation(imageCornerRadius, 0));

        GlideManager.getGlide(image.getContext(), imageResourcePath)
                .centerCrop()
                .apply(options)
                .into(image);
    }

    /**
     * Same transformation as the variant above, plus a placeholder resource shown while the image
     * loads.
     */
    private static void setRoundImage(ImageView image, String imageResourceName, int placeholderResourceId, int imageCornerRadius) {
        RequestOptions options = new RequestOptions();
        options = options.transforms(new CenterCrop(), new RoundedCornersTransformation(imageCornerRadius, 0));

        GlideManager.getGlide(image.getContext(), imageResourceName)
                .placeholder(placeholderResourceId)
                .centerCrop()
                .apply(options)
                .into(image);
    }

    /**
     * STARTED shows and starts the play animation; any other state stops and hides it. The
     * animation holder, animation and name may be null and are skipped when absent.
     */
    static void setPlayStateForEntry(TextView name, ImageView image, View playAnimationHolder, PlayAnimationView playAnimation, EntryEvent.State state) {
        image.setContentDescription(Util.getPlayImageContentDescription(state));

        switch (state) {
            case STARTED:
                if (playAnimationHolder != null) {
                    playAnimationHolder.setVisibility(View.VISIBLE);
                }

                if (playAnimation != null) {
                    playAnimation.start();
                }

                if (image != null) {
                    // Clears the content description set just above while the stream plays.
                    image.setContentDescription("");
                }

                if (name != null) {
                    // Removes any left drawable on the name, such as the new-recording icon set in
                    // bind; the default branch does not restore it, only bind sets it again.
                    name.setCompoundDrawables(null, null, null, null);
                }
                break;

            default:
                if (playAnimation != null) {
                    playAnimation.stop();
                }

                if (playAnimationHolder != null) {
                    playAnimationHolder.setVisibility(View.GONE);
                }
                break;
        }
    }

    static int resourcePlaceHolder(Stream stream) {
        // Util.isVideo picks between the video and audio default drawables.
        return Util.isVideo(stream) ? R.drawable.an_video_default : R.drawable.an_audio_default;
    }

    private static String resourceImage(Stream stream) {
        String imageResourceName = stream.getImage();
        // TextUtils.isEmpty treats null and the empty string alike, so both fall back to the
        // channel image.
        if (TextUtils.isEmpty(imageResourceName)) {
            imageResourceName = stream.getChannel().getImage();
        }
        return imageResourceName;
    }

}
