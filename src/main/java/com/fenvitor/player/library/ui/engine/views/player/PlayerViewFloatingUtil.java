package com.fenvitor.player.library.ui.engine.views.player;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.player.transformer.ResizeAndMoveTransformer;
import com.fenvitor.player.library.ui.engine.views.programs.PlayButtonStream;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsUtils;
import com.fenvitor.player.library.ui.engine.views.station.FloatingContainer;
import com.fenvitor.playerlibrary.model.Stream;

import rx.Subscription;

/**
 * This handle bottom-up player mini-player sliding and how we load the player
 */
public class PlayerViewFloatingUtil {
    private static final String TAG = "PlayerViewFloatingUtil";
    /**
     * Message code for the delayed auto-hide sent to handler.
     */
    private static final int WHAT_HIDE_BOTTOM = 1;
    // what views compose the player
    private View backgrounds, mainContent, socialContainer;
    private PlayButtonStream playIndicator;
    private ImageView miniButtonPlay, miniButtonExpand;
    private TextView homeLabel;
    // player container
    private FloatingContainer floatingContainer;
    // when set, the container is dismissed once it gets closed
    private boolean bottomHideOnClose = false;
    /**
     * False until the first non-null event, so the first event picks the scaled view even when its
     * state is not NONE.
     */
    private boolean syncedWithPlayerManager = false;
    // display home label text
    private boolean showHomeLabel;
    // transformer for video
    private ResizeAndMoveTransformer videoTransformer;
    // the root video block for video
    private RelativeLayout videoFrame;
    // we need this to rotate it
    private View miniButton;
    // subscription on player events
    private Subscription entryEventSubscription;

    PlayerViewFloatingUtil(final PlayerView pv, final FloatingContainer fc) {
        this.floatingContainer = fc;

        // cache all views will need
        backgrounds = pv.getView().findViewById(R.id.backgrounds);
        mainContent = pv.getView().findViewById(R.id.main_content);
        videoFrame = pv.getView().findViewById(R.id.video_frame);

        View miniPlayerBg = pv.getView().findViewById(R.id.mini_player_bg);
        miniButton = pv.getView().findViewById(R.id.mini_button);
        View streamInfoView = pv.getView().findViewById(R.id.stream_info_view);
        miniButtonPlay = (ImageView) pv.getView().findViewById(R.id.mini_button_play);
        miniButtonExpand = (ImageView) pv.getView().findViewById(R.id.mini_button_expand);
        homeLabel = pv.getView().findViewById(R.id.home_label);
        View stationPosterLayout = pv.getView().findViewById(R.id.station_poster_layout);
        socialContainer = pv.getView().findViewById(R.id.social_container);

        playIndicator = pv.getView().findViewById(R.id.play_indicator);
        // hide the click catcher
        pv.getView().findViewById(R.id.click_catcher).setVisibility(View.GONE);

        // mini player handle & home label
        showHomeLabel = pv.getContext().getResources().getBoolean(R.bool.an_cfg_show_home_label_in_player);

        // Pivot at the top-left corner so scaling shrinks the content toward that corner.
        mainContent.setPivotY(0);
        mainContent.setPivotX(0);
        videoFrame.setPivotX(0);
        videoFrame.setPivotY(0);

        // show social & home buttons
        socialContainer.setVisibility(View.VISIBLE);
        socialContainer.setAlpha(1);

        if (showHomeLabel) {
            Log.d(TAG, "showHomeLabel");
            homeLabel.setAlpha(1f);
            homeLabel.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "hideHomeLabel");
            homeLabel.setVisibility(View.GONE);
        }

        // hide miniplayer peek
        streamInfoView.setVisibility(View.GONE);
        miniPlayerBg.setVisibility(View.GONE);
        stationPosterLayout.setVisibility(View.GONE);
        streamInfoView.setVisibility(View.GONE);
        miniButtonPlay.setVisibility(View.GONE);
        // clicking the mini button closes the player
        miniButton.setOnClickListener(v -> fc.close());

