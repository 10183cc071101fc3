/*
 * Gives the app one static entry point to the tracking library for setting up reporting and for
 * recording account, payment, order, ad, duration and custom events. Only init does work beyond a
 * single call: it packs the key, the channel and the optional parameter maps into an
 * InitParameters, applies the debug flag and then starts the library. The other methods come in
 * overloads that differ only in whether an extra params map or label is sent.
 */
package com.talletra.rangers;

import android.app.Application;
import android.content.Context;

import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;

import java.util.Map;

/**
 * Static facade over the Reyun Tracking SDK. Each method passes its arguments unchanged to
 * Tracking calls and adds no state of its own.
 */
public class TrackingIO {
    public static void enableDebugMode(){
        Tracking.setDebugMode(true);
    }

    public static void disableDebugMode(){
        Tracking.setDebugMode(false);
    }

    public static void preInit(Context context, String appKey){
        Tracking.preInit(context, appKey);
    }

    /**
     * A null map is skipped, so InitParameters keeps its own installParams or startupParams
     * instead of having them overwritten with null.
     */
    public static void init(Application app, String appKey, String channel, Map<String, Object> installParams, Map<String, Object> startParams, boolean enableDebug){
        InitParameters initParameters = new InitParameters();
        initParameters.appKey = appKey;
        initParameters.channelId = channel;
        if(installParams != null){
            initParameters.installParams = installParams;
        }

        if(startParams != null){
            initParameters.startupParams = startParams;
        }

        // The debug flag is applied before initialization, so it already holds while the library
        // starts. It also replaces any earlier enableDebugMode or disableDebugMode call.
        Tracking.setDebugMode(enableDebug);
        Tracking.initWithKeyAndChannelId(app, initParameters);
    }

    /**
     * Same as the full init with both parameter maps null, so InitParameters keeps its default
     * install and startup maps.
     */
    public static void init(Application app, String appKey, String channel, boolean enableDebug){
        init(app, appKey, channel, null, null, enableDebug);
    }

    public static void onUserRegister(String uuid, Map<String, Object> params){
        Tracking.setRegisterWithAccountID(uuid, params);
    }

    public static void onUserLogin(String uuid, Map<String, Object> params){
        Tracking.setLoginSuccessBusiness(uuid, params);
    }

    /**
     * Reports the start of a payment. onPurchaseSuccess sends the same five values to the
     * library's completed-payment call, so callers can pair the two by uuid and productId.
     */
    public static void onPurchaseStart(String uuid, String productId, String type, float orderAmount, Map<String, Object> params){
        Tracking.setPaymentStart(uuid, productId, type, orderAmount, params);
    }

    public static void onPurchaseSuccess(String uuid, String productId, String type, float orderAmount, Map<String, Object> params){
        Tracking.setPayment(uuid, productId, type, orderAmount, params);
    }

    public static void onEvent(String eventId, Map<String, Object> params){
        Tracking.setEvent(eventId, params);
    }

    public static void onEvent(String eventId, String eventLabel){
        Tracking.setEvent(eventId, eventLabel);
    }

    public static void onEvent(String eventId){
        Tracking.setEvent(eventId);
    }

    public static void onOrder(String orderName, String details, float amount, Map<String, Object> params){
        Tracking.setOrder(orderName, details, amount, params);
    }

    public static void onOrder(String orderName, String details, float amount){
        Tracking.setOrder(orderName, details, amount);
    }

    public static void onAdShow(String name, String details, String bid, Map<String, Object> params){
        Tracking.setAdShow(name, details, bid, params);
    }

    public static void onAdShow(String name, String details, String bid){
        Tracking.setAdShow(name, details, bid);
    }

    public static void onAdClick(String name, String details, Map<String, Object> params){
        Tracking.setAdClick(name, details, params);
    }

    public static void onAdClick(String name, String details){
        Tracking.setAdClick(name, details);
    }

    /**
     * The duration goes through unconverted, so callers must pass it in the unit the library
     * expects.
     */
    public static void onAppDuration(long duration, Map<String, Object> params){
        Tracking.setAppDuration(duration, params);
    }

    public static void onAppDuration(long duration){
        Tracking.setAppDuration(duration);
    }

    public static void onPageDuration(String pageId, long duration, Map<String, Object> params){
        Tracking.setPageDuration(pageId, duration, params);
    }

    public static void onPageDuration(String pageId, long duration){
        Tracking.setPageDuration(pageId, duration);
    }

    /**
     * Forwards to the library's exitSdk call, which ends reporting for this session.
     */
    public static void onExist(){
        Tracking.exitSdk();
    }

    public static String getDeviceId(){
        return Tracking.getDeviceId();
    }
}
