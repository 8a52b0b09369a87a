package com.fenvitor.player.library.ui.engine.views.ads;

import com.facebook.ads.RewardedVideoAd;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Asks the screen to offer a rewarded video before the stream plays. The ad may be null or not
 * loaded yet; the offer then plays the stream directly.
 */
public class RewardedAdEvent {
    private final RewardedVideoAd rewardedVideoAd;
    private final Stream stream;

    public RewardedAdEvent(RewardedVideoAd rewardedVideoAd, Stream stream) {
        this.rewardedVideoAd = rewardedVideoAd;
        this.stream = stream;
    }

    public RewardedVideoAd getRewardedVideoAd() {
        return rewardedVideoAd;
    }

    public Stream getStream() {
        return stream;
    }
}
