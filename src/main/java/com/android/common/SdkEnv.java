package com.android.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talletra.rangers.DeviceUtils;

import java.lang.ref.WeakReference;

/**
 * The activity and context that AndroidSdk.onCreate was given, and the main thread.
 */
public class SdkEnv {
    private static Context context;
    /**
     * Weak, so the SDK does not keep a finished activity alive.
     */
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);

    public static void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
        context = activity.getApplicationContext();
    }

    public static Context context() {
        return context;
    }

    public static Activity getActivity() {
        return activityRef.get();
    }

    /**
     * Lowercase hex MD5 of the text.
     */
    public static String md5(String text) {
        return DeviceUtils.toMD5(text);
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelay(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
