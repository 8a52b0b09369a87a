/*
 * Drives the player panel's mini-player views from the panel's slide offset, where 0 is collapsed
 * and 1 is fully open. The constructor finds the child views and builds transformers for the video
 * frame, the mini-player background and the stream info view, then applies offset 0. onSlide sets
 * alphas, rotation and visibilities and passes 1 minus the offset to the three transformers.
 * hideVideoPlayer, showVideoPlayer and updateVideoSize change transformer targets and then reapply
 * the stored lastSlideOffset, so a target change takes effect at the current position.
 * onPanelClosed and onPanelOpened settle button visibility at the two ends of the slide.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.views.player.transformer.ResizeAndMoveTransformer;
import com.fenvitor.player.library.ui.engine.views.player.transformer.Transformer;
import com.fenvitor.player.library.ui.engine.views.player.transformer.TransformerFactory;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Tool to transform the mini-player view and miniplayer placeholder view from
 * WhatsPlaying in to mini-player.
 * Handles WhatsPlaying view transformations and any other player related view
 */
public class PlayerViewTransformerUtil {
    private static final String TAG = PlayerViewTransformerUtil.class.getSimpleName();

    private PlayerView playerView;
    private View miniPlayerBg;
    private Transformer miniPlayerTransformer;
    private View miniButton;
    private ImageView miniButtonPlay;
    private ImageView miniButtonExpand;
    private View ctlHeader;
    private View miniStreamInfoView;
    private ResizeAndMoveTransformer miniNamesTransformer;
    private ResizeAndMoveTransformer videoTransformer;
    private View stationPosterLayout;
    private TextView homeLabel;
    private View socialContainer;
    /**
     * Width of the video in mini form; 0 until updateVideoSize supplies one, and read by
     * onShowVideoPlayer to place the stream info to the right of the video.
     */
    private int videoMiniWidth = 0;
    /**
     * Kept so that updateVideoSize, onShowVideoPlayer and onHideVideoPlayer can reapply the current
     * position after their targets change.
     */
    private float lastSlideOffset = 0;
    /**
     * Read once from resources; onSlide shows homeLabel mid-slide only when this is true.
     */
    private boolean showHomeLabel;
    /**
     * Comes from the "miniplayer_hide_icon" UI attribute, default false, and decides station
     * poster visibility in the constructor and in hideVideoPlayer.
     */
    private boolean miniPlayerHideIcon;

