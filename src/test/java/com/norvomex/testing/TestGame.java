package com.norvomex.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.android.client.AndroidSdk;
import com.android.client.PaymentResultListener;
import com.android.client.WXLoginListener;
import com.norvomex.net.OkHttpClientUtil;
import com.norvomex.stub.StandInServer;
import com.sdk.SdkConfig;
import com.talletra.rangers.DeviceUtils;
import com.talletra.rangers.wxapi.WXEntryActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Phaser;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's part in a test: an activity that creates the SDK with listeners recording what
 * they receive, the stand-in servers, and waiting on the main thread for asynchronous answers.
 */
public class TestGame {
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final StandInServer server = StandInServer.start();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    public TestGame() {
        // Orders an earlier test of the class left unpaid are settled, so payTheOrder pays this
        // test's own.
        server.payOpenOrders();
    }

    public static TestGame start() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1d2c3b4a596877");
        TestGame game = new TestGame();
        AndroidSdk.onCreate(game.activity, game.builder());
        return game;
    }

    public AndroidSdk.Builder builder() {
        return new AndroidSdk.Builder()
                .setWxLoginListener(new WXLoginListener() {
                    @Override
                    public void onPreLogState(boolean weChatInstalled) {
                        events.add("login state " + weChatInstalled);
                    }

                    @Override
                    public void onLogFailed(String code) {
                        events.add("login failed " + code);
                    }

                    @Override
                    public void onLogSuccess() {
                        events.add("login success");
                    }

                    @Override
                    public void onWXUninstall() {
                        events.add("wechat missing");
                    }
                })
                .setDeviceIdListener(new DeviceUtils.IDeviceIdListener() {
                    @Override
                    public void onLoaded(JSONObject ids) {
                        events.add("device ids " + ids);
                    }
                })
                .setPaymentResultListener(new PaymentResultListener() {
                    @Override
                    public void onPaymentSuccess(int billId, String orderId) {
                        events.add("paid " + billId + " " + orderId);
                    }

                    @Override
                    public void onPaymentSuccessWithPayload(int billId, String orderId, String payload) {
                        events.add("paid " + billId + " " + orderId + " " + payload);
                    }

                    @Override
                    public void onPaymentFail(int billId) {
                        events.add("pay failed " + billId);
                    }

                    @Override
                    public void onWXLoginError() {
                        events.add("pay needs login");
                    }
                });
    }

    /**
     * SdkConfig reads its config once per process, marked by its cache file name: clearing the
     * name makes the next AndroidSdk.onCreate read it as a new process would.
     */
    public static void newProcess() throws Exception {
        Field fileName = SdkConfig.class.getDeclaredField("fileName");
        fileName.setAccessible(true);
        fileName.set(SdkConfig.config(), null);
    }

    /**
     * Puts the client in the place of the SDK's shared OkHttp client; null lets the SDK make a
     * plain one again.
     */
    public static void useHttpClient(OkHttpClient client) throws Exception {
        Field shared = OkHttpClientUtil.class.getDeclaredField("okHttpClient");
        shared.setAccessible(true);
        shared.set(null, client);
    }

    /**
     * A client that holds each request to the path until a second one is sent, so that two
     * purchases are both under way before the server answers either.
     */
    public static OkHttpClient pairingClient(String path) {
        Phaser bothAsked = new Phaser(2);
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith(path)) {
                bothAsked.arriveAndAwaitAdvance();
            }
            return chain.proceed(chain.request());
        }).build();
    }

    /**
     * Whether the SDK logged the message, as it logs each failed payment with its payload.
     */
    public static boolean logged(String message) {
        return ShadowLog.getLogsForTag("NorvomexSdk").stream().anyMatch(log -> message.equals(log.msg));
    }

    /**
     * Waits for the first event starting with the prefix and returns it.
     */
    public String await(final String prefix) {
        final String[] found = new String[1];
        idleUntil("event " + prefix + " in " + events, new Condition() {
            @Override
            public boolean met() {
                synchronized (events) {
                    for (String event : events) {
                        if (event.startsWith(prefix)) {
                            found[0] = event;
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /**
     * The SDK saves the purchase count and revenue after telling the game: waits for the total.
     */
    public static void awaitRevenue(final float total) {
        idleUntil("total revenue " + total, new Condition() {
            @Override
            public boolean met() {
                return Math.abs(AndroidSdk.getFloat("total_paid_revenue", 0) - total) < 0.001f;
            }
        });
    }

    public interface Condition {
        boolean met();
    }

    /**
     * Runs the main looper, where the SDK's network threads hand their results, until the
     * condition holds; fails after ten seconds.
     */
    public static void idleUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep();
        }
    }

    /**
     * Waits, without running the main thread, until the server holds an order, and pays it: as the
     * player does in the payment app before the app hears back.
     */
    public void payTheOrder() {
        long end = System.currentTimeMillis() + 10000;
        while (server.payOpenOrders() == 0) {
            if (System.currentTimeMillis() > end) {
                fail("no order reached the server");
            }
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /**
     * The intent the SDK (or WeChat, answering it) last started.
     */
    public static Intent nextStartedActivity() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Logs in through WeChat as a player would: WeChat answers by starting WXEntryActivity.
     */
    public void login() {
        installWeChat();
        AndroidSdk.login();
        Robolectric.buildActivity(WXEntryActivity.class, nextStartedActivity()).setup();
        await("login success");
    }
}
