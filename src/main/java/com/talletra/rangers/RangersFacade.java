/*
 * Connects the SdkFacade callbacks to PangleManager ads, AliPay and WXPay payments, WXLoginUtil
 * login and TrackingIO event reporting. onCreate stores the builder whose listeners receive every
 * login, payment and device-id result, so it must run before those flows. Ads become usable only
 * after onPrivacyPolicyAgreed calls initGroMore and the ad init callback succeeds; that callback
 * fills two static placement maps, which the show and has methods read. Login success saves the
 * user as JSON under "sdkUserInfo". me() reads that entry, query() sends its ids to the server and
 * logout() deletes it. Recording, ID-card and photo-permission entry points return fixed values or
 * do nothing.
 */
package com.talletra.rangers;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.client.AdListener;
import com.android.client.AndroidSdk;
import com.android.client.SdkFacade;
import com.android.client.TaskFeedback;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.talletra.rangers.ali.AliPay;
import com.talletra.rangers.pangle.BannerAdapter;
import com.talletra.rangers.pangle.BaseAdapter;
import com.talletra.rangers.pangle.FullAdapter;
import com.talletra.rangers.pangle.IAdEvent;
import com.talletra.rangers.pangle.PangleManager;
import com.talletra.rangers.pangle.RewardedAdapter;
import com.talletra.rangers.wxapi.PayTarget;
import com.talletra.rangers.wxapi.WXPay;
import com.talletra.rangers.wxapi.login.OnUserInfoListener;
import com.talletra.rangers.wxapi.login.UserInfo;
import com.talletra.rangers.wxapi.login.WXLoginUtil;
import com.norvomex.net.OkHttpClientUtil;
import com.norvomex.util.Emulator;
import com.norvomex.util.Logger;
import com.sdk.SdkConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class RangersFacade implements SdkFacade {
    /**
     * Static, so it is shared by all instances. Only the ad init success callback sets it, so
     * initGroMore starts init again after a failed or still-pending attempt.
     */
    private static boolean sInitialized = false;

    /**
     * The application context taken in onCreate, replaced by whatever sdkInitialized passes. It is
     * used for login, WX payment and the emulator check.
     */
    private Context context;
    private Application application;

    /**
     * Holds the login, payment-result and device-id listeners that the callbacks in this class
     * report to. It stays null until onCreate runs.
     */
    private AndroidSdk.Builder builder;
    /**
     * The current banner. Each showBanner call closes it and replaces it with a new adapter.
     */
    private BannerAdapter bannerAdapter = null;
    private double paymentFactor = 1;

    /**
     * Keyed by placeId and static, so entries outlive any one instance. initAds fills both maps,
     * and the show methods use an entry only when it reports ready.
     */
    private static Map<String, FullAdapter> fullAdManagerMap = new HashMap<String, FullAdapter>();
    private static Map<String, RewardedAdapter> rewardAdManagerMap = new HashMap<String, RewardedAdapter>();

    /**
     * Must run before login, payment or device-id results arrive, since those callbacks
     * dereference builder without a null check.
     */
    @Override
    public void onCreate(Activity activity, JSONObject data, AndroidSdk.Builder builder) {
        this.builder = builder;
        this.application = activity.getApplication();
        this.context = activity.getApplicationContext();
    }

    @Override
    public void sdkInitialized(Context context) {
        // Overrides the context stored by onCreate.
        this.context = context;
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onQuit() {
        // Ends the process at once, without reporting exit or finishing activities as onDestroy
        // does.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onDestroy(Activity activity) {
        // TrackingIO is told about the exit first. The process kill below still runs if
        // finishAllActivity hits a reflection error, because that method catches the listed
        // exceptions itself.
        TrackingIO.onExist();
        finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Reaches the hidden ActivityThread through reflection and calls finish() on each live
     * activity whose record is paused or stopped. The listed reflection exceptions are caught and
     * only printed, so where these hidden names differ the method ends without finishing anything.
     */
    public static void finishAllActivity() {
        try {
            // 1.获取ActivityThread实例对象
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
            // currentActivityThread is static, so the object passed to invoke is ignored; the call
            // returns this process's thread instance.
            Object currentActivityThread = currentActivityThreadMethod.invoke(activityThreadClass);

            // 2.获取内部mActivities字段
            Field mActivitiesField = activityThreadClass.getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            // The map values are the per-activity record objects whose paused, stopped and
            // activity fields are read below.
            Map<Object, Object> mActivities = (Map<Object, Object>) mActivitiesField.get(currentActivityThread);

            for (Map.Entry<Object, Object> entry : mActivities.entrySet()) {
                Object value = entry.getValue();
                Class<?> recordClass = null;
                // The record class is searched again for every entry, by either of two simple
                // names. If neither name exists, the entry is skipped.
                Class<?>[] recordClasses = activityThreadClass.getDeclaredClasses();
                for (Class<?> clazz : recordClasses) {
                    if (clazz.getSimpleName().equals("ActivityRecord") || clazz.getSimpleName().equals("ActivityClientRecord")) {
                        recordClass = clazz;
                        break;
                    }
                }

                if (recordClass != null) {
                    // 3.读取paused和stopped状态，只结束已暂停或已停止的activity
                    Field pausedField = recordClass.getDeclaredField("paused");
                    pausedField.setAccessible(true);
                    boolean paused = (boolean) pausedField.get(value);

                    Field stoppedField = recordClass.getDeclaredField("stopped");
                    stoppedField.setAccessible(true);

                    boolean stopped = (boolean) stoppedField.get(value);

                    // An activity that is neither paused nor stopped is left running by this
                    // method.
                    if (paused || stopped) {
                        // 4.销毁
                        Field activityField = recordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);
                        Activity activity = (Activity) activityField.get(value);
                        activity.finish();
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Returns false at the first denied entry. An empty array yields true.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for READ_PHONE_STATE with request code 1 when it is not yet granted. The request is
     * asynchronous, so the ad shown right after it does not wait for the user's answer.
     */
    private void checkAdPermissionStatus() {
        if (SdkEnv.getActivity().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            SdkEnv.getActivity().requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }

    /**
     * Creates one adapter per placement id across all fullscreen groups and all video groups in
     * the config. An id already in its map is skipped, so the first placement seen for an id wins,
     * and repeated calls add only new ids.
     */
    private void initAds() {
        Collection<SdkConfig.AdEntity> fulls = SdkConfig.config().fulls.values();
        for (SdkConfig.AdEntity group : fulls) {
            for (SdkConfig.AdEntity.PlacementEntity ad : group.ads) {
                String key = ad.placeId;
                if (!fullAdManagerMap.containsKey(key)) {
                    FullAdapter fullAdapter = new FullAdapter(ad);
                    fullAdManagerMap.put(key, fullAdapter);
                }
            }
        }

        Collection<SdkConfig.AdEntity> videos = SdkConfig.config().videos.values();
        for (SdkConfig.AdEntity group : videos) {
            for (SdkConfig.AdEntity.PlacementEntity ad : group.ads) {
                String key = ad.placeId;
                SdkLog.log("start init video ads:" + key);
                if (!rewardAdManagerMap.containsKey(key)) {
                    RewardedAdapter videoAdManager = new RewardedAdapter(ad);
                    rewardAdManagerMap.put(key, videoAdManager);
                }
            }
        }
    }

    ////////////////// 广告 ///////////////////////////////////////
    @Override
    public void showFullAd(final String placeId, final AdListener listener) {
        checkAdPermissionStatus();
        // An unknown placeId, or an adapter that is not ready, falls through to the failure
        // callback at the end. Nothing is loaded on this path.
        BaseAdapter ad = fullAdManagerMap.get(placeId);
        if (ad != null && ad.isReady()) {
            // The adapter's listener is replaced on every show, so events reach the caller of the
            // latest show. Show, fail and click are also sent to TrackingIO with this placeId,
            // where "1" means shown and "0" means failed.
            ad.setListener(new IAdEvent() {
                @Override
                public void onAdShow() {
                    super.onAdShow();
                    if (listener != null) listener.onAdShow();
                    TrackingIO.onAdShow("csj", placeId, "1");
                    AndroidSdk.trackToClickHouse("interstitial_shown");
                }

                @Override
                public void onAdShowFail() {
                    super.onAdShowFail();
                    if (listener != null) listener.onAdShowFails();
                    TrackingIO.onAdShow("csj", placeId, "0");
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (listener != null) listener.onAdClicked();
                    TrackingIO.onAdClick("csj", placeId);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (listener != null) listener.onAdClosed();
                }
            });
            // The ad is shown on the activity from SdkEnv at call time, not the one passed to
            // onCreate.
            ad.showAd(SdkEnv.getActivity());
            return;
        }

        if (listener != null) {
            listener.onAdShowFails();
        }
    }

    @Override
    public void loadFullAd(String placeId, AdListener listener) {

    }

    @Override
    public void showRewardAd(final String placeId, final AdListener listener) {
        checkAdPermissionStatus();

        // Follows the same lookup and readiness rule as showFullAd, but uses the rewarded map,
        // logs "video_shown" and adds a reward callback.
        BaseAdapter ad = rewardAdManagerMap.get(placeId);
        if (ad != null && ad.isReady()) {
            ad.setListener(new IAdEvent() {
                @Override
                public void onAdShow() {
                    super.onAdShow();
                    if (listener != null) listener.onAdShow();
                    TrackingIO.onAdShow("csj", placeId, "1");
                    AndroidSdk.trackToClickHouse("video_shown");
                }

                @Override
                public void onAdShowFail() {
                    super.onAdShowFail();
                    if (listener != null) listener.onAdShowFails();
                    TrackingIO.onAdShow("csj", placeId, "0");
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (listener != null) listener.onAdClicked();
                    TrackingIO.onAdClick("csj", placeId);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (listener != null) listener.onAdClosed();
                }

                @Override
                public void onReward(boolean isReward) {
                    super.onReward(isReward);
                    // The flag is inverted: AdListener is told whether the video was skipped, so a
                    // granted reward reaches it as false.
                    if (listener != null) listener.onAdReward(!isReward);
                }
            });
            ad.showAd(SdkEnv.getActivity());
            return;
        }

        if (listener != null) {
            listener.onAdShowFails();
        }
    }

    @Override
    public boolean hasRewardAd(String placeId) {
        BaseAdapter ad = rewardAdManagerMap.get(placeId);
        // Uses the same test as showRewardAd, so true here means a show call right now would reach
        // showAd.
        return (ad != null && ad.isReady());
    }

    @Override
    public void showBanner(SdkConfig.AdEntity.PlacementEntity adEntity, int position) {
        final Activity activity = SdkEnv.getActivity();

        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();
        int gravity;
        // Position codes map to a gravity. Codes 0 and 4, and any unlisted value, fall to
        // bottom-centre. For example, position 6 gives TOP|RIGHT and position 4 gives
        // BOTTOM|CENTER.
        switch (position) {
            case 0:
            default:
                gravity = Gravity.BOTTOM | Gravity.CENTER;
                break;
            case 1:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 2:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 3:
                gravity = Gravity.TOP | Gravity.CENTER;
                break;
            case 5:
                gravity = Gravity.CENTER;
                break;
            case 6:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 7:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
        // The container is found by the "ad_banner" tag, so a single container in the decor view
        // is reused. Later calls only make it visible again and apply the new gravity.
        ViewGroup adview = (ViewGroup) rootView.findViewWithTag("ad_banner");
        if (adview == null) {
            adview = new FrameLayout(activity);
            adview.setTag("ad_banner");
            rootView.addView(adview, params);
        } else {
            adview.setVisibility(View.VISIBLE);
            adview.setLayoutParams(params);
        }
        final ViewGroup finalAdView = adview;

        // A new adapter and load happen on every call, and the previous banner is closed. The
        // banner is attached only after its load succeeds.
        if (bannerAdapter != null) {
            bannerAdapter.closeBannerAd();
        }
        bannerAdapter = new BannerAdapter(adEntity);
        bannerAdapter.setListener(new IAdEvent() {
            @Override
            public void onLoadFail() {
                super.onLoadFail();
            }

            @Override
            public void onLoadSuccess() {
                super.onLoadSuccess();
                // The field is read when the callback fires. If a later showBanner has already
                // replaced it, the newer adapter is the one shown in this container.
                if (bannerAdapter != null) {
                    bannerAdapter.showBanner(finalAdView);
                }

                // The show is reported here, when the load succeeds, and again in onAdShow below.
                TrackingIO.onAdShow("csj", adEntity.placeId, "1");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                TrackingIO.onAdClick("csj", adEntity.placeId);
            }

            @Override
            public void onAdShow() {
                super.onAdShow();
                TrackingIO.onAdShow("csj", adEntity.placeId, "1");
                AndroidSdk.trackToClickHouse("banner_shown");
            }
        });
        // Loading starts only after the listener is set, so the success callback always finds it
        // in place.
        bannerAdapter.loadAd();
    }

    @Override
    public void showBanner(String placeId, int position) {
    }

    /**
     * INVISIBLE keeps the container attached, so the next showBanner finds it by tag and makes it
     * visible again.
     */
    @Override
    public void closeBanner() {
        final Activity activity = SdkEnv.getActivity();
        FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();
        ViewGroup adview = (ViewGroup) rootView.findViewWithTag("ad_banner");
        if (adview != null) {
            adview.setVisibility(View.INVISIBLE);
        }

        if (bannerAdapter != null) {
            bannerAdapter.closeBannerAd();
        }
    }

    ////////////////// 登录 ///////////////////////////////////////
    private OnUserInfoListener onWXLoginListener = new OnUserInfoListener() {
        @Override
        public void onSuccess(UserInfo info) {
            Logger.error("wx login onSuccess");
            // Stores the JSON that me() parses; query() then takes openId, loginCode and unionId
            // from it.
            AndroidSdk.setString("sdkUserInfo", info.toJson());
            builder.wxLoginListener.onLogSuccess();
            TrackingIO.onUserLogin(info.openId, null);
        }

        @Override
        public void onError(String errorMsg) {
            Logger.error("wx login onError:" + errorMsg);
            builder.wxLoginListener.onLogFailed(errorMsg);
        }

        @Override
        public void onWXUninstall() {
            super.onWXUninstall();
            Logger.error("wx login onWXUninstall");
            builder.wxLoginListener.onWXUninstall();
        }

        @Override
        public void onAppRegisterError() {
            super.onAppRegisterError();
            Logger.error("wx login appRegister error");
            // A register error reaches the caller as the same onWXUninstall callback used when the
            // app is missing.
            builder.wxLoginListener.onWXUninstall();
        }

        @Override
        public void onPreLogState(boolean isSuccess) {
            super.onPreLogState(isSuccess);
            builder.wxLoginListener.onPreLogState(isSuccess);
        }
    };

    /**
     * billId arrives as a string and is parsed to int, so a non-numeric id throws
     * NumberFormatException. A non-blank payload selects the with-payload success callback.
     */
    private PayListener payListener = new PayListener() {
        @Override
        public void onPaySuccess(String billId, String payload, PayTarget target, String paymentType) {
            Logger.debug("pay success:" + billId + " payload:" + payload);
            if (payload != null && payload.trim().length() > 0) {
                builder.paymentResultListener.onPaymentSuccessWithPayload(Integer.parseInt(billId), target.orderId, payload);
            } else {
                builder.paymentResultListener.onPaymentSuccess(Integer.parseInt(billId), target.orderId);
            }
            // A persisted counter. When the incremented value is 1, the event below gets catalog
            // "first_purchase".
            int times = AndroidSdk.getInteger("pay_success_times", 0);
            times++;
            AndroidSdk.setInteger("pay_success_times", times);

            float total_revenue = AndroidSdk.getFloat("total_paid_revenue", 0);
            if (target != null) {
                try {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("orderId", target.orderId);
                    map.put("paymentType", target.method);
                    map.put("billId", target.billId);
                    map.put("sku", target.title);
                    map.put("itemid", target.title);
                    map.put("price", target.price);
                    // feeValue is divided by 100 to get the revenue. For example, feeValue 600
                    // gives 6.0, and with a stored total of 12.0 the new total_revenue is 18.0.
                    map.put("revenue", target.feeValue / 100.0f);
                    map.put("currency", target.currency);

                    if (times == 1) {
                        map.put("catalog", "first_purchase");
                    }

                    map.put("times", times);

                    total_revenue += target.feeValue / 100.0f;
                    map.put("total_revenue", total_revenue);

                    // 保存总的值
                    AndroidSdk.setFloat("total_paid_revenue", total_revenue);
                    AndroidSdk.trackToClickHouse("iap_purchased", map);
                } catch (Exception e) {
                    Logger.error("load pay result to CH failed:" + e.getMessage());
                }
            }

            if (target != null) {
                AndroidSdk.trackPaid(target.price);
            }
            // The purchase is reported with the fixed currency "CNY" and the price cast to float.
            TrackingIO.onPurchaseSuccess(target.orderId, paymentType, "CNY", (float) target.price, null);
        }

        @Override
        public void onPayFailed(String billId, String reason, String payload) {
            Logger.debug("pay fail:" + billId + " reason:" + reason + " payload:" + payload);
            // billId is parsed to int here as well, so a non-numeric id throws before the failure
            // event is tracked.
            builder.paymentResultListener.onPaymentFail(Integer.parseInt(billId));
            AndroidSdk.trackToClickHouse("iap_failed");
        }

        @Override
        public void onWXLoginError() {
            builder.paymentResultListener.onWXLoginError();
        }
    };

    @Override
    public void login() {
        // The listener is set again before each login, so results arrive in onWXLoginListener.
        WXLoginUtil.getInstance().setListener(onWXLoginListener);
        WXLoginUtil.getInstance().login(context);
    }

    @Override
    public int pay(final int billId) {
        // Looks up the fee entry by billId as a string. When it exists, PrePayDialog lets the user
        // choose, and the choice starts AliPay or WXPay with the shared payListener and no
        // payload. The result arrives later through payListener; this method returns 0 in every
        // case, including an unknown billId, which is only logged.
        SdkConfig.PaymentEntity.FeeEntity paymentEntry = SdkConfig.config().getPaymentEntry("" + billId);
        if (paymentEntry != null) {
            PrePayDialog dialog = new PrePayDialog(SdkEnv.getActivity());
            dialog.setup(paymentEntry, billId).setListener(new PrePayDialog.IPrePayListener() {
                @Override
                public void onAliPay(int billId) {
                    AliPay.getInstance().setListener(payListener);
                    AliPay.getInstance().pay("" + billId, null);
                }

                @Override
                public void onWxPay(int billId) {
                    WXPay.getInstance().setListener(payListener);
                    WXPay.getInstance().pay(context, "" + billId, null);
                }
            }).show();
        } else {
            Logger.error("billId:" + billId + "  does not exist!!!");
        }

        return 0;
    }

    @Override
    public int pay(final int billId, final String payload) {
        // Same flow as pay(int), except the payload is passed to the chosen payment. payListener
        // uses a non-blank payload to pick onPaymentSuccessWithPayload.
        SdkConfig.PaymentEntity.FeeEntity paymentEntry = SdkConfig.config().getPaymentEntry("" + billId);
        if (paymentEntry != null) {
            PrePayDialog dialog = new PrePayDialog(SdkEnv.getActivity());
            dialog.setup(paymentEntry, billId).setListener(new PrePayDialog.IPrePayListener() {
                @Override
                public void onAliPay(int billId) {
                    AliPay.getInstance().setListener(payListener);
                    AliPay.getInstance().pay("" + billId, payload);
                }

                @Override
                public void onWxPay(int billId) {
                    WXPay.getInstance().setListener(payListener);
                    WXPay.getInstance().pay(context, "" + billId, payload);
                }
            }).show();
        } else {
            Logger.error("billId:" + billId + "  does not exist!!!");
        }

        return 0;
    }

    @Override
    public void query(int billId) {
        // If me() returns null or a field is missing, the exception lands in the outer catch and
        // no request is sent.
        JSONObject userInfo = me();
        try {
            String openId = userInfo.getString("openId");
            String login_code = userInfo.getString("loginCode");
            String unionId = userInfo.getString("unionId");

            // The stored user's openId, loginCode and unionId are posted as uuid, login_code and
            // unionId in the "pay_unConfirmOrder" request.
            FormBody body = OkHttpClientUtil.getFormBodyBuilder()
                    .add("uuid", openId)
                    .add("login_code", login_code)
                    .add("unionId", unionId)
                    .build();

            Request request = OkHttpClientUtil.getRequestBuilder("pay_unConfirmOrder")
                    .method("POST", body).build();

            // enqueue runs the callback on an OkHttp background thread, so the payment listener is
            // called off the main thread.
            OkHttpClientUtil.getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.warning("error to query user payment info");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String responseText = response.body().string();
                        JSONObject response_json = new JSONObject(responseText);

                        JSONArray data = response_json.getJSONArray("data");
                        // Each returned entry with a non-empty orderId and payId is reported as a
                        // successful payment, with payId parsed to int. An exception from any
                        // entry ends the loop in the empty catch, so later entries are not
                        // reported.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = data.getJSONObject(i);
                            String orderId = object.getString("orderId");
                            String payId = object.getString("payId");

                            if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(payId)) {
                                if (builder != null && builder.paymentResultListener != null) {
                                    builder.paymentResultListener.onPaymentSuccess(Integer.parseInt(payId), orderId);
                                }
                            }
                        }

                        Logger.error("" + response_json.toString());
                    } catch (Exception error) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void logout() {
        // Once this key is deleted, me() returns null and query() sends nothing.
        AndroidSdk.delKey("sdkUserInfo");
        WXLoginUtil.getInstance().logout();
    }

    @Override
    public boolean isLogin() {
        WXLoginUtil.getInstance().setListener(onWXLoginListener);
        WXLoginUtil.getInstance().isLogin();
        return false;
    }

    @Override
    public JSONObject getConfig() {
        return SdkConfig.config().getData();
    }

    @Override
    public JSONObject me() {
        // Returns the stored user only if it parses and has a non-empty openId. An empty stored
        // string fails to parse and gives null, as does a missing openId key.
        String info = AndroidSdk.getString("sdkUserInfo", "");
        try {
            JSONObject object = new JSONObject(info);
            if (!TextUtils.isEmpty(object.getString("openId"))) {
                return object;
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * 获取商品列表
     *
     * @return JSONObject
     */
    @Override
    public JSONObject getPaymentDatas() {
        return SdkConfig.config().getPaymentDatas();
    }

    /**
     * 获取商品详情
     *
     * @param billId
     * @return JSONObject
     */
    @Override
    public JSONObject getPaymentData(int billId) {
        // billId becomes a string key, the same lookup pay uses.
        return SdkConfig.config().getPaymentData("" + billId);
    }

    @Override
    public void resetIdCheck() {

    }

    @Override
    public void verifyIdCard() {

    }

    @Override
    public int getIdCardVerifyedAge() {
        return 0;
    }

    @Override
    public boolean hasPlatformQuit() {
        return false;
    }

    @Override
    public boolean isVIPUser() {
        return false;
    }

    @Override
    public void pauseGame() {

    }

    @Override
    public boolean hasPhotoWritePermission() {
        return false;
    }

    @Override
    public void requestPhotoWritePermission() {
    }

    @Override
    public void track(String eventName) {

    }

    @Override
    public void track(String eventName, Map<String, Object> keys) {
    }

    @Override
    public void track(String eventName, String key, String value, int type) {
    }

    @Override
    public void track(String eventName, String jsonSources) {
    }

    @Override
    public void onPrivacyPolicyAgreed() {
        paymentFactor = SdkConfig.config().getFloat("paymentFactor", 1.0f);
        try {
            String appId = null;
            String channel = null;

            // The "trackingIO" config value is itself a JSON string. appId is required, while
            // channel is optional and comes back as "" when absent.
            String trackingIO = SdkConfig.config().getString("trackingIO");
            JSONObject object = new JSONObject(trackingIO);
            appId = object.getString("appId");
            channel = object.optString("channel");

            // A blank appId throws into the catch below. That skips TrackingIO init, but
            // initGroMore and device-id loading still run.
            if (TextUtils.isEmpty(appId)) {
                throw new IllegalArgumentException("热云 app id is null");
            }

            // 先预初始化
            TrackingIO.preInit(application, appId);
            TrackingIO.init(application, appId, channel, false);
        } catch (Exception e) {
            Logger.error("热云sdk初始化失败");
            e.printStackTrace();
        }

        initGroMore();

        // The loaded ids are logged and passed on to builder.deviceIdListener.
        DeviceUtils.loadDeviceIds(application, new DeviceUtils.IDeviceIdListener() {
            @Override
            public void onLoaded(JSONObject deviceIds) {
                Log.e("ADSFALL", deviceIds.toString());
                builder.deviceIdListener.onLoaded(deviceIds);
            }
        });
    }

    /**
     * On an emulator a dialog is shown and ad init is skipped. Otherwise PangleManager.init runs
     * with the "pangleId" config value, and only its success callback marks init done and builds
     * the adapters through initAds. A failed init is logged and leaves sInitialized false, so a
     * later call tries again.
     */
    public void initGroMore() {
        if (sInitialized) return;

        boolean emulator = Emulator.isEmulator(context);
        if (emulator) {
            Emulator.showEmulatorDialog(SdkEnv.getActivity());
        }

        String appId = SdkConfig.config().getString("pangleId");
        if (appId != null && !emulator) {
            PangleManager.init(application, appId, false, new TTAdSdk.Callback() {
                @Override
                public void success() {
                    Logger.debug("GroMore init Success");
                    sInitialized = true;
                    initAds();
                }

                @Override
                public void fail(int code, String msg) {
                    Logger.error("GroMore init fail: " + " code = " + code + " msg = " + msg);
                }
            });
        } else {
            Logger.error("pangle app id is null");
        }
    }

    @Override
    public boolean isRecordingSupported() {
        // Both isRecordingSupported and isRecording return false, and the recording methods below
        // never call their TaskFeedback.
        return false;
    }

    @Override
    public void startRecording(TaskFeedback preparedFeedback) {
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public void pauseRecording() {

    }

    @Override
    public void continueRecording() {

    }

    @Override
    public void stopRecording(TaskFeedback completionFeedback) {

    }

    @Override
    public void shareRecentRecordVideo(TaskFeedback completionFeedback) {

    }

    @Override
    public void openSettingPage() {

    }
}
