// Stand-in for the AppLog SDK's InitConfig: holds the app id, channel and the switches set on it.
package com.bytedance.applog;

public class InitConfig {
    private final String appId;
    private final String channel;
    private int uriConfig;
    private boolean serialNumberEnable;
    private boolean gaidEnabled;
    private boolean operatorInfoEnabled;
    private boolean iccIdEnabled;
    private boolean macEnable;
    private boolean androidIdEnabled;
    private boolean imeiEnable;
    private boolean autoTrackEnabled;
    private boolean logEnable;
    private boolean enablePlay;
    private boolean localTest;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isLocalTest() {
        return localTest;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setSerialNumberEnable(boolean enable) {
        serialNumberEnable = enable;
    }

    public void setGaidEnabled(boolean enable) {
        gaidEnabled = enable;
    }

    public void setOperatorInfoEnabled(boolean enable) {
        operatorInfoEnabled = enable;
    }

    public void setIccIdEnabled(boolean enable) {
        iccIdEnabled = enable;
    }

    public void setMacEnable(boolean enable) {
        macEnable = enable;
    }

    public void setAndroidIdEnabled(boolean enable) {
        androidIdEnabled = enable;
    }

    public void setImeiEnable(boolean enable) {
        imeiEnable = enable;
    }

    public void setAutoTrackEnabled(boolean enable) {
        autoTrackEnabled = enable;
    }

    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public void setEnablePlay(boolean enable) {
        enablePlay = enable;
    }

    public void setLocalTest(boolean enable) {
        localTest = enable;
    }
}
