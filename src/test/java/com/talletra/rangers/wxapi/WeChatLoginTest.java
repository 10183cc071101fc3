/*
 * Robolectric tests drive WeChat login through AndroidSdk, with TestGame starting the game and
 * collecting its event texts, which game.await reads back. Without WeChat the login reports it
 * missing. Error answers are fed to WXEntryActivity as a real WeChat reply would be, and they fail
 * the login. isLogin checks a saved login that is under two hours old locally and sends an older
 * one to the server to refresh. Tests clear game.events between steps so that each await sees the
 * event from the step just run.
 */
package com.talletra.rangers.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.android.client.AndroidSdk;
import com.norvomex.testing.TestGame;
import com.sdk.SdkConfig;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    @Test
    public void loginThroughWeChatKeepsTheServersUser() throws Exception {
        TestGame game = TestGame.start();
        game.login();

        // The saved user's openId also serves as the SDK's UUID, as the next assertions check.
        JSONObject me = AndroidSdk.me();
        assertTrue(me.getString("openId").startsWith("u"));
        assertEquals(me.getString("openId"), AndroidSdk.getUUID());
        assertFalse(me.getString("loginCode").isEmpty());
        assertFalse(me.getString("unionId").isEmpty());
    }

    @Test
    public void loginWithoutWeChatReportsItMissing() {
        TestGame game = TestGame.start();
        AndroidSdk.login();

        game.await("wechat missing");
        // With WeChat not installed no authorisation screen is launched and no user is saved.
        assertNull(TestGame.nextStartedActivity());
        assertNull(AndroidSdk.me());
    }

    @Test
    public void deniedOrCancelledAuthorisationFailsTheLogin() {
        TestGame game = TestGame.start();
        TestGame.installWeChat();
        AndroidSdk.login();
        TestGame.nextStartedActivity();

        answer(BaseResp.ErrCode.ERR_AUTH_DENIED);
        assertEquals("login failed 用户拒绝授权", game.await("login failed"));
        // Clearing lets the next await find the cancel message instead of the earlier denial.
        game.events.clear();
        answer(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("login failed 取消登陆", game.await("login failed"));
        assertNull(AndroidSdk.me());
    }

    /**
     * Serialises a SendAuth.Resp carrying only the given error code into intent extras and opens
     * WXEntryActivity with them, as WeChat's reply to the authorisation request would.
     */
    private static void answer(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).setup();
    }

    @Test
    public void answerWithoutWeChatsAppIdInTheConfigDoesNotCrash() throws Exception {
        TestGame.start();
        Object wx = SdkConfig.config().getData().remove("wx");
        try {
            // A second answer reaching the screen crashed it.
            Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().newIntent(new Intent());
        } finally {
            // Restoring the "wx" entry in finally keeps the shared config whole for later tests
            // even if the activity throws.
            SdkConfig.config().getData().put("wx", wx);
        }
    }

    @Test
    public void isLoginChecksAFreshLoginLocallyAndRefreshesAnOldOne() throws Exception {
        TestGame game = TestGame.start();
        game.login();
        AndroidSdk.isLogin();
        assertEquals("login state true", game.await("login state"));

        JSONObject info = AndroidSdk.me();
        String issued = info.getString("refreshToken");
        // 2 * 3600 * 1000 = 7,200,000 ms puts the saved login exactly two hours back, so isLogin
        // has to ask the server for a refresh.
        info.put("time", System.currentTimeMillis() - 2 * 3600 * 1000L);
        AndroidSdk.setString("sdkUserInfo", info.toString());
        game.events.clear();
        AndroidSdk.isLogin();
        assertEquals("login state true", game.await("login state"));
        // A successful refresh stores a new refresh token in the saved user.
        assertNotEquals(issued, AndroidSdk.me().getString("refreshToken"));

        // The server takes each refresh token once.
        AndroidSdk.setString("sdkUserInfo", info.put("refreshToken", issued).toString());
        game.events.clear();
        AndroidSdk.isLogin();
        // The first token was spent by the refresh above, so reusing it fails the check.
        assertEquals("login state false", game.await("login state"));

        // A login under two hours old is checked without the server: every field must be there.
        info.put("time", System.currentTimeMillis() - 2 * 3600 * 1000L + 60000).put("loginCode", "");
        // 7,200,000 − 60,000 = 7,140,000 ms old is inside the local window, and the emptied
        // loginCode makes the local check fail.
        AndroidSdk.setString("sdkUserInfo", info.toString());
        game.events.clear();
        AndroidSdk.isLogin();
        // The whole event list holds only this one entry, so no other event was raised along the
        // way.
        assertEquals("[login state false]", game.events.toString());

        // Logging out removes both the saved user and the UUID taken from it.
        AndroidSdk.logout();
        assertNull(AndroidSdk.me());
        assertNull(AndroidSdk.getUUID());
    }
}
