package com.talletra.rangers;

import com.talletra.rangers.wxapi.PayTarget;

public interface PayListener {
    /**
     * Failure carries uuid, message and order id. Success adds client data, the pay target and
     * data.
     */
    void onPayFailed(String uuid, String msg, String orderId);
    void onPaySuccess(String uuid, String clientData, PayTarget payData, String data);
    void onWXLoginError();
}
