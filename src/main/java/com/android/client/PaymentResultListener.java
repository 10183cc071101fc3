package com.android.client;

/**
 * Payment results for the game, keyed by the bill id of the config's payment table.
 */
public interface PaymentResultListener {
    void onPaymentSuccess(int billId, String orderId);

    void onPaymentSuccessWithPayload(int billId, String orderId, String payload);

    void onPaymentFail(int billId);

    /**
     * The payment needs a WeChat login first.
     */
    void onWXLoginError();
}
