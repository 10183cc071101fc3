// Stand-in for Alipay's PayTask: answers payV2 at once without any UI. It answers "user
// cancelled" (6001) unless a test has switched it to pay (9000); an empty order answers 4000.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

    private static final String TAG = "StubPayTask";
    private static final Pattern OUT_TRADE_NO = Pattern.compile("out_trade_no=([^&]*)");

    private static volatile boolean paidForTest = false;

    public PayTask(Activity activity) {
    }

    /** For tests only: when true, payV2 answers 9000 (paid) instead of 6001 (cancelled). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void showLoading() {
        Log.d(TAG, "showLoading");
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w(TAG, "payV2 called on the main thread");
        }
        Map<String, String> result = new HashMap<>();
        if (TextUtils.isEmpty(orderInfo)) {
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "订单参数错误");
        } else if (paidForTest) {
            result.put("resultStatus", "9000");
            result.put("result", paidResult(orderInfo));
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        Log.d(TAG, "payV2 -> " + result.get("resultStatus"));
        return result;
    }

    /** Alipay's signed result names the order it paid. */
    private static String paidResult(String orderInfo) {
        Matcher m = OUT_TRADE_NO.matcher(orderInfo);
        try {
            return new JSONObject().put("code", "10000").put("msg", "Success")
                    .put("out_trade_no", m.find() ? m.group(1) : "").toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
