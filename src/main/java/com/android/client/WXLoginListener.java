package com.android.client;

public interface WXLoginListener {
    /**
     * Called before login with whether WeChat is installed.
     */
    void onPreLogState(boolean weChatInstalled);

    void onLogFailed(String code);

    void onLogSuccess();

    void onWXUninstall();

}
