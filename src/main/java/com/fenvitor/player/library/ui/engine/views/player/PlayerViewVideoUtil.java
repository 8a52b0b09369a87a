package com.fenvitor.player.library.ui.engine.views.player;

import android.view.View;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Shows the video frame in place of the main content for video entries and hides it for the
 * others (kept laid out: the floating player scales it from its size), telling the mini-player
 * transformer the video's mini size (16:9 at the panel's video height).
 */
class PlayerViewVideoUtil {

    private PlayerView playerView;
    private View videoFrame;
    private View mainContent;
    private boolean video;

    PlayerViewVideoUtil(PlayerView pv) {
        this.playerView = pv;
        videoFrame = pv.getView().findViewById(R.id.video_frame);
        mainContent = pv.getView().findViewById(R.id.main_content);
        videoFrame.setVisibility(View.INVISIBLE);
    }

    void showStream(Stream stream) {
        video = Util.isVideo(stream);
        videoFrame.setVisibility(video ? View.VISIBLE : View.INVISIBLE);
        mainContent.setVisibility(video ? View.INVISIBLE : View.VISIBLE);
        PlayerViewTransformerUtil transformerUtil = playerView.getTransformerUtil();
        if (transformerUtil == null) {
            return;
        }
        if (video) {
            boolean youtube = Util.isYouTube(stream);
            int height = playerView.getContext().getResources().getDimensionPixelSize(youtube ? R.dimen.an_panel_height_youtube : R.dimen.an_panel_height_video);
            transformerUtil.updateVideoSize((int) (height * 1.7777778f), height);
            transformerUtil.showVideoPlayer(youtube);
        } else {
            transformerUtil.hideVideoPlayer();
        }
    }

    /**
     * An open player showing video keeps the screen on.
     */
    void onPanelOpened() {
        videoFrame.setKeepScreenOn(video);
    }

    void onPanelClosed() {
        videoFrame.setKeepScreenOn(false);
    }

    void clean() {
        videoFrame.setKeepScreenOn(false);
        playerView = null;
    }
}
