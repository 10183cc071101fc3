// Stand-in for the AppLog SDK's GameReportHelper: game events recorded through AppLog.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameReportHelper {
    private GameReportHelper() {
    }

    public static void onEventRegister(String method, boolean success) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("method", method);
        params.put("success", success);
        AppLog.onEventV3("register", new JSONObject(params));
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
            String currency, boolean success, int amount) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("type", type);
        params.put("name", name);
        params.put("id", id);
        params.put("num", num);
        params.put("channel", channel);
        params.put("currency", currency);
        params.put("success", success);
        params.put("amount", amount);
        AppLog.onEventV3("purchase", new JSONObject(params));
    }
}
