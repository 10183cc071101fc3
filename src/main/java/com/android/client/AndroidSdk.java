/*
 * Static entry point of the SDK. onCreate stores the activity in SdkEnv, validates the config and
 * loads its API list, starts Rangers analytics, and then creates and starts the single facade.
 * Every game call after that delegates to that facade, so any of them made before onCreate throws
 * a NullPointerException. Beside the delegating calls, the class keeps a small key-value store in
 * the "pref" SharedPreferences file and answers numbered config lookups. It also sends tracking
 * events to Rangers.
 */
package com.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.common.SdkEnv;
import com.norvomex.net.OkHttpClientUtil;
import com.norvomex.util.Logger;
import com.sdk.SdkConfig;
import com.talletra.rangers.DeviceUtils;
import com.talletra.rangers.Rangers;
import com.talletra.rangers.RangersFacade;

import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * The SDK's static front. A game calls onCreate once from its main activity, after SplashActivity
 * has gated the privacy protocol, and then the calls below, which go to the one SdkFacade.
 */
public class AndroidSdk {
    private static final String PREF_NAME = "pref";

    /**
     * Created on the first onCreate and kept for the life of the process; a later onCreate reuses
     * it with the new activity.
     */
    private static SdkFacade sdkFacade;

    /**
     * Its public fields are read by the facade's onCreate. A listener that is never set stays
     * null.
     */
    public static class Builder {
        public WXLoginListener wxLoginListener;
        public DeviceUtils.IDeviceIdListener deviceIdListener;
        public PaymentResultListener paymentResultListener;

        public Builder setWxLoginListener(WXLoginListener listener) {
            this.wxLoginListener = listener;
            return this;
        }

        public Builder setDeviceIdListener(DeviceUtils.IDeviceIdListener listener) {
            this.deviceIdListener = listener;
            return this;
        }

        public Builder setPaymentResultListener(PaymentResultListener listener) {
            this.paymentResultListener = listener;
            return this;
        }
    }

    /**
     * SdkEnv.init runs first, so the context and activity are in place for the steps after it.
     * Rangers then gets the config's numeric appId as text, its channel, and data.debug, which
     * defaults to false.
     */
    public static void onCreate(Activity activity, Builder builder) {
        SdkEnv.init(activity);
        SdkConfig config = SdkConfig.config();
        config.makeValid(activity);
        config.loadApiList();
        Rangers.getInstance().init(activity.getApplicationContext(), String.valueOf(config.appId),
                config.channel, config.getBoolean("debug", false));

        // Only the first call creates the facade; repeated calls reuse it instead of replacing it.
        if (sdkFacade == null) {
            sdkFacade = new RangersFacade();
        }
        // The facade gets the config data and the builder's listeners, then is told that the SDK
        // is initialised and that the privacy policy was agreed. The agreement is reported without
        // a check here, because the splash screen gates the protocol before this activity starts.
        sdkFacade.onCreate(activity, config.getData(), builder);
        sdkFacade.sdkInitialized(activity.getApplicationContext());
        sdkFacade.onPrivacyPolicyAgreed();
    }

    /**
     * The facade the SDK created, for library classes such as CheckIdUtil that take one.
     */
    public static SdkFacade getSdkFacade() {
        return sdkFacade;
    }

    public static void login() {
        sdkFacade.login();
    }

    public static void logout() {
        sdkFacade.logout();
    }

    /**
     * The answer arrives through WXLoginListener.onPreLogState.
     */
    public static boolean isLogin() {
        return sdkFacade.isLogin();
    }

    public static JSONObject me() {
        return sdkFacade.me();
    }

    public static void pay(int billId) {
        sdkFacade.pay(billId);
    }

    public static void pay(int billId, String payload) {
        sdkFacade.pay(billId, payload);
    }

    public static void query(int billId) {
        sdkFacade.query(billId);
    }

    public static void showFullAd(String placeId, AdListener listener) {
        sdkFacade.showFullAd(placeId, listener);
    }

    public static void showRewardAd(String placeId, AdListener listener) {
        sdkFacade.showRewardAd(placeId, listener);
    }

    public static boolean hasRewardAd(String placeId) {
        return sdkFacade.hasRewardAd(placeId);
    }

    public static void showBanner(SdkConfig.AdEntity.PlacementEntity placement, int position) {
        sdkFacade.showBanner(placement, position);
    }

