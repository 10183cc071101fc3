/*
 * Loads and shows a rewarded video ad for one placement through the TTAdSdk mediation layer. Like
 * the full-screen adapter, it becomes ready only once the video is cached; load errors report
 * onLoadFail and retry after 5 s. showAd wires a listener that logs revenue on impression,
 * forwards clicks, close and the reward result, and reloads after close. The listener uses
 * onReward to decide whether to grant the reward.
 */
package com.talletra.rangers.pangle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.sdk.SdkConfig;

public class RewardedAdapter extends BaseAdapter {
    /**
     * The last cached ad. It is replaced only by the next successful cache and stays set after
     * showing.
     */
    private TTRewardVideoAd ttRewardVideoAd = null;

    public RewardedAdapter(SdkConfig.AdEntity.PlacementEntity entity) {
        super(entity);
    }

    @Override
    protected void doLoadAd(Context activity) {
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        TTAdNative mTTAdNative = ttAdManager.createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(entity.placeId)
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder().build())
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int i, String s) {
                isReady = false;
                if (adEvent != null) {
                    adEvent.onLoadFail();
                }
                reloadAd();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {

            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                // The qualifier is needed because the parameter has the same name as the field.
                RewardedAdapter.this.ttRewardVideoAd = ttRewardVideoAd;
                isReady = true;
                if (adEvent != null) {
                    adEvent.onLoadSuccess();
                }
            }

            @Override
            public void onRewardVideoCached() {
            }
        });
    }

    @Override
    public void showAd(Activity activity) {
        // A missing ad or activity reports onAdShowFail and schedules a new load.
        if (ttRewardVideoAd == null || activity == null) {
            if (adEvent != null) {
                adEvent.onAdShowFail();
            }
            reloadAd();
            return;
        }
        ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                parseEcpm(ttRewardVideoAd.getMediationManager());
                // Cleared on impression, so isReady is true again only after the reload that
                // follows close caches a new ad.
                isReady = false;
                if (adEvent != null) {
                    adEvent.onAdShow();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                if (adEvent != null) {
                    adEvent.onAdClicked();
                }
            }

            @Override
            public void onAdClose() {
                if (adEvent != null) {
                    adEvent.onAdClosed();
                }
                // Reloading after close, 5 s later, is what prepares the next rewarded ad.
                reloadAd();
            }

            @Override
            public void onVideoComplete() {
            }

            // A playback error reports onAdShowFail but schedules no reload by itself.
            @Override
            public void onVideoError() {
                if (adEvent != null) {
                    adEvent.onAdShowFail();
                }
            }

            @Override
            public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {
            }

            // The reward is forwarded from here with the SDK's validity flag; onRewardVerify is
            // left empty.
            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                if (adEvent != null) {
                    adEvent.onReward(isRewardValid);
                }
            }

            @Override
            public void onSkippedVideo() {
            }
        });
        ttRewardVideoAd.showRewardVideoAd(activity);
    }
}
