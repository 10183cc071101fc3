// Stand-in for the Pangle ad SDK entry point: keeps the config and starts on the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static TTAdConfig sConfig;
    private static boolean sReady;
    private static TTAdManager sAdManager;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
        sConfig = config;
    }

    public static void start(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String appId = sConfig == null ? null : sConfig.getAppId();
                if (appId == null || appId.isEmpty()) {
                    if (callback != null) {
                        callback.fail(4000, "init not called or appId is empty");
                    }
                    return;
                }
                sReady = true;
                sAdManager = new TTAdManager();
                if (callback != null) {
                    callback.success();
                }
            }
        });
    }

    public static boolean isSdkReady() {
        return sReady;
    }

    public static boolean isInitSuccess() {
        return sReady;
    }

    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
