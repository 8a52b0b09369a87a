package com.fenvitor.player.library.ui.engine.views.player;

/**
 * Casting to a remote device. This build has no cast framework, so no cast device is ever
 * found and playback stays local.
 */
class PlayerViewCastUtil {

    private PlayerView playerView;

    PlayerViewCastUtil(PlayerView pv) {
        this.playerView = pv;
    }

    void clean() {
        playerView = null;
    }
}
