// Stand-in for the AppLog SDK's InitConfig: holds the app id, channel and local-test switch. The
// stand-in collects no device data, so the other collection switches have nothing to turn off.
package com.bytedance.applog;

public class InitConfig {
    private final String appId;
    private final String channel;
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

    public void setLocalTest(boolean enable) {
        localTest = enable;
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setSerialNumberEnable(boolean enable) {
    }

    public void setGaidEnabled(boolean enable) {
    }

    public void setOperatorInfoEnabled(boolean enable) {
    }

    public void setIccIdEnabled(boolean enable) {
    }

    public void setMacEnable(boolean enable) {
    }

    public void setAndroidIdEnabled(boolean enable) {
    }

    public void setImeiEnable(boolean enable) {
    }

    public void setAutoTrackEnabled(boolean enable) {
    }

    public void setLogEnable(boolean enable) {
    }

    public void setEnablePlay(boolean enable) {
    }
}
