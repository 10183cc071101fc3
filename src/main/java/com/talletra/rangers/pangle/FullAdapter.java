/*
 * Loads and shows a full-screen video ad for one placement through the TTAdSdk mediation layer.
 * doLoadAd asks for a muted ad and counts it as ready only once its video is cached; errors report
 * onLoadFail and retry after 5 s. showAd attaches an interaction listener that logs revenue on
 * impression and forwards clicks and close. After close it schedules the next load, so the adapter
 * keeps one ad prepared between shows.
 */
package com.talletra.rangers.pangle;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.norvomex.util.Logger;
import com.sdk.SdkConfig;

public class FullAdapter extends BaseAdapter {
    /**
     * Holds the last cached ad. It is replaced only by the next successful cache and is not
     * cleared after showing.
     */
    private TTFullScreenVideoAd ttFullScreenVideoAd = null;

    public FullAdapter(SdkConfig.AdEntity.PlacementEntity entity) {
        super(entity);
    }

    @Override
    protected void doLoadAd(Context activity) {
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        TTAdNative mTTAdNative = ttAdManager.createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(entity.placeId)
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder().setMuted(true).setVolume(0.7f).setBidNotify(true).build())
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                isReady = false;
                if (adEvent != null) {
                    adEvent.onLoadFail();
                }
                reloadAd();
            }

            // The ad is not stored at this stage. Readiness waits for the cached callback, so
            // showAd never gets an ad whose caching has not finished.
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                ttFullScreenVideoAd = ad;
                isReady = true;
                if (adEvent != null) {
                    adEvent.onLoadSuccess();
                }
            }

            @Override
            public void onFullScreenVideoCached() { }
        });
    }

    @Override
    public void showAd(Activity activity) {
        // A missing ad or activity reports onAdShowFail and schedules a new load instead of
        // throwing.
        if (ttFullScreenVideoAd == null || activity == null) {
            Logger.warning("full ad show fail");
            if (adEvent != null) {
                adEvent.onAdShowFail();
            }
            reloadAd();
            return;
        }
        // The listener is set before showFullScreenVideoAd, so the impression and close callbacks
        // reach this adapter.
        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                parseEcpm(ttFullScreenVideoAd.getMediationManager());
                // Cleared on impression so callers checking isReady do not show the same ad twice.
                // It becomes true again only when a reload caches a new ad.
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
                // A new load starts 5 s after close, and that load refills the adapter for the
                // next show.
                reloadAd();
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
            }
        });
        ttFullScreenVideoAd.showFullScreenVideoAd(activity);
    }
}
