package com.android.client;

/**
 * Result callback: failure with code and message, success with key and content, or not logged in.
 */
public interface ICloudListener {
    void onFail(String code, String message);
    void onSuccess(String key, String content);
    void onUnLogin();
}
