/*
 * Supplies one lazily created OkHttpClient shared by all callers, a form builder prefilled with
 * common fields, and a request builder whose URL SdkConfig resolves from a key.
 */
package com.norvomex.net;

import com.android.client.AndroidSdk;
import com.sdk.SdkConfig;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpClientUtil {
    private static OkHttpClient okHttpClient;
    /**
     * Synchronized, so concurrent first calls still create only one client.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if(okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    /**
     * Returns a fresh builder on each call, holding OS plus four values read from
     * AndroidSdk.getConfig.
     */
    public static FormBody.Builder getFormBodyBuilder() {
        return new FormBody.Builder()
                .add("OS", "Android")
                .add("version", AndroidSdk.getConfig(8))
                .add("channel", AndroidSdk.getConfig(20))
                .add("packageName", AndroidSdk.getConfig(10))
                .add("appid", AndroidSdk.getConfig(1));
    }

    public static Request.Builder getRequestBuilder(String key) throws Exception {
        String api = SdkConfig.config().getApi(key);
        return new Request.Builder()
                .url(api);
    }
}
