/*
 * Holds the load, retry and revenue-reporting logic shared by every ad type in this package.
 * Constructing a subclass runs loadAd at once. loadAd checks the placement, the current activity
 * and the TTAdSdk state before handing off to the subclass's doLoadAd. Every failed check reports
 * onLoadFail; all but the placement check also retry through reloadAd after 5 s. Subclasses set
 * isReady from their load and show callbacks and call parseEcpm on impressions to log revenue.
 */
package com.talletra.rangers.pangle;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.client.AndroidSdk;
import com.android.common.SdkEnv;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.norvomex.util.Logger;
import com.sdk.SdkConfig;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseAdapter {
    protected SdkConfig.AdEntity.PlacementEntity entity;
    protected IAdEvent adEvent;
    /**
     * Written only by subclass callbacks. It goes true when an ad is loaded or cached, and false
     * on load errors or, for full-screen types, on impression.
     */
    protected boolean isReady = false;

    /**
     * The listener can only be set after construction, so any failure found inside this first
     * loadAd call reaches no IAdEvent.
     */
    public BaseAdapter(SdkConfig.AdEntity.PlacementEntity entity) {
        this.entity = entity;
        loadAd();
    }

    /**
     * A placement is usable only when both the entity and its placeId are non-null.
     */
    protected boolean isValid() {
        return entity != null && entity.placeId != null;
    }

    public void setListener(IAdEvent event) {
        this.adEvent = event;
    }

    public void loadAd() {
        if (!isValid()) {
            Logger.error("load ad fail: ad entity error");
            if (adEvent != null) {
                adEvent.onLoadFail();
            }
            // No retry here: the entity never changes, so another attempt would fail the same way.
            return;
        }
        if (SdkEnv.getActivity() == null) {
            Logger.error("load ad fail: activity is null");
            if (adEvent != null) {
                adEvent.onLoadFail();
            }
            reloadAd();
            return;
        }
        if (!TTAdSdk.isInitSuccess()) {
            Logger.error("load ad fail: TTAdSdk is not init success");
            if (adEvent != null) {
                adEvent.onLoadFail();
            }
            reloadAd();
            return;
        }
        if (TTAdSdk.getAdManager() == null) {
            Logger.error("load ad fail: TTAdManager is null");
            if (adEvent != null) {
                adEvent.onLoadFail();
            }
            reloadAd();
            return;
        }
        // Reached only when every check passes. The current SdkEnv activity becomes the context
        // that doLoadAd uses to create the ad loader.
        doLoadAd(SdkEnv.getActivity());
    }

    protected abstract void doLoadAd(Context activity);

    public abstract void showAd(Activity activity);

    /**
     * Each call posts one delayed loadAd. Failing loads call this again, so a failing placement
     * keeps retrying every 5000 ms.
     */
    public void reloadAd() {
        SdkEnv.postDelay(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, 5000);
    }

    public boolean isReady() {
        return isReady;
    }

    /**
     * Only the banner adapter overrides this; the other types return null.
     */
    public View getBannerView() {
        return null;
    }

    /**
     * Only the splash adapter overrides this; for the others the call does nothing.
     */
    public void loadSplashAd(Activity activity, final ViewGroup adContainer) {}

    /**
     * Any exception is caught and logged, so a reporting problem never escapes into the ad
     * callback. This covers a null manager or a null or non-numeric ecpm string.
     */
    protected void parseEcpm(MediationBaseManager manager){
        try{
            MediationAdEcpmInfo showEcpm = manager.getShowEcpm();
            // The SDK value is divided by 1,000,000. For example, "1500000" becomes 1.5.
            float ecpm = Float.parseFloat(showEcpm.getEcpm()) / 1000000f;
            // Values at or below 0, or at or above 10, are dropped without any tracking.
            if (ecpm <= 0 || ecpm >= 10){
                return;
            }
            Map<String,Object> trackData = new HashMap<>();
            if (showEcpm.getSdkName()!=null){
                trackData.put("ad_network",showEcpm.getSdkName());
            }
            if (showEcpm.getRitType()!=null){
                trackData.put("ad_format",showEcpm.getRitType());
            }
            if (showEcpm.getRitType()!=null){
                trackData.put("placement",showEcpm.getRitType());
            }
            if (showEcpm.getSlotId()!=null){
                trackData.put("adunit",showEcpm.getSlotId());
            }
            if (showEcpm.getEcpm()!=null){
                trackData.put("value",ecpm);
            }
            // The currency is fixed to CNY whichever network served the ad.
            trackData.put("currency","CNY");
            if (showEcpm.getLevelTag()!=null){
                trackData.put("LevelTag",showEcpm.getLevelTag());
            }
            if (showEcpm.getAbTestId()!=null){
                trackData.put("AbTestId",showEcpm.getAbTestId());
            }
            if (showEcpm.getSegmentId()!=null){
                trackData.put("SegmentId",showEcpm.getSegmentId());
            }
            if (showEcpm.getChannel()!=null){
                trackData.put("Channel",showEcpm.getChannel());
            }
            if (showEcpm.getSubChannel()!=null){
                trackData.put("SubChannel",showEcpm.getSubChannel());
            }
            // Two reports go out per impression: the detailed event built from trackData, then the
            // bare ecpm value.
            AndroidSdk.trackToClickHouse("ad_impression_revenue",trackData);
            AndroidSdk.trackAdRevenue(ecpm);
        }catch (Exception ex){
            Logger.error("log ad revenue failed:" + ex.getMessage());
        }
    }
}
