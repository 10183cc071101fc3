// Stand-in for the Pangle rewarded video ad; each ad object shows once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,
                int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    /**
     * The reward is always 1 of "reward" in this stub, whereas the Pangle SDK reports the amount
     * and name set up for the ad slot.
     */
    private static final int REWARD_AMOUNT = 1;
    private static final String REWARD_NAME = "reward";

    private final MediationBaseManager mediationManager;
    private RewardAdInteractionListener listener;
    private boolean shown;

    TTRewardVideoAd(AdSlot slot) {
        mediationManager = new MediationBaseManager(slot.getCodeId(), "reward");
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Plays through at once: onAdShow, onVideoComplete, onRewardVerify, onRewardArrived, onAdClose.
     * A used ad (or a null activity) gets onVideoError instead.
     */
    public void showRewardVideoAd(Activity activity) {
        final boolean fail = shown || activity == null;
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (fail) {
                    listener.onVideoError();
                    return;
                }
                // The Pangle SDK calls onAdVideoBarClick and onSkippedVideo when the user clicks
                // or skips; this stub never calls them.
                listener.onAdShow();
                listener.onVideoComplete();
                listener.onRewardVerify(true, REWARD_AMOUNT, REWARD_NAME, 0, "");
                listener.onRewardArrived(true, 0, new Bundle());
                listener.onAdClose();
            }
        });
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }
}
