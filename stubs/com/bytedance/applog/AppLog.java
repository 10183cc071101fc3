// Stand-in for the AppLog analytics SDK: keeps the events it is given in memory and logs them.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppLog {
    private static final String TAG = "AppLog";
    private static final List<String> EVENTS = new ArrayList<String>();
    private static InitConfig config;
    private static boolean encryptAndCompress = true;

    private AppLog() {
    }

    /** Kept events, oldest first; each is the name, a space, then the parameters as JSON. */
    public static List<String> getEvents() {
        synchronized (EVENTS) {
            return Collections.unmodifiableList(new ArrayList<String>(EVENTS));
        }
    }

    /**
     * The flag here is only stored and echoed in the init log, while the real AppLog applies it to
     * the data it uploads.
     */
    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig initConfig, Activity activity) {
        config = initConfig;
        Log.i(TAG, "init appId=" + initConfig.getAppId() + " channel=" + initConfig.getChannel()
                + " encryptAndCompress=" + encryptAndCompress);
    }

    public static void onEventV3(String event) {
        record(event, new JSONObject());
    }

    public static void onEventV3(String event, JSONObject params) {
        record(event, params == null ? new JSONObject() : params);
    }

    public static void onEventV3(String event, Bundle params) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, JSONObject.wrap(params.get(key)));
            }
        }
        record(event, new JSONObject(values));
    }

    /**
     * Flush here only logs the count of kept events and sends nothing, unlike the real AppLog,
     * which uploads its queued events.
     */
    public static void flush() {
        int count;
        synchronized (EVENTS) {
            count = EVENTS.size();
        }
        if (config == null) {
            Log.i(TAG, "flush before init: " + count + " events kept");
        } else if (config.isLocalTest()) {
            Log.i(TAG, "flush in local test: " + count + " events checked, not uploaded");
        } else {
            Log.i(TAG, "flush: " + count + " events sent for appId " + config.getAppId());
        }
    }

    private static void record(String event, JSONObject params) {
        String entry = event + " " + params.toString();
        synchronized (EVENTS) {
            EVENTS.add(entry);
        }
        Log.i(TAG, "event " + entry);
    }
}
