/*
 * Robolectric tests of two payment pieces. The first is PayTarget's string form, which
 * getPayTarget must parse back into the same fields. The second is PrePayDialog, whose two check
 * boxes act as one choice and whose pay button hands the bill id to the matching listener method.
 * Orders are built with fixed values so a round trip can be compared field by field. Dialogs are
 * built over a fresh activity with a fee parsed from JSON for bill 1. Each click idles the main
 * looper so handlers and dismissal have finished before the checks.
 */
package com.talletra.rangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.norvomex.sdk.common.R;
import com.sdk.SdkConfig;
import com.talletra.rangers.wxapi.PayTarget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {
    private static PayTarget order(String payload, double price) {
        // Every field is set, including a non-ASCII title, so the round trip exercises each one
        // the string form carries.
        PayTarget target = new PayTarget();
        target.orderId = "1094wxAbCdEfGhIjK1765900000000";
        target.payload = payload;
        target.billId = "2";
        target.price = price;
        target.title = "300金币";
        target.method = "wechat";
        target.feeValue = 3000;
        target.currency = "USD";
        return target;
    }

    private static PayTarget roundTrip(PayTarget target) {
        PayTarget back = new PayTarget();
        // Parses into a fresh target, so any field the string loses comes back at its default and
        // fails the comparison.
        back.getPayTarget(target.toString());
        return back;
    }

    private static void assertSameOrder(PayTarget expected, PayTarget actual) {
        assertEquals(expected.orderId, actual.orderId);
        // A null payload is expected back as an empty string. The other fields must match exactly,
        // and price has zero tolerance.
        assertEquals(expected.payload == null ? "" : expected.payload, actual.payload);
        assertEquals(expected.billId, actual.billId);
        assertEquals(expected.price, actual.price, 0.0);
        assertEquals(expected.title, actual.title);
        assertEquals(expected.method, actual.method);
        assertEquals(expected.feeValue, actual.feeValue);
        assertEquals(expected.currency, actual.currency);
    }

    @Test
    public void payTargetSurvivesTheTripThroughThePaymentApp() {
        assertSameOrder(order("gift-7", 6.48), roundTrip(order("gift-7", 6.48)));
        // An empty or missing payload keeps the later fields in their places.
        assertSameOrder(order("", 30.0), roundTrip(order("", 30.0)));
        // With a null payload the parsed fields after it must still line up.
        assertSameOrder(order(null, 30.0), roundTrip(order(null, 30.0)));
    }

    /**
     * A shown pre-pay dialog for bill 1 whose choices are recorded.
     */
    private static PrePayDialog dialog(final List<String> chosen) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The fee JSON supplies the title, price text and fee value the dialog shows, and bill id
        // 1 is what the listener must receive.
        SdkConfig.PaymentEntity.FeeEntity fee = new SdkConfig.PaymentEntity.FeeEntity(
                new JSONObject("{\"title\":\"60金币\",\"price\":\"¥6.00\",\"feeValue\":600}"));
        PrePayDialog dialog = new PrePayDialog(activity).setup(fee, 1).setListener(new PrePayDialog.IPrePayListener() {
            @Override
            public void onAliPay(int billId) {
                chosen.add("ali " + billId);
            }

            @Override
            public void onWxPay(int billId) {
                chosen.add("wx " + billId);
            }
        });
        dialog.show();
        return dialog;
    }

    private static void click(PrePayDialog dialog, int id) {
        // performClick runs the view's click listener, and idling then runs whatever the handler
        // posted, such as the dismissal.
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertChecked(PrePayDialog dialog, boolean alipay, boolean wxpay) {
        assertEquals(alipay, ((CheckBox) dialog.findViewById(R.id.alipay)).isChecked());
        assertEquals(wxpay, ((CheckBox) dialog.findViewById(R.id.wxpay)).isChecked());
    }

    @Test
    public void prePayDialogPaysWithTheOneCheckedMethod() throws Exception {
        List<String> chosen = new ArrayList<>();
        PrePayDialog dialog = dialog(chosen);
        // Alipay starts checked, so paying without touching the boxes calls onAliPay.
        assertChecked(dialog, true, false);
        click(dialog, R.id.btnPay);
        assertEquals("[ali 1]", chosen.toString());
        // Paying dismisses the dialog.
        assertFalse(dialog.isShowing());

        // Each round builds a new dialog, but chosen is shared, so entries accumulate across
        // rounds.
        dialog = dialog(chosen);
        click(dialog, R.id.wxpay);
        assertChecked(dialog, false, true);
        // Tapping the checked box again leaves it checked, as a radio button does.
        click(dialog, R.id.wxpay);
        assertChecked(dialog, false, true);
        click(dialog, R.id.btnPay);
        assertEquals("[ali 1, wx 1]", chosen.toString());

        dialog = dialog(chosen);
        click(dialog, R.id.wxpay);
        // Picking Alipay after WeChat unchecks WeChat again, so paying goes to onAliPay.
        click(dialog, R.id.alipay);
        assertChecked(dialog, true, false);
        click(dialog, R.id.btnPay);
        assertEquals("[ali 1, wx 1, ali 1]", chosen.toString());
    }

    @Test
    public void prePayDialogCancelChoosesNothing() throws Exception {
        List<String> chosen = new ArrayList<>();
        PrePayDialog dialog = dialog(chosen);
        assertTrue(dialog.isShowing());
        click(dialog, R.id.wxpay);
        // Cancel dismisses without calling either listener method, even after WeChat was picked.
        click(dialog, R.id.btnCancel);
        assertFalse(dialog.isShowing());
        assertEquals("[]", chosen.toString());
    }
}
