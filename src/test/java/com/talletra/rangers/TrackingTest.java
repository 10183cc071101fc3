/*
 * Robolectric tests of the tracking wrappers. DeviceUtils.loadDeviceIds reports the device ids as
 * JSON, with the Android id and OAID hashed. Rangers passes init calls and events on to AppLog,
 * and TrackingIO passes them on to Tracking. Results are read back from the stubs' recorded event
 * lists and from Robolectric's ShadowLog. Those are cut to entries after an index taken before the
 * calls, or to the newest entries, so earlier output does not count. The expected app values come
 * from the test game's configuration.
 */
package com.talletra.rangers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.norvomex.testing.TestGame;
import com.reyun.tracking.sdk.Tracking;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * The Android id the test device is expected to report; the test hashes it itself to get the
     * expected values.
     */
    private static final String ANDROID_ID = "5f1d2c3b4a596877";

    private static List<JSONObject> loadDeviceIds(TestGame game) {
        List<JSONObject> heard = new ArrayList<>();
        // The list is read as soon as loadDeviceIds returns, so at least one callback must already
        // have happened by then.
        DeviceUtils.loadDeviceIds(game.activity.getApplication(), ids -> heard.add(ids));
        return heard;
    }

    @Test
    public void deviceIdsAreHashedAndCarryTheAppsValues() throws Exception {
        TestGame game = TestGame.start();
        List<JSONObject> heard = loadDeviceIds(game);
        assertFalse(heard.isEmpty());
        JSONObject ids = heard.get(0);
        byte[] id = ANDROID_ID.getBytes(StandardCharsets.UTF_8);
        // %032x pads the unsigned digest to 32 hex digits, keeping the leading zeros that
        // BigInteger would drop.
        String md5 = String.format("%032x",
                new BigInteger(1, MessageDigest.getInstance("MD5").digest(id)));
        assertEquals(md5, ids.getString("androidId"));
        // The OAID is expected to be the name-based UUID of the Android id's bytes, hashed with
        // MD5 in the same way.
        byte[] oaid = UUID.nameUUIDFromBytes(id).toString().getBytes(StandardCharsets.UTF_8);
        assertEquals(String.format("%032x",
                new BigInteger(1, MessageDigest.getInstance("MD5").digest(oaid))), ids.getString("oaid"));
        assertEquals("1094", ids.getString("appid"));
        assertEquals("hykb", ids.getString("channel"));
        assertEquals("com.norvomex.merge.cn.hykb", ids.getString("package"));
        assertEquals("1.1.94", ids.getString("version"));
        // No "iemi" key may appear.
        assertFalse(ids.has("iemi"));

        // Without an ANDROID_ID there is no OAID either; the listener still hears.
        Settings.Secure.putString(
                game.activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        heard = loadDeviceIds(game);
        assertFalse(heard.isEmpty());
        assertFalse(heard.get(0).has("androidId"));
        assertFalse(heard.get(0).has("oaid"));
    }

    /**
     * AppLog's log lines from index from on, without the event counts.
     */
    private static List<String> appLogLines(int from) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            // Strips the ": N events" tail so lines compare without counts. For example, "flush in
            // local test: 3 events" becomes "flush in local test".
            lines.add(item.msg.replaceAll(": \\d+ events.*", ""));
        }
        // Lines before from belong to earlier calls and are dropped.
        return lines.subList(from, lines.size());
    }

    @Test
    public void rangersStartsOnlyWithAContextAndIds() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Rangers rangers = Rangers.getInstance();
        int from = ShadowLog.getLogsForTag("AppLog").size();
        // Each call is missing the context, app id or channel, and none of them may log anything.
        rangers.init(null, "1094", "hykb", false);
        rangers.init(app, null, "hykb", false);
        rangers.init(app, "1094", null, false);
        rangers.delayInit(null, "7", "test", true);
        assertEquals("[]", appLogLines(from).toString());

        // The last argument shows up inverted in the log: init with false logs
        // encryptAndCompress=true, and delayInit with true logs false.
        rangers.init(app, "1094", "hykb", false);
        rangers.delayInit(activity, "7", "test", true);
        rangers.fluash();
        assertEquals("[init appId=1094 channel=hykb encryptAndCompress=true, "
                + "init appId=7 channel=test encryptAndCompress=false, flush in local test]",
                appLogLines(from).toString());
    }

    @Test
    public void rangersEventsReachAppLog() throws Exception {
        Rangers rangers = Rangers.getInstance();
        int from = AppLog.getEvents().size();
        Bundle bundle = new Bundle();
        bundle.putInt("level", 2);
        // The casts pick between the JSONObject and Bundle overloads, which would be ambiguous for
        // a bare null. A null of either type is recorded as {}.
        rangers.onEvent("start", new JSONObject().put("level", 1));
        rangers.onEvent("resume", bundle);
        rangers.onEvent("quit", (JSONObject) null);
        rangers.onEvent("pause", (Bundle) null);
        rangers.onUserRegister("wechat", true);
        // An amount of 9.01 is recorded as 10, so the purchase amount is rounded up to a whole
        // number.
        rangers.onUserPurchase("gold", "60金币", "1", 1, "alipay", "CNY", true, 9.01);
        assertEquals("[start {\"level\":1}, resume {\"level\":2}, quit {}, pause {}, "
                + "register {\"method\":\"wechat\",\"success\":true}, "
                + "purchase {\"type\":\"gold\",\"name\":\"60金币\",\"id\":\"1\",\"num\":1,"
                + "\"channel\":\"alipay\",\"currency\":\"CNY\",\"success\":true,\"amount\":10}]",
                AppLog.getEvents().subList(from, AppLog.getEvents().size()).toString());
    }

    @Test
    public void trackingIoReachesReyunWithItsKeyAndChannel() {
        Application app = RuntimeEnvironment.getApplication();
        // preInit and then init with the same key. Across both, exactly one INFO line starting
        // with "init " is expected.
        TrackingIO.preInit(app, "key-1");
        TrackingIO.init(app, "key-1", "hykb", false);
        assertFalse(TrackingIO.getDeviceId().isEmpty());
        // The null second argument is left out, and the login event carries only accountId.
        TrackingIO.onUserLogin("u1", null);
        TrackingIO.onAdClick("csj", "full_1001");
        TrackingIO.onEvent("tutorial", "done");
        List<String> events = Tracking.getEvents();
        // Only the last three events are compared, so anything recorded by init or earlier calls
        // is ignored.
        assertEquals("[login {\"accountId\":\"u1\"}, "
                + "ad_click {\"name\":\"csj\",\"details\":\"full_1001\"}, "
                + "tutorial {\"label\":\"done\"}]",
                events.subList(events.size() - 3, events.size()).toString());
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracking")) {
            if (item.type == Log.INFO && item.msg.startsWith("init ")) {
                // The device id differs between runs, so it is cut out before comparing.
                logged.add(item.msg.replaceAll(" deviceId=\\S+", ""));
            }
        }
        assertEquals(
                Collections.singletonList("init appKey=key-1 channelId=hykb debug=false"), logged);
        // A second init with debug true must make the newest Tracking log line end in debug=true.
        TrackingIO.init(app, "key-1", "hykb", true);
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Tracking");
        assertTrue(items.get(items.size() - 1).msg.endsWith(" debug=true"));
    }
}
