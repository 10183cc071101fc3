package com.talletra.rangers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.common.SdkEnv;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.norvomex.util.Logger;

import org.json.JSONObject;

/**
 * Wraps the AppLog analytics SDK: init, flushing, and game and custom event reporting.
 */
public class Rangers {
    private static Rangers instance;

    private Rangers() {

    }

    /**
     * Lazy singleton with a locked second check so concurrent first calls create one instance.
     */
    public static Rangers getInstance() {
        if (instance == null) {
            synchronized (Rangers.class) {
                if (instance == null) {
                    instance = new Rangers();
                }
            }
        }
        return instance;
    }

    /**
     * Shared config: collection of serial, GAID, operator, ICCID, MAC, Android ID and IMEI is off.
     * Auto tracking is on and logging follows debug.
     */
    private InitConfig setup(String appId, String channelId, boolean debug) {
        final InitConfig config = new InitConfig(appId, channelId);
        config.setUriConfig(0);
        config.setSerialNumberEnable(false);
        config.setGaidEnabled(false);
        config.setOperatorInfoEnabled(false);
        config.setIccIdEnabled(false);
        config.setMacEnable(false);
        config.setAndroidIdEnabled(false);
        config.setIccIdEnabled(false);
        config.setImeiEnable(false);
        config.setAutoTrackEnabled(true);
        config.setLogEnable(debug);
        config.setAndroidIdEnabled(false);
        config.setEnablePlay(true);

        return config;
    }


    /**
     * A null context, appId or channelId logs and returns without init. Encryption and compression
     * are on only when debug is false.
     */
    public void init(Context context, String appId, String channelId, boolean debug) {
        if (context == null) {
            Logger.error("ranger delay init fail: context is null !!!");
            return;
        }
        if(appId == null || channelId == null) {
            Logger.error("ranger appId or channel is null !!!");
            return;
        }
        Logger.debug("ranger init:" + appId + " -- " + channelId);
        final InitConfig config = setup(appId, channelId, debug);
        AppLog.setEncryptAndCompress(!debug);
        AppLog.init(context, config, SdkEnv.getActivity());
    }
    /**
     * 注意，若是启动了本地测试功能，将无法上传到服务器，仅仅会进行型埋点设置规则验证。
     */
    public void delayInit(Activity activity, String appId, String channelId, boolean debug) {
        // Same checks as init. It differs by using the given activity and by local test mode when
        // debug is set.
        if (activity == null) {
            Logger.error("ranger delay init fail: activity is null !!!");
            return;
        }
        if(appId == null || channelId == null) {
            Logger.error("ranger appId or channel is null !!!");
            return;
        }
        final InitConfig config = setup(appId, channelId, debug);
        config.setLocalTest(debug);
        AppLog.setEncryptAndCompress(!debug);
        AppLog.init(activity.getApplicationContext(), config, activity);
    }

    public void fluash() {
        AppLog.flush();
    }

    public void onUserRegister(String accountType, boolean success) {
        Log.e("APPLOG", "ranger user log" + accountType + "  --  " + success);
        GameReportHelper.onEventRegister(accountType, success);
    }

    public void onUserPurchase(String type, String name, String id, int num, String channel, String currency, boolean isSuccess, double amount) {
        Log.e("APPLOG", "ranger purchase");
        // The amount is rounded up to a whole number, e.g. 9.01 is reported as 10.
        GameReportHelper.onEventPurchase(type, name, id, num, channel, currency, isSuccess, (int) Math.ceil(amount));
    }

    /**
     * V3类型的自定义事件
     */
    public void onEvent(String param, JSONObject event) {
        // A null payload falls back to the event without parameters.
        if (event == null) {
            onEvent(param);
            return;
        }
        AppLog.onEventV3(param, event);
    }
    /**
     * V3类型的自定义事件
     */
    public void onEvent(String param, Bundle event) {
        if (event == null) {
            onEvent(param);
            return;
        }
        AppLog.onEventV3(param, event);
    }

    public void onEvent(String param) {
        AppLog.onEventV3(param);
    }

    /**
     * Lifecycle hooks do nothing here.
     */
    public void onResume(Context context) {

    }

    public void onPause(Context context) {

    }

}
