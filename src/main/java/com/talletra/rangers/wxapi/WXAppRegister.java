/*
 * Registers the configured WeChat appId with a newly created IWXAPI each time the broadcast
 * arrives. The appId is read from the "wx" JSON string in SdkConfig, and a missing key or bad JSON
 * is logged so that registration is skipped.
 */
package com.talletra.rangers.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvomex.util.Logger;
import com.sdk.SdkConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 收到广播时将appId注册到微信
 */
public class WXAppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, null, false);
            String wxConfig = SdkConfig.config().getString("wx");

            String appId = new JSONObject(wxConfig).getString("appId");

            iwxapi.registerApp(appId);
        } catch (Exception ex) {
            Logger.error("WXAppRegister error:" + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
