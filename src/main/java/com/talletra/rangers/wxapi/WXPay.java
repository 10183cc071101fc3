/*
 * Runs a WeChat in-app payment in two server round trips around the WeChat app. pay checks the
 * stored login, looks up the fee for a billId and posts a prepay order. On success, callWxPay
 * sends a PayReq whose extData is the order serialized by PayTarget, and records the orderId in
 * payingOrderIds. WXPayEntryActivity later passes that extData to onPaySuccess, which confirms the
 * order with the server through checkPayResult, or to onPayFailed. Each outcome reaches the
 * PayListener only while the orderId is still in payingOrderIds, and removing it first means an
 * order is reported at most once.
 */
package com.talletra.rangers.wxapi;

import android.content.Context;
import android.text.TextUtils;

import com.android.client.AndroidSdk;
import com.talletra.rangers.PayListener;
import com.norvomex.net.OkHttpClientUtil;
import com.norvomex.util.Logger;
import com.sdk.SdkConfig;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPay {

    /**
     * Cached after the first successful parse. It stays null after a failure, so the next getAppId
     * call tries again.
     */
    private String appId = null;
    private PayListener listener = null;
    /**
     * Set by each pay call and used later by callWxPay, so a prepay callback sends its request
     * through the instance created by the most recent pay.
     */
    private IWXAPI iwxapi;
    /**
     * Holds orders sent to WeChat and not yet reported. It is written from OkHttp callback threads
     * and from the entry activity, and only orders added here on this instance ever reach the
     * listener from the result paths.
     */
    private List<String> payingOrderIds = new ArrayList<>();

    /**
     * The nested holder creates the single WXPay the first time getInstance touches it.
     */
    private static class WXPayHolder {
        public static WXPay wxPay = new WXPay();
    }

    public static WXPay getInstance() {
        return WXPayHolder.wxPay;
    }

    public String getAppId() {
        if (appId == null) {
            try {
                String wxConfig = SdkConfig.config().getString("wx");
                appId = new JSONObject(wxConfig).getString("appId");
            } catch (Exception ex) {
                Logger.error("parse WX App Id error:" + ex.getMessage());
            }
        }
        return appId;
    }

    public void pay(Context context, final String billId, final String payload) {

        try {
            // A new IWXAPI is registered on each call; returning here skips the listener entirely.
            iwxapi = WXAPIFactory.createWXAPI(context, null, false);
            String appId = getAppId();
            iwxapi.registerApp(appId);
        }catch(Exception ex)
        {
            Logger.error("WXPay error:" + ex.getMessage());
            return;
        }

        // A null UUID counts as not logged in and is reported as a WeChat login error, not as a
        // payment failure.
        if(AndroidSdk.getUUID() == null)
        {
            Logger.warning("require to login wechat for pay");
            if (listener != null) {
                listener.onWXLoginError();
            }
            return;
        }

        String openId;
        String loginCode;
        try {
            //check if logged wechat
            JSONObject userInfoJson = new JSONObject(AndroidSdk.getString("sdkUserInfo", "{}"));
            openId = userInfoJson.getString("openId");
            loginCode = userInfoJson.getString("loginCode");
            if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(loginCode)) {
                throw new IllegalArgumentException("log message error");
            }
        } catch (Exception ex) {
            // 登录信息无效，通知微信登录错误
            try {
                if (listener != null) {
                    listener.onWXLoginError();
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onPayFailed(billId, e.getMessage(), payload);
                }
            }
            return;
        }

        try {
            // The billId selects the fee entry whose price, title, fee value and currency are
            // copied into the order.
            SdkConfig.PaymentEntity.FeeEntity feeEntity = SdkConfig.config().getPaymentEntry(billId);
            if (null == feeEntity) {
                Logger.error("billId:" + billId + "  does not exist!!!");
                if (listener != null) {
                    listener.onPayFailed(billId, "billId:" + billId + "  does not exist!!!",  payload);
                }
                return;
            }

            // Each pay() call keeps its own order, which its prepay callback hands to callWxPay.
            final PayTarget payTarget = new PayTarget();
            payTarget.method = "wechat";
            payTarget.billId = billId;
            payTarget.payload = payload;
            // Each call gets a fresh order number, which is also sent to the server as outTradeNo
            // so that the later query finds the same order.
            payTarget.orderId = randomOrderNo();
            payTarget.price = feeEntity.rmb;
            payTarget.title = feeEntity.title;
            payTarget.feeValue = feeEntity.feeValue;
            payTarget.currency = feeEntity.currency;

            FormBody.Builder bodyBuilder = OkHttpClientUtil.getFormBodyBuilder();
            // The price is sent as the integer feeValue.
            FormBody body = bodyBuilder.add("uuid", openId)
                    .add("payId", billId)
                    .add("product", feeEntity.title)
                    .add("productId", feeEntity.productId)
                    .add("outTradeNo", payTarget.orderId)
                    .add("price", "" + feeEntity.feeValue)
                    .add("login_code", loginCode)
                    .build();
            // The request is sent asynchronously: pay returns before the server answers, and the
            // listener hears the outcome on the callback thread.
            Request.Builder requestBuilder = OkHttpClientUtil.getRequestBuilder("pay_payWxOrderLocal");
            final Request request = requestBuilder.method("POST", body).build();
            Call call = OkHttpClientUtil.getOkHttpClient().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.error("pay fail: " + billId + " reason:" + e.getMessage());
                    if (listener != null) {
                        listener.onPayFailed(billId, e.getMessage(), payload);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        Logger.debug("wx pay received pre order");

                        String receivedData = response.body().string();
                        JSONObject reponseJson = new JSONObject(receivedData);
                        // A missing code reads as 0 and is therefore treated as a failure.
                        int code = reponseJson.optInt("code", 0);
                        // A code other than 1 is reported as a failure by the catch below.
                        if (code == 1) //success
                        {
                            JSONObject dataJSON = reponseJson.optJSONObject("data");
                            // The prepay fields sit two levels deep, under data.data. If either
                            // level is absent, using the null value throws and the catch ends in
                            // onPayFailed.
                            JSONObject prepayJSON = dataJSON.optJSONObject("data");
                            Logger.debug("start call wx pay");
                            callWxPay(prepayJSON, payTarget);
                        } else {
                            throw new IllegalStateException(reponseJson.optString("msg", "code:" + code));
                        }
                    } catch (Exception e) {
                        Logger.error("pay fail: " + billId + " reason:" + e.getMessage());
                        if (listener != null) {
                            listener.onPayFailed(billId, e.getMessage(), payload);
                        }
                    }
                }
            });

        } catch (Exception e) {
            if (listener != null) {
                listener.onPayFailed(billId, e.getMessage(), payload);
            }
        }
    }

    //调取微信支付
    private void callWxPay(JSONObject prepayJSON, PayTarget payTarget) throws Exception {
        // Every prepay key must exist, or getString throws before the orderId is recorded and
        // pay's callback reports the failure. packageValue is the fixed Sign=WXPay string.
        PayReq req = new PayReq();
        req.appId = prepayJSON.getString("appid");
        req.partnerId = prepayJSON.getString("partnerid");
        req.prepayId = prepayJSON.getString("prepayid");
        req.packageValue = "Sign=WXPay";
        req.nonceStr = prepayJSON.getString("noncestr");
        req.timeStamp = prepayJSON.getString("timestamp");
        req.sign = prepayJSON.getString("sign");
        // The whole order travels through WeChat in extData and comes back in PayResp, which is
        // how the result handlers recover the billId, orderId and payload.
        req.extData = payTarget.toString();

        // Recorded before sendReq so the result handlers find the order pending when the response
        // returns.
        payingOrderIds.add(payTarget.orderId);
        Logger.debug("send wx pay request");
        iwxapi.sendReq(req);
    }

    /**
     * 生成交易订单号：appId + "wx" + 11位随机串 + 当前时间毫秒数
     */
    private String randomOrderNo() {
        // For a config appId of 12 the result is "12wx", then 11 random characters, then the
        // digits of the current millisecond timestamp.
        String appId = SdkConfig.config().appId + "";
        String seed = randomStr(11);
        long tim = System.currentTimeMillis();
        return appId + "wx" + seed + tim;
    }

    /**
     * Draws each character uniformly from the 62 digits and letters using a new Random; a length
     * of 0 gives an empty string.
     */
    private String randomStr(int weishu) {
        String baseString = "0123456789QWERTYUIOPLKJHGFDSAZXCVBNMqwertyuioplkjhgfdsazxcvbnm";
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        int shu = 0;
        for (int i = 0; i < weishu; i++) {
            shu = random.nextInt(baseString.length());
            sb.append(baseString.charAt(shu));
        }
        return sb.toString();
    }


    public PayListener getListener() {
        return listener;
    }

    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized with onPayFailed. A WeChat success result is reported only after the server
     * query in checkPayResult succeeds.
     */
    public synchronized void onPaySuccess(String strData) {

        PayTarget payTarget = new PayTarget();
        // Rebuilds the order from the extData string that callWxPay put in the request.
        payTarget.getPayTarget(strData);

        Logger.debug("wx pay success, billId:" + payTarget.billId + "  orderId:" + payTarget.orderId);

        checkPayResult(payTarget);
    }


    /**
     * Posts the orderId and payload, together with the stored login, to the order query endpoint.
     * Code 1 reports success; any other code, a network failure, unparsable JSON or a missing
     * login reports failure. Each report happens only while the orderId is still pending, and it
     * removes the orderId.
     */
    public void checkPayResult(final PayTarget target)
    {
        try {

            //check if logged wechat
            JSONObject userInfoJson = new JSONObject(AndroidSdk.getString("sdkUserInfo", "{}"));
            String openId = userInfoJson.getString("openId");
            String loginCode = userInfoJson.getString("loginCode");
            if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(loginCode)) {
                throw new IllegalArgumentException("log message error");
            }
            FormBody.Builder bodyBuilder = OkHttpClientUtil.getFormBodyBuilder();
            FormBody body = bodyBuilder.add("uuid", openId)
                    .add("login_code", loginCode)
                    .add("outTradeNo", target.orderId)
                    .add("payload", target.payload)
                    .build();
            Request.Builder requestBuilder = OkHttpClientUtil.getRequestBuilder("pay_queryOrderLocal");
            final Request request = requestBuilder.method("POST", body).build();
            Call call = OkHttpClientUtil.getOkHttpClient().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The orderId is removed before the listener is notified, so a second result
                    // for the same order finds nothing pending and stays silent.
                    if (payingOrderIds.contains(target.orderId)) {
                        payingOrderIds.remove(target.orderId);
                        if (listener != null) {
                            listener.onPayFailed(target.billId, e.getMessage(), target.payload);
                        }
                    }
                    Logger.error("wx pay failed: server return error:" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String returnData = response.body().string();
                    try {
                        JSONObject resJson = new JSONObject(returnData);
                        int code = resJson.optInt("code", 0);
                        if (code == 1) ///success
                        {
                            if (payingOrderIds.contains(target.orderId)) {
                                payingOrderIds.remove(target.orderId);
                                if (listener != null) {
                                    listener.onPaySuccess(target.billId, target.payload, target, "wechat");
                                }
                            }
                            Logger.error("wx pay success");
                        } else {
                            if (payingOrderIds.contains(target.orderId)) {
                                payingOrderIds.remove(target.orderId);
                                if (listener != null) {
                                    listener.onPayFailed(target.billId, "校验失败", target.payload);
                                }
                            }
                            Logger.error("wx pay failed: server return failed:");
                        }
                    } catch (JSONException e) {
                        if (payingOrderIds.contains(target.orderId)) {
                            payingOrderIds.remove(target.orderId);
                            if (listener != null) {
                                listener.onPayFailed(target.billId, e.getMessage(), target.payload);
                            }
                        }
                        Logger.error("wx pay failed: server return data parse error:" + e.getMessage());
                    }
                }
            });
        }catch(Exception ex)
        {
            if (payingOrderIds.contains(target.orderId)) {
                payingOrderIds.remove(target.orderId);
                if (listener != null) {
                    listener.onPayFailed(target.billId, ex.getMessage(), target.payload);
                }
            }
            Logger.error("wx pay failed: " + ex.getMessage());
        }
    }

    public void QueryOrder() throws Exception {

    }

    /**
     * Called from WXPayEntryActivity for cancel and error results. strError is the message passed
     * to the listener, and orders that are not pending here are only logged.
     */
    public synchronized void onPayFailed(String strError, String strData) {

        PayTarget payTarget = new PayTarget();
        payTarget.getPayTarget(strData);

        Logger.debug("wx pay failed, billId:" + payTarget.billId + "  orderId:" + payTarget.orderId);

        if (payingOrderIds.contains(payTarget.orderId)) {
            payingOrderIds.remove(payTarget.orderId);
            if (listener != null) {

                listener.onPayFailed(payTarget.billId, strError, payTarget.payload);
            }
        }
    }
}
