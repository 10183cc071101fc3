/*
 * Runs an Alipay purchase for a billing id in three asynchronous stages. It asks the game server
 * for an order string, hands that string to the Alipay SDK's PayTask on a background thread, and
 * posts the SDK's result to a main-thread handler. On a success status the handler asks the server
 * to confirm the order before success is reported. The singleton holds the shared PayListener and
 * the list of order ids awaiting a result. Login data comes from the stored sdkUserInfo JSON,
 * which must hold a non-empty openId and loginCode.
 */
package com.talletra.rangers.ali;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.android.client.AndroidSdk;
import com.android.common.SdkEnv;
import com.talletra.rangers.PayListener;
import com.talletra.rangers.wxapi.PayTarget;
import com.norvomex.net.OkHttpClientUtil;
import com.norvomex.sdk.common.R;
import com.norvomex.util.Logger;
import com.sdk.SdkConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPay {


  /**
   * 支付宝支付业务：入参app_id
   */
  public static final String APPID = "";

  /**
   * Message.what tag that UIHandler matches to recognise a finished payment.
   */
  public static final int SDK_PAY_FLAG = 1;

  /**
   * Order ids with a PayTask in flight. The pay thread adds an id and the main-thread handler
   * removes it, and the handler acts only on ids it finds here.
   */
  private List<String> payingOrderIds = new ArrayList<>();
  /**
   * Receives the success and failure callbacks. It may be null, and then outcomes are only logged.
   */
  private PayListener listener = null;
  private boolean isPaying = false;

  /**
   * Asks the pay_queryOrderLocal endpoint whether the order was paid, sending the login pair, the
   * order id and the payload. Code 1 reports onPaySuccess with method alipay. Any other code, an
   * unparsable reply, a network error or bad login data reports onPayFailed. The reply callbacks
   * run on OkHttp's worker thread, not on the main thread.
   */
  public void checkPayResult(PayTarget target) {
    try {
      JSONObject uuid = new JSONObject(AndroidSdk.getString("sdkUserInfo", "{}"));
      String openId = uuid.getString("openId");
      String loginCode = uuid.getString("loginCode");
      // Empty values are turned into an exception so that the outer catch reports the failure. A
      // missing key already throws from getString.
      if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(loginCode)) {
        throw new IllegalArgumentException("log message error");
      }
      FormBody payBody = OkHttpClientUtil.getFormBodyBuilder()
          .add("uuid", openId)
          .add("login_code", loginCode)
          .add("outTradeNo", target.orderId)
          .add("payload", target.payload)
          .build();
      Request request = OkHttpClientUtil.getRequestBuilder("pay_queryOrderLocal")
          .method("POST", payBody)
          .build();
      OkHttpClientUtil.getOkHttpClient().newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
          // The listener hears about a network failure only if the order id is still pending.
          // Otherwise the failure is just logged.
          if (payingOrderIds.contains(target.orderId)) {
            payingOrderIds.remove(target.orderId);
            if (listener != null) {
              listener.onPayFailed(target.billId, e.getMessage(), target.payload);
            }
          }
          Logger.error("ali pay failed: server return error:" + e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
          String ret = response.body().string();
          try {
            JSONObject jRet = new JSONObject(ret);
            // A missing or non-numeric code reads as 0 and counts as a failed check.
            int code = jRet.optInt("code", 0);
            if (code == 1) {
              if (listener != null) {
                listener.onPaySuccess(target.billId, target.payload, target, "alipay");
              }
              Logger.error("ali pay success");
            } else {
              if (listener != null) {
                listener.onPayFailed(target.billId, "校验失败", target.payload);
              }
              Logger.error("ali pay failed: server return failed:");
            }
          } catch (JSONException e) {
            if (listener != null) {
              listener.onPayFailed(target.billId, e.getMessage(), target.payload);
            }
            Logger.error(
                "ali pay failed: server return data parse error:" + e.getMessage());
          }
        }
      });
    } catch (Exception e) {
      if (listener != null) {
        listener.onPayFailed(target.billId, e.getMessage(), target.payload);
      }
      Logger.error("ali pay failed: " + e.getMessage());
    }
  }

  /**
   * Bound to the main looper, so results from the pay thread reach the listener on the UI thread.
   */
  private Handler UIHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case SDK_PAY_FLAG:
          Map<String, String> mapResult = (Map<String, String>) msg.obj;
          PayResult payResult = new PayResult(mapResult);
          //对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
          payResult.getResult();// 同步返回需要验证的信息
          String resultStatus = payResult.getResultStatus();
          // 判断resultStatus 为9000则代表支付成功
          PayTarget target = new PayTarget();
          // The order is rebuilt from the serialized PayTarget that the pay thread attached.
          // Without CustomData the target keeps its default fields.
          if (mapResult.containsKey("CustomData")) {
            String targetStr = mapResult.get("CustomData");
            target.getPayTarget(targetStr);
          }
          // Under lockObj the pending id is removed before any action, so a repeated result for
          // the same order finds nothing and is ignored. Status 9000 goes to the server check, and
          // any other status is passed to onPayFailed as the reason.
          synchronized (lockObj) {
            if (payingOrderIds.contains(target.orderId)) {
              payingOrderIds.remove(target.orderId);
              if (TextUtils.equals(resultStatus, "9000")) {
                //用户的服务器去调用订单查询接口，查询该订单的支付状态。
                checkPayResult(target);
              } else {
                if (listener != null) {
                  listener.onPayFailed(target.billId, payResult.getResultStatus(), target.payload);
                }
              }
            }
          }
          // Cleared for every SDK_PAY_FLAG message, whether or not the order was pending.
          isPaying = false;
          break;
        default:
          break;
      }
    }
  };

  /**
   * The JVM's class initialisation creates the single AliPay once, on the first call to
   * getInstance.
   */
  private static class AliPayHolder {
    public static AliPay aliPay = new AliPay();
  }

  public static AliPay getInstance() {
    return AliPayHolder.aliPay;
  }

  public void QueryOrder() throws Exception {
  }

  /**
   * @param billId  计费点ID
   * @param payload 自定义数据
   */
  public void pay(String billId, String payload) {
    // While isPaying is set, a new request is logged and dropped without calling the listener.
    if (isPaying) {
      Logger.error("current is paying");
      return;
    }

    // Without a UUID the listener gets onWXLoginError and no order is created.
    if (AndroidSdk.getUUID() == null) {
      Logger.warning("require to login wechat for pay");
      if (listener != null) {
        listener.onWXLoginError();
      }
      return;
    }
    // Each pay() call keeps its own order, which getOrderInfo fills and the pay thread reads.
    final PayTarget payTarget = new PayTarget();
    payTarget.method = "alipay";
    payTarget.billId = billId;
    payTarget.payload = payload;
    // getOrderInfo fills payTarget and sends the order request, and this callback receives the
    // server's reply. Code 1 carries the order string in data. Any other code throws, so the catch
    // reports msg, or for example "code:0" when msg is absent, to onPayFailed.
    getOrderInfo(billId, payTarget, new Callback() {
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
          String ret = response.body().string();
          JSONObject result = new JSONObject(ret);
          int code = result.optInt("code", 0);
          if (code == 1) {
            String data = result.optString("data");
            Runnable payRunnable = new Runnable() {
              @Override
              public void run() {
                // The id is registered before PayTask starts, so the handler will accept this
                // order's result.
                payingOrderIds.add(payTarget.orderId);
                PayTask alipay = new PayTask(SdkEnv.getActivity());
                alipay.showLoading();
                // payV2 blocks until the user finishes on the Alipay screen, which is why it runs
                // on its own thread. Its result map is tagged with the serialized target so the
                // handler can find the order.
                Map<String, String> result = alipay.payV2(data, true);
                result.put("CustomData", payTarget.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                UIHandler.sendMessage(msg);
              }
            };
            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
          } else {
            throw new IllegalStateException(result.optString("msg", "code:" + code));
          }
        } catch (Exception e) {
          Logger.error("pay fail: " + billId + " reason:" + e.getMessage());
          if (listener != null) {
            listener.onPayFailed(billId, e.getMessage(), payload);
          }
        }
      }
    });
  }

  /**
   * 获取支付宝 下单返回的 订单信息字符串
   */
  private void getOrderInfo(String billId, PayTarget payTarget, Callback callback) {
    // Checks the stored login pair, looks up the fee entry for billId and posts the order request.
    // Every early exit reports through the listener and never calls callback.
    String openId = "";
    String password = "";
    try {
      JSONObject uuid = new JSONObject(AndroidSdk.getString("sdkUserInfo", "{}"));
      openId = uuid.getString("openId");
      password = uuid.getString("loginCode");
      if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(password)) {
        throw new IllegalArgumentException("log message error");
      }
    } catch (Exception e) {
      if (listener != null) {
        listener.onWXLoginError();
      }
      return;
    }
    // The fee entry supplies the price, title, fee value and currency copied into payTarget, so
    // later callbacks carry the configured amounts.
    SdkConfig.PaymentEntity.FeeEntity feeEntity = SdkConfig.config().getPaymentEntry(billId);
    if (feeEntity != null) {
      try {
        // A new order id is made for each attempt and sent as outTradeNo, the same key that
        // checkPayResult later queries.
        payTarget.orderId = randomOrderNo();
        payTarget.price = feeEntity.rmb;
        payTarget.title = feeEntity.title;
        payTarget.feeValue = feeEntity.feeValue;
        payTarget.currency = feeEntity.currency;

        // 获取支付宝预支付订单的信息
        FormBody payBody = OkHttpClientUtil.getFormBodyBuilder()
            .add("uuid", openId)
            .add("login_code", password)
            .add("payId", billId)
            .add("product", feeEntity.title)
            .add("productId", feeEntity.productId)
            .add("outTradeNo", payTarget.orderId)
            .add("price", payTarget.price + "")
            .build();
        Request request = OkHttpClientUtil.getRequestBuilder("pay_payAliOrderLocal")
            .method("POST", payBody)
            .build();
        OkHttpClientUtil.getOkHttpClient().newCall(request).enqueue(callback);
      } catch (Exception e) {
        if (listener != null) {
          listener.onPayFailed(payTarget.billId, e.getMessage(), payTarget.payload);
        }
      }
    } else {
      Logger.error("billId:" + billId + "  does not exist!!!");
      if (listener != null) {
        listener.onPayFailed(billId, "billId:" + billId + "  does not exist!!!", payTarget.payload);
      }
      return;
    }
  }

  private void showAlert(String info) {
    showAlert(info, null);
  }

  /**
   * Shows a dialog with one confirm button on the current activity. onDismiss may be null.
   */
  private void showAlert(String info, DialogInterface.OnDismissListener onDismiss) {
    new AlertDialog.Builder(SdkEnv.getActivity())
        .setMessage(info)
        .setPositiveButton(R.string.confirm, null)
        .setOnDismissListener(onDismiss)
        .show();
  }

  /**
   * Concatenates appId, "ali", 11 random characters and the millisecond clock. With an appId of 42
   * the result is 42ali, then 11 characters, then the current milliseconds. The random part and
   * the clock make repeated ids unlikely but not impossible.
   */
  private String randomOrderNo() {
    String orderNo = "";
    orderNo += SdkConfig.config().appId;
    orderNo += "ali";
    orderNo += randomStr(11);
    orderNo += System.currentTimeMillis();
    return orderNo;
  }

  /**
   * Draws len characters from the 62 digits and letters in path. The bound of nextInt(62) equals
   * path's length, so every index is valid.
   */
  private String randomStr(int len) {
    Random random = new Random();
    String path = "0123456789QWERTYUIOPLKJHGFDSAZXCVBNMqwertyuioplkjhgfdsazxcvbnm";
    StringBuilder res = new StringBuilder();
    for (int i = 0; i < len; i++) {
      char c = path.charAt(random.nextInt(62));
      res.append(c);
    }
    return res.toString();
  }

  /**
   * Monitor held by the handler while it checks and removes an order id from payingOrderIds.
   */
  public static final Object lockObj = new Object();

  public PayListener getListener() {
    return listener;
  }

  public void setListener(PayListener listener) {
    this.listener = listener;
  }
}
