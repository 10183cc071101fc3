package com.android.client;

/**
 * Ad callbacks a game passes to showFullAd and showRewardAd.
 */
public interface AdListener {
    void onAdShow();

    void onAdShowFails();

    void onAdClicked();

    void onAdClosed();

    /**
     * Rewarded ads only. The flag is false when the video was watched through.
     */
    void onAdReward(boolean skippedVideo);
}
