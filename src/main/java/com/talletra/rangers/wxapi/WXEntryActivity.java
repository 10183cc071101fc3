/*
 * Receives WeChat login results: onCreate and onNewIntent pass the intent to IWXAPI.handleIntent,
 * which calls back onResp. A successful authorization hands its code to WXLoginUtil to fetch an
 * access token, while denial, cancellation and other errors go to the WXLoginUtil listener as
 * error messages. The activity finishes after every response, and also when handling the first
 * intent throws.
 */
package com.talletra.rangers.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talletra.rangers.wxapi.login.WXLoginUtil;
import com.norvomex.util.Logger;
import com.sdk.SdkConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/** 登录回调相关 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Stays null if the appId cannot be parsed. The second try in onCreate catches the failed
     * handleIntent in that case, fails the login and closes the activity.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            String wxConfig = SdkConfig.config().getString("wx");
            String appId = new JSONObject(wxConfig).getString("appId");
            // Built with the appId from the "wx" config JSON. The parsing and the intent handling
            // below sit in separate try blocks, so a config failure still reaches the
            // login-failure path.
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
            if (WXLoginUtil.getInstance().getListener() != null) {
                WXLoginUtil.getInstance().getListener().onError("登陆失败");
            }
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it rather than the intent the
        // activity first received.
        setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }


    @Override
    public void onReq(BaseReq req) {
    }

    //回调响应
    @Override
    public void onResp(BaseResp resp) {

        // Only auth responses are examined; a response of any other type just closes the activity
        // at the end.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {//授权登录返回执行
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                String code = ((SendAuth.Resp) resp).code;
                WXLoginUtil loginUtil = WXLoginUtil.getInstance();
                // WXLoginUtil exchanges the code from SendAuth.Resp, and this activity reports
                // nothing to the listener on success itself.
                loginUtil.getAccessToken(code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {

                if (WXLoginUtil.getInstance().getListener() != null) {
                    WXLoginUtil.getInstance().getListener().onError("用户拒绝授权");
                }

            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                if (WXLoginUtil.getInstance().getListener() != null) {
                    WXLoginUtil.getInstance().getListener().onError("取消登陆");
                }
            } else {
                if (WXLoginUtil.getInstance().getListener() != null) {
                    WXLoginUtil.getInstance().getListener().onError("登陆失败");
                }
            }
        }
        finish();
    }
}
