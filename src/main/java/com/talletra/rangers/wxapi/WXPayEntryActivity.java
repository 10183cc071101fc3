/*
 * Receives the WeChat payment result and hands it to the WXPay singleton. onCreate and onNewIntent
 * feed the intent to IWXAPI.handleIntent, which calls onResp. For a pay response, the returned
 * extData, which is the order string written by WXPay.callWxPay, goes to onPaySuccess when errCode
 * is 0 and to onPayFailed otherwise. Every response closes the activity.
 */
package com.talletra.rangers.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norvomex.util.Logger;
import com.sdk.SdkConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/** 支付回调相关 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            String wxConfig = SdkConfig.config().getString("wx");
            String appId = new JSONObject(wxConfig).getString("appId");
            // If the appId cannot be read, api stays null and the handleIntent call below throws
            // into the catch, which only prints the trace.
            api = WXAPIFactory.createWXAPI(this, appId, false);
        }catch(Exception ex)
        {
            Logger.error("parse WX App Id error:" + ex.getMessage());
        }

        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        //微信发出请求
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.debug("wx pay resp->:" + baseResp.toString());
        // Non-payment responses are ignored, apart from the finish below.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            PayResp payResp = (PayResp) baseResp;
            Logger.debug("wx pay onPayFinish, errCode=" + baseResp.errCode);
            if (baseResp.errCode == 0) {
                WXPay.getInstance().onPaySuccess(payResp.extData);
            } else if (baseResp.errCode == -2) {
                WXPay.getInstance().onPayFailed("取消支付",payResp.extData);
            } else {
                WXPay.getInstance().onPayFailed("支付错误:" + baseResp.errCode,payResp.extData);
            }
        }

        finish();
    }
}
