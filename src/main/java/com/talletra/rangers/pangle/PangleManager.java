/*
 * Starts the TTAdSdk once, with mediation enabled and privacy switches off. init does nothing if
 * the SDK already reports ready or no activity is current. Otherwise it builds the config,
 * initialises with the SdkEnv activity and starts the SDK, reporting the result to the caller's
 * callback. Adapters can load only after that start succeeds, because BaseAdapter.loadAd checks
 * TTAdSdk.isInitSuccess.
 */
package com.talletra.rangers.pangle;

import android.content.Context;

import com.android.common.SdkEnv;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.util.HashMap;
import java.util.Map;

public class PangleManager {

    public static void init(Context activity, String appId, boolean debug, TTAdSdk.Callback callback) {
        if (isReady()) return;
        if (SdkEnv.getActivity() == null) return;
        TTAdSdk.init(SdkEnv.getActivity(), buildConfig(appId, debug));
        // start comes after init, and its outcome goes to callback.
        TTAdSdk.start(callback);
    }

    private static TTAdConfig buildConfig(String appId, boolean debug) {
        // Reading ssid and bssid is declined through GlobalSetting before the config is built.
        Map<String, Boolean> privacyInfo = new HashMap<>();
        privacyInfo.put("ssid", false);
        privacyInfo.put("bssid", false);
        GlobalSetting.setAgreeReadPrivacyInfo(privacyInfo);

        // Each override here returns false. The SDK is told it may not use location, phone state,
        // Wi-Fi state, android_id, audio recording or the installed-app list.
        TTCustomController customController = new TTCustomController() {
            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            /**
             * 是否允许sdk使用PhoneState
             */
            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            /**
             * 是否允许sdk主动使用ACCESS_WIFI_STATE权限
             */
            @Override
            public boolean isCanUseWifiState() {
                return false;
            }

            /**
             * 是否允许sdk使用android_id
             */
            @Override
            public boolean isCanUseAndroidId() {
                return false;
            }

            /**
             * 是否允许sdk使用RecordAudio
             */
            @Override
            public boolean isCanUsePermissionRecordAudio() {
                return false;
            }

            /**
             * 是否允许获取安装列表
             */
            @Override
            public boolean alist() {
                return false;
            }
        };
        // Mediation is on; the adapters rely on it for MediationAdSlot settings and for
        // getMediationManager revenue data.
        return new TTAdConfig.Builder()
                .appId(appId)
                .useMediation(true)
                .supportMultiProcess(false)
                .customController(customController)
                .debug(debug).build();
    }

    /**
     * Uses isSdkReady, the same check init uses as its guard, whereas loadAd checks isInitSuccess
     * instead.
     */
    public static boolean isReady() {
        return TTAdSdk.isSdkReady();
    }
}
