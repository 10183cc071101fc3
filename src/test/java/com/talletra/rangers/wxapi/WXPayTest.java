package com.talletra.rangers.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.android.client.AndroidSdk;
import com.bytedance.applog.AppLog;
import com.norvomex.sdk.common.R;
import com.norvomex.testing.TestGame;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WXPayTest {
    @After
    public void unpaid() {
        WXAPIFactory.setPaidForTest(false);
    }

    /**
     * Opens the pre-pay dialog for the bill and pays with 微信支付.
     */
    private static void chooseWeChat(int billId, String payload) {
        if (payload == null) {
            AndroidSdk.pay(billId);
        } else {
            AndroidSdk.pay(billId, payload);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.wxpay).performClick();
        dialog.findViewById(R.id.btnPay).performClick();
    }

    /**
     * Pays with WeChat and returns WeChat's answer: the intent starting WXPayEntryActivity, sent
     * from the OkHttp thread that got the prepay order.
     */
    private static Intent payWithWeChat(int billId, String payload) {
        chooseWeChat(billId, payload);
        final Intent[] answer = new Intent[1];
        TestGame.idleUntil("WeChat's pay answer", () -> (answer[0] = TestGame.nextStartedActivity()) != null);
        // WeChat starts <package>.wxapi.WXPayEntryActivity, an alias of the SDK's activity.
        assertTrue(answer[0].getComponent().getClassName().endsWith(".wxapi.WXPayEntryActivity"));
        return answer[0];
    }

    private static ActivityController<WXPayEntryActivity> answer(Intent intent) {
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
    }

    @Test
    public void paidWeChatOrderIsConfirmedByTheServerAndReported() {
        TestGame game = TestGame.start();
        game.login();
        WXAPIFactory.setPaidForTest(true);

        Intent intent = payWithWeChat(2, null);
        game.payTheOrder();
        assertTrue(answer(intent).get().isFinishing());
        String paid = game.await("paid");
        assertTrue(paid, paid.matches("paid 2 1094wx\\w{11}\\d{13}"));
        TestGame.awaitRevenue(30f);
        assertEquals(1, AndroidSdk.getInteger("pay_success_times", 0));
        // Tracked at the bill's price in yuan, as Alipay's are.
        TestGame.idleUntil("paid tracked", () -> AppLog.getEvents().contains("paid {\"value\":30}"));

        // The payload travels to WeChat and back in extData.
        game.events.clear();
        intent = payWithWeChat(1, "gift-7");
        game.payTheOrder();
        answer(intent);
        assertTrue(game.await("paid").matches("paid 1 1094wx\\w+ gift-7"));
    }

    @Test
    public void cancelledWeChatPaymentFailsOnce() {
        TestGame game = TestGame.start();
        game.login();
        Intent intent = payWithWeChat(1, null);
        answer(intent);
        assertEquals("pay failed 1", game.await("pay failed"));

        // WeChat delivering the same answer again reports nothing more.
        answer(intent);
        TestGame.idleUntil("main looper", () -> true);
        assertEquals(1, game.events.stream().filter(e -> e.startsWith("pay")).count());
    }

    @Test
    public void purchasesStartedTogetherKeepTheirOwnOrders() throws Exception {
        TestGame game = TestGame.start();
        game.login();
        // The server answers neither prepay order before both are asked for.
        TestGame.useHttpClient(TestGame.pairingClient("/payWxOrderLocal"));
        try {
            chooseWeChat(1, "first");
            answer(payWithWeChat(2, "second"));
            final Intent[] other = new Intent[1];
            TestGame.idleUntil("WeChat's other answer", () -> (other[0] = TestGame.nextStartedActivity()) != null);
            answer(other[0]);
        } finally {
            TestGame.useHttpClient(null);
        }
        assertTrue(game.events.toString(), game.events.containsAll(Arrays.asList("pay failed 1", "pay failed 2")));
        // Each failure carries its purchase's payload.
        assertTrue(TestGame.logged("pay fail:1 reason:取消支付 payload:first"));
        assertTrue(TestGame.logged("pay fail:2 reason:取消支付 payload:second"));
    }

    @Test
    public void ordersTheServerDoesNotConfirmOrRefusesFail() throws Exception {
        TestGame game = TestGame.start();
        game.login();
        // WeChat says paid, but the server holds no payment for the order.
        WXAPIFactory.setPaidForTest(true);
        answer(payWithWeChat(1, "gift-7"));
        assertEquals("pay failed 1", game.await("pay"));
        assertTrue(TestGame.logged("pay fail:1 reason:校验失败 payload:gift-7"));

        // The server refuses an order with a login code it no longer takes.
        game.events.clear();
        AndroidSdk.setString("sdkUserInfo", AndroidSdk.me().put("loginCode", "old").toString());
        chooseWeChat(1, null);
        assertEquals("pay failed 1", game.await("pay"));
    }

    @Test
    public void paymentWithoutOrWithAStaleLoginAsksForLogin() throws Exception {
        TestGame game = TestGame.start();
        chooseWeChat(1, null);
        assertEquals("pay needs login", game.await("pay"));

        game.events.clear();
        game.login();
        AndroidSdk.setString("sdkUserInfo", AndroidSdk.me().put("loginCode", "").toString());
        chooseWeChat(1, null);
        assertEquals("pay needs login", game.await("pay"));
    }

    @Test
    public void queryReportsOrdersPaidWhileTheAppWasAway() throws Exception {
        TestGame game = TestGame.start();
        game.login();
        // The player pays in WeChat, but the app never hears WeChat's answer.
        Intent intent = payWithWeChat(2, null);
        game.payTheOrder();
        PayTarget order = new PayTarget();
        order.getPayTarget(intent.getStringExtra(PayResp.EXTRA_EXT_DATA));

        AndroidSdk.query(2);
        assertEquals("paid 2 " + order.orderId, game.await("paid"));

        // Without a login there is nothing to ask the server for.
        AndroidSdk.logout();
        game.events.clear();
        AndroidSdk.query(2);
        Thread.sleep(300);
        TestGame.idleUntil("main looper", () -> true);
        assertEquals("[]", game.events.toString());
    }
}