    PlayerViewTransformerUtil(PlayerView playerView) {
        this.playerView = playerView;
        RelativeLayout videoFrame = (RelativeLayout) playerView.getView().findViewById(R.id.video_frame);
        miniPlayerBg = playerView.getView().findViewById(R.id.mini_player_bg);

        miniButton = playerView.getView().findViewById(R.id.mini_button);
        miniStreamInfoView = playerView.getView().findViewById(R.id.stream_info_view);
        miniButtonPlay = (ImageView) playerView.getView().findViewById(R.id.mini_button_play);
        miniButtonExpand = (ImageView) playerView.getView().findViewById(R.id.mini_button_expand);
        homeLabel = (TextView) playerView.getView().findViewById(R.id.home_label);
        stationPosterLayout = playerView.getView().findViewById(R.id.station_poster_layout);
        socialContainer = playerView.getView().findViewById(R.id.social_container);
        ctlHeader = playerView.getView().findViewById(R.id.ctl_header);

        showHomeLabel = playerView.getContext().getResources().getBoolean(R.bool.an_cfg_show_home_label_in_player);

        // The target width is videoMiniWidth, still 0 here, and the target height is 0, until
        // updateVideoSize replaces both with the real mini video size.
        videoTransformer = new ResizeAndMoveTransformer(videoFrame);
        videoTransformer.setTargetWidth(videoMiniWidth);
        videoTransformer.setTargetHeight(0);
        videoTransformer.setTargetMarginTop(playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half));
        videoTransformer.setTargetMarginLeft(playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half));

        videoTransformer.updateScale(1);
        videoTransformer.updatePosition(1);

        miniPlayerTransformer = new TransformerFactory().getTransformer(true, miniPlayerBg, null);
        // Only the Y factor is changed later, by hideVideoPlayer and showVideoPlayer.
        miniPlayerTransformer.setXScaleFactor(0);
        miniPlayerTransformer.setYScaleFactor(1);

        // Built with the no-video targets and the stored offset, which is still 0 at this point.
        miniNamesTransformer = createResizeTransformerForView(miniStreamInfoView);

        miniPlayerHideIcon = playerView.getUIAttributeBooleanValue("miniplayer_hide_icon", false);

        if (miniPlayerHideIcon) {
            stationPosterLayout.setVisibility(View.INVISIBLE);
        } else {
            stationPosterLayout.setVisibility(View.VISIBLE);
        }

        // The panel starts collapsed and reports no slide for it, so its views start as at offset 0.
        onSlide(0);
    }

    void onSlide(float slideOffset) {
        lastSlideOffset = slideOffset;

        // Background alpha runs from 255 collapsed to 0 open; for example offset 0.25 gives
        // (int)(0.75 * 255) = 191.
        miniPlayerBg.getBackground().setAlpha((int) ((1 - slideOffset) * 255));
        miniStreamInfoView.setAlpha(1 - slideOffset);
        // Rotates from 0 degrees collapsed to 270 degrees fully open.
        miniButton.setRotation(270 * slideOffset);

        // Views of the open panel fade in with the offset, while the poster and play button below
        // fade out.
        miniButtonExpand.setAlpha(slideOffset);
        homeLabel.setAlpha(slideOffset);
        ctlHeader.setAlpha(slideOffset);

        stationPosterLayout.setAlpha(1 - slideOffset);
        miniButtonPlay.setAlpha(1 - slideOffset);

        // Only an offset of exactly 0 hides the social container and home label; any positive
        // offset shows the social container, but at exactly 1 the other visibilities are left as
        // they were.
        if (slideOffset == 0) {
            socialContainer.setVisibility(View.GONE);
            homeLabel.setVisibility(View.GONE);
        } else {
            socialContainer.setVisibility(View.VISIBLE);
        }
        socialContainer.setAlpha(slideOffset);

        // Strictly mid-slide, the play and expand buttons that onPanelClosed or onPanelOpened hid
        // are made visible again.
        if (slideOffset > 0 && slideOffset < 1) {
            miniButtonPlay.setVisibility(View.VISIBLE);
            miniButtonExpand.setVisibility(View.VISIBLE);
            if (showHomeLabel) {
                homeLabel.setVisibility(View.VISIBLE);
            }
        }

        if (videoTransformer != null) {
            videoTransformer.updateScale(1f - slideOffset);
            videoTransformer.updatePosition(1f - slideOffset);
        }

        if (miniPlayerTransformer != null) {
            miniPlayerTransformer.updateScale(1 - slideOffset);
        }

        // For a CTL entry in the last player event, the social container and home label are hidden
        // whatever the offset; this runs after the visibility steps above so it overrides them,
        // though their alphas were still set.
        if (PlayerManager.getInstance().getLastEvent() != null
                && PlayerManager.getInstance().getLastEvent().getEntry() != null
                && PlayerManager.getInstance().getLastEvent().getEntry().getType() == Stream.TypeEnum.CTL) {

            socialContainer.setVisibility(View.GONE);
            homeLabel.setVisibility(View.GONE);
        }

        // The stream info view moves last, with the same 1 minus offset value as the video frame.
        onSlideTransformer(miniNamesTransformer, slideOffset);
    }

    void onPanelClosed() {
        Log.d(TAG, "onPanelClosed");

        // Once dragging starts again, onSlide's mid-slide branch makes the expand button visible
        // again.
        socialContainer.setVisibility(View.GONE);
        miniButtonExpand.setVisibility(View.GONE);
        homeLabel.setVisibility(View.GONE);

        miniButtonPlay.setVisibility(View.VISIBLE);
    }

    void onPanelOpened() {
        Log.d(TAG, "onPanelOpened");

        // Only the play button is hidden; the expand button keeps the visibility onSlide gave it.
        miniButtonPlay.setVisibility(View.GONE);
    }

    void hideVideoPlayer() {
        if (miniPlayerTransformer != null) {
            // Y factor is top bar height divided by top bar height minus banner ad height; for
            // example a 60 px bar and a 20 px ad give 60 / 40 = 1.5.
            miniPlayerTransformer.setYScaleFactor(playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height)
                    / ((playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height)
                    - playerView.getContext().getResources().getDimension(R.dimen.an_banner_ad_height))));
        }

        if (miniPlayerHideIcon) {
            stationPosterLayout.setVisibility(View.INVISIBLE);
        } else {
            stationPosterLayout.setVisibility(View.VISIBLE);
        }

        // Retargets the stream info view beside a square of top-bar size and reapplies the stored
        // offset.
        onHideVideoPlayer(miniNamesTransformer);
    }

    void showVideoPlayer(boolean youtube) {
        if (miniPlayerTransformer != null) {
            // Same ratio as in hideVideoPlayer, with the YouTube or video panel height in place of
            // the banner ad height.
            if (youtube) {
                miniPlayerTransformer.setYScaleFactor(playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height)
                        / ((playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height)
                        - playerView.getContext().getResources().getDimension(R.dimen.an_panel_height_youtube))));
            } else {
                miniPlayerTransformer.setYScaleFactor(playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height)
                        / ((playerView.getContext().getResources().getDimension(R.dimen.an_player_top_bar_height)
                        - playerView.getContext().getResources().getDimension(R.dimen.an_panel_height_video))));
            }
        }

        // The poster is hidden while video shows, whatever miniPlayerHideIcon says.
        stationPosterLayout.setVisibility(View.INVISIBLE);

        // Uses the stored videoMiniWidth, so calling updateVideoSize first places the info beside
        // the real video width.
        onShowVideoPlayer(miniNamesTransformer, youtube);
    }

    /**
     * Retargets only the video transformer; the stored width reaches the stream info view only on
     * the next showVideoPlayer call.
     */
    void updateVideoSize(int videoMiniWidth, int videoMiniHeight) {
        this.videoMiniWidth = videoMiniWidth;

        if (videoTransformer != null) {
            videoTransformer.setTargetWidth(videoMiniWidth);
            videoTransformer.setTargetHeight(videoMiniHeight);

            onSlide(lastSlideOffset);
        }
    }

    public void clean() {
    }

    /**
     * onHideVideoPlayer already applies lastSlideOffset; the two update calls that follow then
     * force the value 1, the collapsed state.
     */
    private ResizeAndMoveTransformer createResizeTransformerForView(View hideView) {
        ResizeAndMoveTransformer hideViewTransformer = new ResizeAndMoveTransformer(hideView);
        onHideVideoPlayer(hideViewTransformer);
        hideViewTransformer.updateScale(1);
        hideViewTransformer.updatePosition(1);

        return hideViewTransformer;
    }

    /**
     * Maps offset 0 to 1 and offset 1 to 0; a null transformer is ignored.
     */
    private void onSlideTransformer(ResizeAndMoveTransformer hideViewTransformer, float slideOffset) {
        if (hideViewTransformer != null) {
            hideViewTransformer.updateScale(1f - slideOffset);
            hideViewTransformer.updatePosition(1f - slideOffset);
        }
    }

    private void onHideVideoPlayer(ResizeAndMoveTransformer hideViewTransformer) {
        if (hideViewTransformer != null) {
            Log.d(TAG, "onHideVideoPlayer");

            // The top bar height serves as left margin and height, and the width is what is left
            // of the view; for example a 1080 px view and a 168 px bar give a width of 912.
            int size = playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_player_top_bar_height);
            Log.d(TAG, "size=" + size);
            hideViewTransformer.setTargetMarginLeft(size);
            hideViewTransformer.setTargetHeight(size);
            hideViewTransformer.setTargetWidth(playerView.getView().getWidth() - size);

            onSlideTransformer(hideViewTransformer, lastSlideOffset);
        }
    }

    private void onShowVideoPlayer(ResizeAndMoveTransformer hideViewTransformer, boolean youtube) {
        if (hideViewTransformer != null) {
            Log.d(TAG, "onShowVideoPlayer " + youtube);

            // Left margin is the video width plus half padding, while the width subtracts only the
            // video width; for example video 320 in a 1080 view gives width 760.
            hideViewTransformer.setTargetMarginLeft(videoMiniWidth + playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_padding_half));

            if (youtube) {
                hideViewTransformer.setTargetHeight(playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_youtube));
            } else {
                hideViewTransformer.setTargetHeight(playerView.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video));
            }
            hideViewTransformer.setTargetWidth(playerView.getView().getWidth() - videoMiniWidth);


            onSlideTransformer(hideViewTransformer, lastSlideOffset);

        }
    }
}
