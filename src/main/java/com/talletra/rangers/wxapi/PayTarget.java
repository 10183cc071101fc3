/*
 * Holds one WeChat order and turns it into a |-separated string and back, so WXPay can carry it in
 * a payment request's extData and rebuild the order when the result arrives.
 */
package com.talletra.rangers.wxapi;

public class PayTarget {

    public String orderId = "";
    public String payload = "";
    public String billId = "";
    public String title = "";
    public double price = 0.00;
    public String method = "";
    public int feeValue = 0;
    public String currency = "CNY";

    @Override
    public String toString() {
        //以 | 分隔，依次为：orderId payload billId price title method feeValue currency
        return orderId + "|" + (payload == null ? "" : payload) + "|" + billId + "|" + price + "|" +
                title + "|" + method + "|" + feeValue + "|" + currency;
    }

    public void getPayTarget(String data) {
        // On any failure, fields parsed before the bad index keep their new values and the later
        // ones keep their previous or default values.
        try {
            String[] strArray = data.split("\\|");
            orderId = strArray[0];
            payload = strArray[1];
            billId = strArray[2];
            price = Double.parseDouble(strArray[3]);
            title = strArray[4];
            method = strArray[5];
            feeValue = Integer.parseInt(strArray[6]);
            currency = strArray[7];
        } catch (Exception ex) {

        }
    }
}
