// Stand-in for the WeChat OpenSDK's SendReqCallback: told whether sendReq reached WeChat.
package com.tencent.mm.opensdk.openapi;

public interface SendReqCallback {

    void onSendFinish(boolean success);
}