    public static void closeBanner() {
        sdkFacade.closeBanner();
    }

    public static JSONObject getConfig() {
        return sdkFacade.getConfig();
    }

    public static JSONObject getPaymentDatas() {
        return sdkFacade.getPaymentDatas();
    }

    public static JSONObject getPaymentData(int billId) {
        return sdkFacade.getPaymentData(billId);
    }

    public static void onQuit() {
        sdkFacade.onQuit();
    }

    public static void onDestroy(Activity activity) {
        sdkFacade.onDestroy(activity);
    }

    /**
     * Keys: 1 app id, 8 version name, 10 package name, 11 device uuid, 12 device model,
     * 20 channel. Any other key gives "".
     */
    public static String getConfig(int key) {
        // For example, key 8 on a package whose info can't be read falls into the catch and gives
        // "", the same as an unknown key.
        Context context = SdkEnv.context();
        switch (key) {
            case 1:
                return String.valueOf(SdkConfig.config().appId);
            case 8:
                try {
                    return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (Exception e) {
                    return "";
                }
            case 10:
                return context.getPackageName();
            case 11:
                // The first call generates a random UUID and stores it under "uuid". Later calls
                // return that same value until delKey("uuid") is called or the app's data is
                // cleared.
                String uuid = getString("uuid", null);
                if (uuid == null) {
                    uuid = UUID.randomUUID().toString();
                    setString("uuid", uuid);
                }
                return uuid;
            case 12:
                return Build.MODEL;
            case 20:
                return SdkConfig.config().channel;
            default:
                return "";
        }
    }

    /**
     * The logged-in user's openId, or null when nobody is logged in.
     */
    public static String getUUID() {
        try {
            // A missing "sdkUserInfo" parses as "{}", whose optString gives "" and so null. Text
            // that isn't JSON also ends in null through the catch.
            String openId = new JSONObject(getString("sdkUserInfo", "{}")).optString("openId");
            return TextUtils.isEmpty(openId) ? null : openId;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every getter and setter below shares this one private file. SdkEnv.init must have run, or
     * SdkEnv.context() is null.
     */
    private static SharedPreferences preferences() {
        return SdkEnv.context().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public static void setString(String key, String value) {
        // apply() writes to disk in the background, but the new value is visible to the getters at
        // once.
        preferences().edit().putString(key, value).apply();
    }

    public static int getInteger(String key, int defaultValue) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type,
        // such as a string written with setString.
        return preferences().getInt(key, defaultValue);
    }

    public static void setInteger(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static float getFloat(String key, float defaultValue) {
        return preferences().getFloat(key, defaultValue);
    }

    public static void setFloat(String key, float value) {
        preferences().edit().putFloat(key, value).apply();
    }

    public static void delKey(String key) {
        preferences().edit().remove(key).apply();
    }

    public static OkHttpClient getOkHttpClient() {
        return OkHttpClientUtil.getOkHttpClient();
    }

    /**
     * Shown only when the config's data.debug is true.
     */
    public static void debugToast(final String message) {
        // Returns silently unless the config's debug flag is on. The toast is posted to the main
        // thread, so any thread may call this.
        if (!SdkConfig.config().getBoolean("debug", false)) {
            return;
        }
        SdkEnv.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SdkEnv.context(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void trackToClickHouse(String event) {
        Rangers.getInstance().onEvent(event);
    }

    public static void trackToClickHouse(String event, Map<String, Object> data) {
        // A null map sends the event with null parameters instead of an empty object.
        Rangers.getInstance().onEvent(event, data == null ? null : new JSONObject(data));
    }

    public static void trackPaid(double revenue) {
        trackValue("paid", revenue);
    }

    public static void trackAdRevenue(float revenue) {
        // The float is widened to double, so the JSON value can show float rounding, for example
        // 0.1f becomes about 0.10000000149.
        trackValue("ad_revenue", revenue);
    }

    /**
     * Sends the event with a one-key object, so trackPaid(6.0) sends "paid" with {"value":6.0}.
     * JSONObject.put rejects NaN and infinite values with a JSONException, which is caught here
     * and only logged.
     */
    private static void trackValue(String event, double value) {
        try {
            Rangers.getInstance().onEvent(event, new JSONObject().put("value", value));
        } catch (Exception e) {
            Logger.error("track " + event + " failed:" + e.getMessage());
        }
    }
}
