package com.talletra.rangers;

import com.talletra.rangers.wxapi.PayTarget;

public interface PayListener {
    /**
     * Failure carries the bill id, message and payload. Success carries the bill id, payload, the
     * pay target and the payment method.
     */
    void onPayFailed(String billId, String msg, String payload);
    void onPaySuccess(String billId, String payload, PayTarget target, String paymentType);
    void onWXLoginError();
}
