/*
 * Loads and shows a 320x50 express banner from the TTAdSdk for one placement. Loading starts from
 * the BaseAdapter constructor, which reaches doLoadAd. The load callback keeps the first returned
 * ad in mTTAd, marks the adapter ready and tells the listener; on failure it reports onLoadFail
 * and schedules another attempt 5 s later. Callers then either place getBannerView themselves or
 * pass a container to showBanner, which also wires click and impression events. closeBannerAd
 * takes the banner down and releases it.
 */
package com.talletra.rangers.pangle;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.norvomex.util.Logger;
import com.sdk.SdkConfig;

import java.util.List;

public class BannerAdapter extends BaseAdapter{

    /**
     * The single live banner. It is replaced on each successful load and set back to null by
     * closeBannerAd.
     */
    private TTNativeExpressAd mTTAd;

    public BannerAdapter(SdkConfig.AdEntity.PlacementEntity entity) {
        super(entity);
    }

    @Override
    protected void doLoadAd(Context activity) {
        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        TTAdNative mTTAdNative = ttAdManager.createAdNative(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(entity.placeId)
                .setImageAcceptedSize(320, 50)
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int i, String s) {
                isReady = false;
                if (adEvent != null) {
                    adEvent.onLoadFail();
                }
                reloadAd();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list counts as a failure and takes the same retry path as
                // onError, but isReady is left as it was.
                if (ads == null || ads.size() <= 0) {
                    if (adEvent != null) {
                        adEvent.onLoadFail();
                    }
                    reloadAd();
                    return;
                }
                // The earlier banner is destroyed before it is replaced, so at most one is held at
                // a time.
                if (mTTAd != null) {
                    mTTAd.destroy();
                }
                mTTAd = ads.get(0);
                // 30 * 1000 = 30000 ms between rotations of the banner's content.
                mTTAd.setSlideIntervalTime(30 * 1000);
                isReady = true;
                if (adEvent != null) {
                    adEvent.onLoadSuccess();
                }
            }
        });
    }

    @Override
    public View getBannerView() {
        if (mTTAd != null) {
            return mTTAd.getExpressAdView();
        }
        return null;
    }

    /**
     * Needs a finished load. While mTTAd is still null the call throws, the catch prints the stack
     * trace, and the container is left untouched with no event sent.
     */
    public void showBanner(ViewGroup bannerView) {
        try {
            // The listener is attached before the view is added, so the impression callback is in
            // place when the banner appears.
            mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if (adEvent != null) {
                        adEvent.onAdClicked();
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    Logger.debug("banner show");
                    // Each impression reports revenue through parseEcpm. Unlike the full-screen
                    // adapters, isReady stays true, so the same banner can be placed again.
                    parseEcpm(mTTAd.getMediationManager());
                    if (adEvent != null) {
                        adEvent.onAdShow();
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {

                }
            });
            // Clearing the container first leaves only this banner inside it.
            bannerView.removeAllViews();
            bannerView.addView(mTTAd.getExpressAdView());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Banners are shown through showBanner or getBannerView, so this does nothing.
     */
    @Override
    public void showAd(Activity activity) {

    }

    /**
     * banner关闭
     */
    public void closeBannerAd() {
        try {
            if (mTTAd != null) {
                if (mTTAd.getExpressAdView().getParent() != null) {
                    ((ViewGroup) mTTAd.getExpressAdView().getParent()).removeAllViews();
                }
                // No reload is scheduled here, so a new banner needs another loadAd call.
                mTTAd.destroy();
                // After this, getBannerView returns null and isReady false until the next load
                // succeeds.
                mTTAd = null;
                isReady = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
