/*
 * Drives a WeChat login on Android and keeps its result. login registers the app with the WeChat
 * SDK and sends an authorization request, while getAccessToken posts an authorization code to the
 * backend and turns the reply into a UserInfo. isLogin checks the session saved under sdkUserInfo,
 * refreshing its tokens through WeChat's OAuth endpoint once they are two hours old, and logout
 * clears it. All outcomes go to the one shared OnUserInfoListener, often from OkHttp worker
 * threads, so setListener should run before these calls.
 */
package com.talletra.rangers.wxapi.login;

import android.content.Context;
import android.text.TextUtils;

import com.android.client.AndroidSdk;
import com.norvomex.net.OkHttpClientUtil;
import com.norvomex.util.Logger;
import com.sdk.SdkConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.SendReqCallback;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class WXLoginUtil {
    /**
     * Cached app id; stays null until getAppId parses it, and a failed parse leaves it null so the
     * next call tries again.
     */
    private String appId = null;


    /**
     * The holder class loads on the first getInstance call, so the single instance is created
     * lazily and once, by JVM class initialization.
     */
    private static class WXLoginHolder {
        public static WXLoginUtil wxLoginUtil = new WXLoginUtil();
    }

    public static WXLoginUtil getInstance() {
        return WXLoginHolder.wxLoginUtil;
    }

    /**
     * Created in login and used by logout to unregister; null until login has run.
     */
    private IWXAPI iwxapi;
    
    public String getAppId() {
        if(appId == null) {
            try{
                // Expects the wx config value to be a JSON object string with an appId key; a
                // missing key or bad JSON lands in the catch.
                String str = SdkConfig.config().getString("wx");
                JSONObject json = new JSONObject(str);
                appId = json.getString("appId");
            }catch (Exception ee){
                Logger.error("parse WX App Id error:"+ee.getMessage());
            }
        }
        return appId;
    }
    
    public void login(Context context) {
        try {
            iwxapi = WXAPIFactory.createWXAPI(context, null, false);
            getAppId();
            // registerApp gets whatever getAppId cached, which is null if the config could not be
            // parsed.
            iwxapi.registerApp(appId);
        }catch (Exception e){
            Logger.error("WXAppRegister error:"+e.getMessage());
            if(this.onUserInfoListener != null) this.onUserInfoListener.onAppRegisterError();
            return;
        }

        // Without an installed WeChat app the listener hears onWXUninstall and no request is sent.
        boolean wxSupport = iwxapi.isWXAppInstalled();
        if(!wxSupport) {
            if(this.onUserInfoListener != null) this.onUserInfoListener.onWXUninstall();
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "app_wechat";
        req.nonAutomatic = true;
        iwxapi.sendReq(req, new SendReqCallback() {
            @Override
            public void onSendFinish(boolean isSuccess) {
                // Only a failed send is reported; a successful send produces no callback here.
                if (!isSuccess) {
                    if(onUserInfoListener!=null) onUserInfoListener.onError("send login event to WeChat failed");
                }
            }
        });
    }

    public void logout() {
        // unregisterApp runs only if login created the API object, but the saved session is
        // deleted in every case.
        if(iwxapi != null){
            iwxapi.unregisterApp();
        }
        AndroidSdk.delKey("sdkUserInfo");
    }

    public void isLogin() {
        try {
            // With no saved session the default {} parses to an empty object, whose missing time
            // becomes 0.
            JSONObject json = new JSONObject(AndroidSdk.getString("sdkUserInfo", "{}"));
            long time = json.optLong("time", 0);
            long nowTime = System.currentTimeMillis();
            // saved tokens are refreshed once they are two hours old
            if (nowTime - time >= 2 * 3600 * 1000L) {
                String refreshToken = json.getString("refreshToken");

                String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid="+getAppId()+"&grant_type=refresh_token&refresh_token=" + refreshToken;
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
                // enqueue returns at once, so the refresh result reaches onPreLogState later from
                // an OkHttp worker thread.
                OkHttpClientUtil.getOkHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (onUserInfoListener != null) onUserInfoListener.onPreLogState(false);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // A reply lacking access_token, refresh_token or openid throws in
                            // getString and is reported as false.
                            String data = response.body().string();
                            JSONObject jsonObj = new JSONObject(data);
                            String access_token = jsonObj.getString("access_token");
                            String refresh_token = jsonObj.getString("refresh_token");
                            String openid = jsonObj.getString("openid");
                            // The new tokens are written into the same parsed object and saved;
                            // time keeps its old value.
                            json.put("refreshToken", refresh_token);
                            json.put("accessToken", access_token);
                            json.put("openId", openid);
                            AndroidSdk.setString("sdkUserInfo", json.toString());
                            if (onUserInfoListener != null) onUserInfoListener.onPreLogState(true);
                        } catch (Exception e) {
                            if (onUserInfoListener != null) onUserInfoListener.onPreLogState(false);
                        }

                    }
                });
            } else {
                // A missing key throws and reaches the outer catch, while a present but empty
                // value is reported as false below; all four must be non-empty for true.
                String accessToken = json.getString("accessToken");
                String openid = json.getString("openId");
                String refreshToken = json.getString("refreshToken");
                String loginCode = json.getString("loginCode");
                if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openid) || TextUtils.isEmpty(refreshToken) || TextUtils.isEmpty(loginCode)) {
                    if (onUserInfoListener != null) onUserInfoListener.onPreLogState(false);
                } else {
                    if (onUserInfoListener != null) onUserInfoListener.onPreLogState(true);
                }
            }
        } catch (Exception e) {
            // Also covers a saved string that is not valid JSON.
            if (onUserInfoListener != null) onUserInfoListener.onPreLogState(false);
        }
    }


    /**
     * The one listener every callback uses; while null, all results are dropped.
     */
    private OnUserInfoListener onUserInfoListener;

    public void setListener(OnUserInfoListener onUserInfoListener) {
        this.onUserInfoListener = onUserInfoListener;
    }

    public OnUserInfoListener getListener() {
        return this.onUserInfoListener;
    }


    /**
     * Trades a WeChat authorization code for a backend session through the user_login request; the
     * result reaches onSuccess or onError asynchronously.
     */
    public void getAccessToken(String code){

        try {
            final FormBody body = OkHttpClientUtil.getFormBodyBuilder()
                    .add("code", code)
                    .build();

            final Request request = OkHttpClientUtil.getRequestBuilder("user_login")
                    .method("POST", body)
                    .build();

            OkHttpClientUtil.getOkHttpClient()
                    .newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            if (onUserInfoListener != null)
                                onUserInfoListener.onError(e.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            try {
                                String data = response.body().string();
                                JSONObject json = new JSONObject(data);
                                // optJSONObject returns null when data is absent or not an object,
                                // so the next line throws and the catch reports onError.
                                JSONObject obj = json.optJSONObject("data");

                                // The backend's uuid becomes the openId of the UserInfo.
                                String uuid = obj.getString("uuid");
                                String refreshToken = obj.getString("refresh_token");
                                String accessToken = obj.getString("access_token");
                                String loginCode = obj.getString("login_code");
                                String unionid = obj.getString("unionid");
                                boolean isNewUser = obj.optBoolean("isNewUser", false);
                                // The moment the reply is handled becomes the time that isLogin
                                // later measures against its two-hour limit.
                                long time = System.currentTimeMillis();
                                UserInfo userInfo = new UserInfo(uuid, loginCode, unionid, accessToken, refreshToken, time, isNewUser);
                                if (onUserInfoListener != null) onUserInfoListener.onSuccess(userInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (onUserInfoListener != null)
                                    onUserInfoListener.onError(e.getMessage());
                            }
                        }
                    });
        }catch (Exception e){
            // Reached only by failures while building the request, before anything is sent.
            if (onUserInfoListener != null){
                onUserInfoListener.onError(e.getMessage());
            }
        }
    }
    
    
    /**
     * Posts uuid and login code to user_get_wxinfo and stores the returned data string under
     * sdkWeChatInfo; no listener is told the outcome.
     */
    private void getUserInfo(String uuid, String loginCode) throws Exception {
        final FormBody body = OkHttpClientUtil.getFormBodyBuilder()
                .add("uuid", uuid)
                .add("login_code", loginCode)
                .build();

        final Request request = OkHttpClientUtil.getRequestBuilder("user_get_wxinfo")
                .method("POST", body)
                .build();

        OkHttpClientUtil.getOkHttpClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String data = response.body().string();
                            JSONObject json = new JSONObject(data);
                            // Only a reply with code 1 and a data entry is stored, and an empty
                            // data string is skipped.
                            if(json.getInt("code") == 1 && json.has("data")){
                                String wechatInfo = json.getString("data");
                                if(!TextUtils.isEmpty(wechatInfo)){
                                    AndroidSdk.setString("sdkWeChatInfo", wechatInfo);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    
    
}
