/*
 * Holds the list API endpoint URLs for release and debug use, plus string keys that name the login
 * and payment order operations.
 */
package com.norvomex.net;

public class IPUtil {
    public static final String API_LIST = "https://api-list.example/api/list";
    public static final String API_LIST_DEBUG = "https://api-list-debug.example/api/list";

    public static final String KEY_WX_LOGIN = "user_login";
    public static final String KEY_ORDER_QUERY = "pay_queryOrderLocal";
    public static final String KEY_ORDER_UNCONFIRM = "pay_unConfirmOrder";
    public static final String KEY_ORDER_CONFIRM = "pay_confirmOrder";
    public static final String KEY_ALI_PRE_PAY = "pay_payAliOrderLocal";
    public static final String KEY_WX_PRE_PAY = "pay_payWxOrderLocal";
}
