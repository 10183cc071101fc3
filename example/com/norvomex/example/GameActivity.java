/*
 * Creates the SDK from the example game's activity and writes each event it reports to a text view
 * and to standard output. onCreate builds the view first, then hands AndroidSdk.onCreate a Builder
 * with three listeners. Each listener only formats its arguments into a line for show. show prints
 * the line at once and appends it to the screen on the main thread.
 */
package com.norvomex.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.android.client.PaymentResultListener;
import com.android.client.WXLoginListener;
import com.talletra.rangers.DeviceUtils;

import org.json.JSONObject;

/**
 * The example game's activity. SplashActivity starts it once the privacy protocol is accepted
 * (the manifest's com.norvomex.startup meta-data names it); it creates the SDK and shows what the
 * SDK's listeners receive.
 */
public class GameActivity extends Activity {
    /**
     * Set before the SDK is created, because every show call, including those from listeners,
     * appends to it.
     */
    private TextView screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = new TextView(this);
        setContentView(screen);
        show("game started");

        // The Builder's listeners are the game's only channel here for login, device-id and
        // payment results; listeners not set on the Builder stay null.
        AndroidSdk.onCreate(this, new AndroidSdk.Builder()
                .setWxLoginListener(new WXLoginListener() {
                    @Override
                    public void onPreLogState(boolean weChatInstalled) {
                        show("login state: " + weChatInstalled);
                    }

                    @Override
                    public void onLogFailed(String code) {
                        show("login failed: " + code);
                    }

                    @Override
                    public void onLogSuccess() {
                        // Reads the logged-in user's JSON from the SDK at the moment the login
                        // succeeds.
                        show("login success: " + AndroidSdk.me());
                    }

                    @Override
                    public void onWXUninstall() {
                        show("WeChat is not installed");
                    }
                })
                .setDeviceIdListener(new DeviceUtils.IDeviceIdListener() {
                    @Override
                    public void onLoaded(JSONObject ids) {
                        show("device ids: " + ids);
                    }
                })
                .setPaymentResultListener(new PaymentResultListener() {
                    @Override
                    public void onPaymentSuccess(int billId, String orderId) {
                        show("paid bill " + billId + ", order " + orderId);
                    }

                    @Override
                    public void onPaymentSuccessWithPayload(int billId, String orderId, String payload) {
                        show("paid bill " + billId + ", order " + orderId + ", payload " + payload);
                    }

                    @Override
                    public void onPaymentFail(int billId) {
                        show("payment failed for bill " + billId);
                    }

                    @Override
                    public void onWXLoginError() {
                        show("payment needs a WeChat login");
                    }
                }));
        // The payment table is read only after onCreate has created the facade. When the table has
        // no entries, JSONObject.names() returns null and the line reads "bills: null".
        show("SDK created, bills: " + AndroidSdk.getPaymentDatas().names());
    }

    /**
     * Listeners may answer on a network thread, so the screen is updated on the main thread.
     */
    private void show(final String line) {
        // Printed on the calling thread, so the console shows each line before the main thread
        // gets to append it.
        System.out.println("[game] " + line);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                screen.append(line + "\n");
            }
        });
    }

    /**
     * Launch reads this after idling the main looper, so the appends posted by show have run by
     * then.
     */
    public CharSequence getScreenText() {
        return screen.getText();
    }
}
