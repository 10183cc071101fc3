// Stand-in for the Reyun Tracking SDK: keeps the events it is given in memory and logs them.
package com.reyun.tracking.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Tracking {
    private static final String TAG = "Tracking";
    private static final List<String> EVENTS = new ArrayList<String>();
    private static boolean debugMode;
    private static String appKey;
    private static String channelId;
    private static String deviceId = "";

    private Tracking() {
    }

    /** Kept events, oldest first; each is the name, a space, then the parameters as JSON. */
    public static List<String> getEvents() {
        synchronized (EVENTS) {
            return Collections.unmodifiableList(new ArrayList<String>(EVENTS));
        }
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void preInit(Context context, String key) {
        appKey = key;
        Log.i(TAG, "preInit appKey=" + key);
    }

    public static void initWithKeyAndChannelId(Application app, InitParameters params) {
        appKey = params.appKey;
        channelId = params.channelId;
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
        }
        Log.i(TAG, "init appKey=" + appKey + " channelId=" + channelId + " deviceId=" + deviceId
                + " debug=" + debugMode);
    }

    public static void setRegisterWithAccountID(String accountId, Map<String, Object> params) {
        record("register", params, "accountId", accountId);
    }

    public static void setLoginSuccessBusiness(String accountId, Map<String, Object> params) {
        record("login", params, "accountId", accountId);
    }

    public static void setPaymentStart(String uuid, String productId, String type, float amount,
            Map<String, Object> params) {
        record("payment_start", params, "uuid", uuid, "productId", productId, "type", type,
                "amount", amount);
    }

    public static void setPayment(String uuid, String productId, String type, float amount,
            Map<String, Object> params) {
        record("payment", params, "uuid", uuid, "productId", productId, "type", type,
                "amount", amount);
    }

    public static void setEvent(String eventId, Map<String, Object> params) {
        record(eventId, params);
    }

    public static void setEvent(String eventId, String label) {
        record(eventId, null, "label", label);
    }

    public static void setEvent(String eventId) {
        record(eventId, null);
    }

    public static void setOrder(String orderName, String details, float amount,
            Map<String, Object> params) {
        record("order", params, "orderName", orderName, "details", details, "amount", amount);
    }

    public static void setOrder(String orderName, String details, float amount) {
        setOrder(orderName, details, amount, null);
    }

    public static void setAdShow(String name, String details, String bid, Map<String, Object> params) {
        record("ad_show", params, "name", name, "details", details, "bid", bid);
    }

    public static void setAdShow(String name, String details, String bid) {
        setAdShow(name, details, bid, null);
    }

    public static void setAdClick(String name, String details, Map<String, Object> params) {
        record("ad_click", params, "name", name, "details", details);
    }

    public static void setAdClick(String name, String details) {
        setAdClick(name, details, null);
    }

    public static void setAppDuration(long duration, Map<String, Object> params) {
        record("app_duration", params, "duration", duration);
    }

    public static void setAppDuration(long duration) {
        setAppDuration(duration, null);
    }

    public static void setPageDuration(String pageId, long duration, Map<String, Object> params) {
        record("page_duration", params, "pageId", pageId, "duration", duration);
    }

    public static void setPageDuration(String pageId, long duration) {
        setPageDuration(pageId, duration, null);
    }

    public static void exitSdk() {
        Log.i(TAG, "exitSdk");
    }

    /** The id made at init, or "" before init. */
    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * Records an event: the given key/value pairs first, then the caller's extra parameters
     * (an extra key never replaces a given one).
     */
    private static void record(String name, Map<String, Object> extra, Object... keyValues) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            values.put((String) keyValues[i], keyValues[i + 1]);
        }
        if (extra != null) {
            for (Map.Entry<String, Object> e : extra.entrySet()) {
                if (e.getKey() != null && !values.containsKey(e.getKey())) {
                    values.put(e.getKey(), JSONObject.wrap(e.getValue()));
                }
            }
        }
        // Unlike the Reyun SDK, which reports each event to its servers, this stub sends nothing.
        // The entry only goes into EVENTS and the log.
        String entry = name + " " + new JSONObject(values).toString();
        synchronized (EVENTS) {
            EVENTS.add(entry);
        }
        Log.i(TAG, "event " + entry);
    }
}
