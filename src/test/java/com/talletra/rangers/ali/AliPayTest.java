/*
 * Robolectric tests of the Alipay purchase flow through AndroidSdk.pay. The pre-pay dialog opens,
 * its pay button is pressed with the default Alipay choice, and the outcome appears as game events
 * such as "paid ..." or "pay failed ...". PayTask's test switch decides whether Alipay reports the
 * payment as made, and game.payTheOrder makes the server hold it. A paid result needs both. The
 * tests cover success with and without a payload, cancellation, server refusal, two overlapping
 * orders, and the login and bill checks.
 */
package com.talletra.rangers.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.client.AndroidSdk;
import com.norvomex.sdk.common.R;
import com.norvomex.testing.TestGame;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AliPayTest {
    @After
    public void unpaid() {
        // Resets the static paid switch after each test so a paid setting cannot carry into the
        // next one.
        PayTask.setPaidForTest(false);
    }

    /**
     * Opens the pre-pay dialog for the bill and pays with the default choice, Alipay.
     */
    private static Dialog payWithAlipay(int billId, String payload) {
        // A null payload uses the one-argument pay; otherwise the payload travels with the order.
        if (payload == null) {
            AndroidSdk.pay(billId);
        } else {
            AndroidSdk.pay(billId, payload);
        }
        // Takes the newest dialog shown, which relies on pay having shown its dialog before
        // returning.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnPay).performClick();
        return dialog;
    }

    @Test
    public void paidOrderIsConfirmedByTheServerAndReported() {
        TestGame game = TestGame.start();
        game.login();
        PayTask.setPaidForTest(true);

        Dialog dialog = payWithAlipay(2, null);
        // Bill 2 is priced at ¥30.00, which matches the revenue of 30 awaited below.
        assertEquals("¥30.00", ((TextView) dialog.findViewById(R.id.price)).getText().toString());
        game.payTheOrder();
        String paid = game.await("paid");
        // The order id is 1094, then "ali", then 11 word characters and a 13-digit number.
        assertTrue(paid, paid.matches("paid 2 1094ali\\w{11}\\d{13}"));
        TestGame.awaitRevenue(30f);
        assertEquals(1, AndroidSdk.getInteger("pay_success_times", 0));

        game.events.clear();
        payWithAlipay(1, "gift-7");
        game.payTheOrder();
        assertTrue(game.await("paid").matches("paid 1 1094ali\\w+ gift-7"));
        // Revenue adds up: 30 plus bill 1's 6 gives 36, and the success counter reaches 2.
        TestGame.awaitRevenue(36f);
        assertEquals(2, AndroidSdk.getInteger("pay_success_times", 0));
    }

    @Test
    public void cancelledPaymentFails() {
        TestGame game = TestGame.start();
        game.login();
        payWithAlipay(1, null);
        assertEquals("pay failed 1", game.await("pay failed"));
    }

    @Test
    public void ordersTheServerDoesNotConfirmOrRefusesFail() throws Exception {
        TestGame game = TestGame.start();
        game.login();
        // Alipay says paid, but the server holds no payment for the order.
        PayTask.setPaidForTest(true);
        payWithAlipay(1, "gift-7");
        assertEquals("pay failed 1", game.await("pay"));
        assertTrue(TestGame.logged("pay fail:1 reason:校验失败 payload:gift-7"));

        // The server refuses an order with a login code it no longer takes.
        game.events.clear();
        // Stores user info with an outdated loginCode, so the server refuses the new order.
        AndroidSdk.setString("sdkUserInfo", AndroidSdk.me().put("loginCode", "old").toString());
        payWithAlipay(1, null);
        assertEquals("pay failed 1", game.await("pay"));
    }

    @Test
    public void purchasesStartedTogetherKeepTheirOwnOrders() throws Exception {
        TestGame game = TestGame.start();
        game.login();
        game.events.clear();
        // The server answers neither order before both are asked for.
        TestGame.useHttpClient(TestGame.pairingClient("/payAliOrderLocal"));
        try {
            payWithAlipay(1, "first");
            payWithAlipay(2, "second");
            TestGame.idleUntil("both results", () -> game.events.size() >= 2);
        } finally {
            TestGame.useHttpClient(null);
        }
        // Neither order was marked paid, so both must fail, each under its own bill id.
        assertTrue(game.events.toString(), game.events.containsAll(Arrays.asList("pay failed 1", "pay failed 2")));
    }

    @Test
    public void paymentNeedsLoginAndAKnownBill() {
        TestGame game = TestGame.start();
        // Without login the dialog still opens, but paying reports that a login is needed.
        payWithAlipay(1, null);
        assertEquals("pay needs login", game.await("pay"));

        Dialog shown = ShadowDialog.getLatestDialog();
        // An unknown bill id opens no new dialog and has no payment data.
        AndroidSdk.pay(99);
        assertEquals(shown, ShadowDialog.getLatestDialog());
        assertNull(AndroidSdk.getPaymentData(99));
    }
}
