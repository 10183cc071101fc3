/*
 * Shows a splash ad in a container the caller provides. Unlike the other adapters it loads outside
 * the base flow. doLoadAd is empty, so the constructor's loadAd only runs its checks, and any 5 s
 * retries after a failed check also end in that empty method. The real request happens in
 * loadSplashAd, sized to the full screen. Once rendering succeeds the ad is shown at once and
 * onLoadSuccess is reported; load and render failures report onLoadFail with no retry.
 */
package com.talletra.rangers.pangle;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.talletra.rangers.UIUtils;
import com.sdk.SdkConfig;

public class SplashAdapter extends BaseAdapter {

    public SplashAdapter(SdkConfig.AdEntity.PlacementEntity entity) {
        super(entity);
    }

    /**
     * Splash ads are shown from the render callback inside loadSplashAd, so this does nothing.
     */
    @Override
    public void showAd(Activity activity) {

    }

    @Override
    public void loadSplashAd(Activity activity, final ViewGroup adContainer) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        final TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // The express size is given in dp, with the height converted from the pixel screen height;
        // the image size stays in pixels.
        float expressViewWidth = UIUtils.getScreenWidthDp(activity.getApplicationContext());
        int screenWidth = UIUtils.getScreenWidthInPx(activity.getApplicationContext());
        int screenHeight = UIUtils.getScreenHeight(activity.getApplicationContext());
        float expressViewHeight = UIUtils.px2dip(activity.getApplicationContext(), screenHeight);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(entity.placeId)
                //模板广告期望的大小,单位dp
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(screenWidth, screenHeight)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();

        // The last argument, 3500, is the load timeout in milliseconds.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd splashAd) {

            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                if (adEvent != null) {
                    adEvent.onLoadFail();
                }
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd splashAd) {
                // Showing starts before onLoadSuccess, so when the listener hears of success the
                // ad is already being placed in the container.
                showSplashAd(splashAd, adContainer);
                if (adEvent != null) {
                    adEvent.onLoadSuccess();
                }
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd splashAd, CSJAdError error) {
                // No retry follows a failed load or render; the caller decides whether to call
                // loadSplashAd again.
                if (adEvent != null) {
                    adEvent.onLoadFail();
                }
            }
        }, 3500);
    }

    /**
     * A null ad reports onLoadFail. A null container, or any exception while showing, reports
     * onAdShowFail.
     */
    private void showSplashAd(CSJSplashAd splashAd, ViewGroup adContainer) {
        try {
            if (splashAd == null) {
                if (adEvent != null) {
                    adEvent.onLoadFail();
                }
                return;
            }
            if (adContainer == null) {
                if (adEvent != null) {
                    adEvent.onAdShowFail();
                }
                return;
            }
            //清除开屏广告 view
            adContainer.removeAllViews();
            //设置开屏广告的事件
            splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                @Override
                public void onSplashAdShow(CSJSplashAd ad) {
                    if (adEvent != null) {
                        adEvent.onAdShow();
                    }
                }

                @Override
                public void onSplashAdClick(CSJSplashAd ad) {
                    if (adEvent != null) {
                        adEvent.onAdClicked();
                    }
                }

                @Override
                public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                    if (adEvent != null) {
                        adEvent.onAdClosed();
                    }
                }
            });
            // This runs after the listener is set, so the show, click and close events all reach
            // adEvent.
            splashAd.showSplashView(adContainer);
        } catch (Exception e) {
            if (adEvent != null) {
                adEvent.onAdShowFail();
            }
            e.printStackTrace();
        }
    }

    /**
     * The base loadAd ends here, so splash loading happens only through loadSplashAd.
     */
    @Override
    protected void doLoadAd(Context activity) {

    }
}
