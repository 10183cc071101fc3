// Stand-in for the WeChat OpenSDK's WXAPIFactory: makes the stand-in IWXAPI, and holds the test
// switch that makes the pretend WeChat pay answer "paid".
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private static volatile boolean paidForTest = false;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StubWXAPI(context, appId);
    }

    /** For tests only: when true, a PayReq is answered with ERR_OK instead of ERR_USER_CANCEL. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    static boolean isPaidForTest() {
        return paidForTest;
    }
}