        // video transformer for scale and position
        videoTransformer = new ResizeAndMoveTransformer(videoFrame);
        videoTransformer.setTargetWidth(pv.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_youtube_width));
        videoTransformer.setTargetHeight(pv.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_youtube_height));

        // Same value scaleProgress passes at slide progress 0.
        videoTransformer.updateScale(1);
        videoTransformer.updatePosition(1);

        // Sets the indicator from the last known entry before any new event arrives. With no prior
        // event its visibility is left as laid out.
        EntryEvent lastEvent = PlayerManager.getInstance().getLastEvent();
        if (lastEvent != null) {
            if (Util.isVideo(lastEvent.getEntry())) {
                playIndicator.setVisibility(View.GONE);
            } else {
                playIndicator.setVisibility(View.VISIBLE);
            }
        }

        // subscribe to media entry events
        entryEventSubscription = PlayerManager.getInstance().subscribeToEntryEvents(event -> {
            // when our last event is null something went wrong with player or manager
            if (event == null || event.getEntry() == null) {
                Log.e(TAG, "Event received is null... Please investigate");
                // A null event or entry dismisses the container and skips all handling below.
                fc.dismiss();
                return;
            }

            // pick the scaled view on NONE or on the first event received
            if (event.getState() == EntryEvent.State.NONE || !syncedWithPlayerManager) {
                if (Util.isVideo(event.getEntry())) {
                    fc.setScaledView(videoFrame);
                    if (playIndicator != null) {
                        playIndicator.setVisibility(View.GONE);
                    }
                } else {
                    // audio and others
                    fc.setScaledView(mainContent);
                    if (playIndicator != null) {
                        playIndicator.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Set after the scaled-view choice so that only the first event forces it.
            syncedWithPlayerManager = true;

            // auto open player only when dismissed/closed
            if ((event.getState() == EntryEvent.State.PREPARING || event.getState() == EntryEvent.State.STARTED) && (fc.getFloatingState() == FloatingContainer.FloatingState.dismissed || fc.getFloatingState() == FloatingContainer.FloatingState.closed)) {
                // Auto-opens only from the dismissed or closed states, and only while preparing or
                // started.
                fc.showPlayer(Util.isVideo(event.getEntry()) || fc.isOpenPlayerForAudio());
            }

            // STARTED maps to playing and PREPARING to loading. Every other state, including NONE
            // and ERROR, shows paused.
            if (playIndicator != null) {
                if (event.getState() == EntryEvent.State.STARTED) {
                    playIndicator.setState(PlayButtonStream.State.PLAYING);
                } else if (event.getState() == EntryEvent.State.PREPARING) {
                    playIndicator.setState(PlayButtonStream.State.LOADING);
                } else {
                    playIndicator.setState(PlayButtonStream.State.PAUSED);
                }
            }

            // on a new entry update the video size
            if (event.getState() == EntryEvent.State.NONE) {
                // set video size
                int targetHeight = pv.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_video);
                // Only YouTube video streams get the YouTube height. Others keep the generic video
                // height.
                if (ProgramsUtils.isVideoStream(event.getEntry()) && event.getEntry().getType() == Stream.TypeEnum.YOUTUBE) {
                    targetHeight = pv.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_height_youtube);
                }
                // 16:9 aspect ratio
                int targetWidth = (int) (targetHeight * 1.7777778f);

                // youtube uses its own panel width
                if (event.getEntry().getType() == Stream.TypeEnum.YOUTUBE) {
                    // The width override checks only the type. A YouTube entry always gets the
                    // YouTube width, even when its height stayed the generic one.
                    targetWidth = pv.getContext().getResources().getDimensionPixelSize(R.dimen.an_panel_youtube_width);
                }

                Log.d(TAG, "setSize " + targetHeight);
                // With a height of 180 px, the 16:9 width is 180 × 1.7777778 = 320 after
                // truncation. The container's minimum height then matches the video height.
                videoTransformer.setTargetHeight(targetHeight);
                videoTransformer.setTargetWidth(targetWidth);
                // update min height with the same value
                fc.setMinHeight(targetHeight);
            }

            // autohide details
            if (fc.isAutoHide()) {
                // schedule hiding when playback is not active
                if (event.getState() == EntryEvent.State.PAUSED || event.getState() == EntryEvent.State.END || event.getState() == EntryEvent.State.STOPPED || event.getState() == EntryEvent.State.ERROR || event.getState() == EntryEvent.State.NONE) {
                    // The delay is given in seconds, so 5 becomes 5000 ms. Earlier pending
                    // messages are not removed, so repeated inactive events can queue several. Any
                    // active event clears all of them.
                    handler.sendEmptyMessageDelayed(WHAT_HIDE_BOTTOM, fc.getAutoHideDelay() * 1000);
                } else {
                    // remove bottom hide messages and flag if valid
                    handler.removeMessages(WHAT_HIDE_BOTTOM);
                    // An active event also cancels a dismissal deferred until close.
                    bottomHideOnClose = false;
                }
            }
        });

        // if we have an ongoing entry, show directly
        if (PlayerManager.getInstance().getLastEvent() != null && (PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.PREPARING || PlayerManager.getInstance().getLastEvent().getState() == EntryEvent.State.STARTED)) {
            // An entry already preparing or started shows the player right away, before any new
            // event.
            fc.showPlayer(false);
        }
    }

    /**
     * Handle messages we send to handler
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A closed container is dismissed at once. Otherwise the dismissal waits for
            // onFloatingClosed.
            if (msg.what == WHAT_HIDE_BOTTOM) {
                if (floatingContainer.getFloatingState() == FloatingContainer.FloatingState.closed) floatingContainer.dismiss();
                else bottomHideOnClose = true;
            }
        }
    };

    /**
     * Updates the views for the panel slide progress.
     * @param pos panel slide progress
     */
    void scaleProgress(float pos) {
        // Squared progress makes the fades lag early in the slide: pos 0.5 gives 0.25.
        float relative = pos  * pos;

        backgrounds.setAlpha(relative);

        socialContainer.setAlpha(relative);

        // Rotates from 0 when collapsed to -90 degrees when fully open.
        miniButton.setRotation(-90 * relative);
        miniButton.setAlpha(relative);

        if (showHomeLabel) {
            homeLabel.setAlpha(relative);
        }

        if (playIndicator != null) {
            // The play indicator fades opposite to the rest, fully visible at progress 0.
            playIndicator.setAlpha(1 - relative);
        }

        // The expand button is gone only at exactly 0 progress.
        if (relative > 0) {
            miniButtonExpand.setVisibility(View.VISIBLE);
            miniButtonExpand.setAlpha(relative);
        } else {
            miniButtonExpand.setVisibility(View.GONE);
        }

        // update video scale
        if (PlayerManager.getInstance().getLastEvent() != null && Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry())) {
            // Only for video. The value falls from 1 at progress 0 to 0 at progress 1, so pos 0.5
            // gives 0.75.
            videoTransformer.updateScale(1.0f - relative);
        }
    }

    public void clean() {
        // Stops entry events from reaching the container.
        if(entryEventSubscription != null) {
            entryEventSubscription.unsubscribe();
            entryEventSubscription = null;
        }
        // A pending auto-hide no longer dismisses the container.
        handler.removeMessages(WHAT_HIDE_BOTTOM);
    }

    /**
     * Scales the main content
     * @param scale a scale that resize player content
     */
    void scaleView(float scale) {
        mainContent.setScaleX(scale);
        mainContent.setScaleY(scale);
    }

    void onFloatingClosed() {
        // The flag is cleared before dismissing, so one auto-hide leads to at most one dismissal.
        if (bottomHideOnClose) {
            bottomHideOnClose = false;
            floatingContainer.dismiss();
        }
    }
}
