// Stand-in for the WeChat OpenSDK's IWXAPI implementation: plays the WeChat app. A request is
// answered at once by starting the app's <package>.wxapi entry activity with the response in the
// Intent extras (see BaseResp.toBundle); handleIntent reads it back.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

class StubWXAPI implements IWXAPI {

    static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String TAG = "StubWXAPI";
    private static final String CODE_CHARS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final AtomicInteger codeCounter = new AtomicInteger();
    private static final SecureRandom random = new SecureRandom();

    private final Context context;
    private String appId;

    StubWXAPI(Context context, String appId) {
        Context app = context == null ? null : context.getApplicationContext();
        this.context = app != null ? app : context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        this.appId = appId;
        Log.i(TAG, "registered " + appId);
        return true;
    }

    @Override
    public void unregisterApp() {
        appId = null;
    }

    @Override
    public boolean isWXAppInstalled() {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !isWXAppInstalled()) {
            return false;
        }
        BaseResp resp;
        String entry;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.errCode = BaseResp.ErrCode.ERR_OK;
            auth.state = ((SendAuth.Req) req).state;
            auth.code = makeCode();
            resp = auth;
            entry = ".wxapi.WXEntryActivity";
        } else if (req instanceof PayReq) {
            PayResp pay = new PayResp();
            pay.prepayId = ((PayReq) req).prepayId;
            pay.extData = ((PayReq) req).extData;
            pay.errCode = WXAPIFactory.isPaidForTest()
                    ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            resp = pay;
            entry = ".wxapi.WXPayEntryActivity";
        } else {
            Log.w(TAG, "unsupported request type " + req.getType());
            return false;
        }
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + entry);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot start " + pkg + entry + ": " + e);
            return false;
        }
        Log.d(TAG, "answered " + resp);
        return true;
    }

    @Override
    public void sendReq(BaseReq req, SendReqCallback callback) {
        boolean sent = sendReq(req);
        if (callback != null) {
            callback.onSendFinish(sent);
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey(BaseResp.EXTRA_TYPE)) {
            return false;
        }
        BaseResp resp;
        int type = extras.getInt(BaseResp.EXTRA_TYPE);
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            resp = new SendAuth.Resp();
        } else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            resp = new PayResp();
        } else {
            return false;
        }
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }

    /** A made-up auth code: the registered appId, a counter and random characters. */
    private String makeCode() {
        StringBuilder sb = new StringBuilder();
        sb.append(TextUtils.isEmpty(appId) ? "wx" : appId);
        sb.append('_').append(codeCounter.incrementAndGet()).append('_');
        for (int i = 0; i < 16; i++) {
            sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        return sb.toString();
    }
}
