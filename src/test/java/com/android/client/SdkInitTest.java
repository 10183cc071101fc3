/*
 * Robolectric tests that start the game through TestGame and check what SDK start-up sets up. They
 * cover the payment grid, which begins as the bundled config and is then replaced by a remote grid
 * that is applied, cached to the app's files and read back on a later start. They also cover the
 * cached API list, the tracking, analytics and ad SDKs, and the device-id event the game receives.
 * Background work is awaited with TestGame.idleUntil and a condition. The two helpers read what
 * the SDK leaves behind: files in the app's files directory and the log Robolectric captures.
 */
package com.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.norvomex.testing.TestGame;
import com.reyun.tracking.sdk.Tracking;
import com.sdk.SdkConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    /**
     * Whether a file in the app's files holds a config with bill 3, which only the remote grid has.
     */
    private static boolean remoteGridCached(Activity activity) {
        // listFiles gives null when the directory cannot be listed; the ternary turns that into an
        // empty loop, so the method answers false instead of throwing.
        File[] files = activity.getFilesDir().listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                // Each file is read whole and parsed; a file that is not JSON or has no
                // data.payment object makes org.json throw, and the catch moves on to the next
                // file.
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                JSONObject config = new JSONObject(text);
                if (config.getJSONObject("data").getJSONObject("payment").has("3")) {
                    return true;
                }
            } catch (Exception notTheConfig) {
                // another file, or one still being written
            }
        }
        return false;
    }

    /**
     * True when ShadowLog captured an INFO message under the tag whose text begins with the
     * prefix, so callers can ignore whatever the SDK logs after it.
     */
    private static boolean logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream()
                .anyMatch(log -> log.type == Log.INFO && log.msg.startsWith(start));
    }

    /**
     * Starts as a new process and waits until the remote grid has been applied and cached.
     */
    private static TestGame startAndTakeTheRemoteGrid() throws Exception {
        TestGame.newProcess();
        TestGame game = TestGame.start();
        // These checks run before the wait, so channel hykb and bill 1's title must already hold
        // with whichever grid is in force right after start.
        assertEquals("hykb", SdkConfig.config().channel);
        assertEquals("60金币", AndroidSdk.getPaymentData(1).getString("title"));
        // Both conditions are needed because the grid can be applied in memory before its file is
        // fully written, which remoteGridCached then skips.
        TestGame.idleUntil("the remote grid applied and cached",
                () -> SdkConfig.config().getPaymentEntry("3") != null
                        && remoteGridCached(game.activity));
        return game;
    }

    @Test
    public void theRemoteGridReplacesTheBundledConfig() throws Exception {
        startAndTakeTheRemoteGrid();
        // The remote grid also carries the data extra, so this confirms the whole config was
        // swapped, not just the bills.
        assertEquals("{\"season\":\"winter\"}", SdkConfig.config().getDataExtra());
        assertTrue("bill 3 listed", AndroidSdk.getPaymentDatas().has("3"));
        assertEquals("980金币", AndroidSdk.getPaymentData(3).getString("title"));
    }

    @Test
    public void theNextStartReadsTheCachedRemoteGrid() throws Exception {
        TestGame game = startAndTakeTheRemoteGrid();
        // After caching, a new process runs onCreate on the same activity and builder; bill 3 is
        // asserted at once with no wait, so it must come from the cached file.
        TestGame.newProcess();
        AndroidSdk.onCreate(game.activity, game.builder());
        assertTrue(AndroidSdk.getPaymentDatas().has("3"));
    }

    @Test
    public void startFetchesTheApiList() throws Exception {
        TestGame.start();
        // Waits until the fetched list is stored under cached_api_list; the config's apiList must
        // then match it, compared through toString.
        TestGame.idleUntil("the api list cached",
                () -> AndroidSdk.getString("cached_api_list", null) != null);
        JSONObject cached = new JSONObject(AndroidSdk.getString("cached_api_list", null));
        assertEquals("https://api.example/user/login", cached.getString("user_login"));
        assertEquals(cached.toString(), SdkConfig.config().apiList.toString());
    }

    @Test
    public void startInitialisesTrackingAndAdsAndReportsTheDeviceIds() throws Exception {
        TestGame game = TestGame.start();
        assertTrue(logged("Tracking", "preInit appKey=8faa9faa4bd6fc06"));
        // The trailing space makes the key match whole: a longer key that only begins with these
        // characters would fail.
        assertTrue(logged("Tracking", "init appKey=8faa9faa4bd6fc06 "));
        assertFalse(Tracking.getDeviceId().isEmpty());
        assertTrue(logged("AppLog", "init appId=1094 channel=hykb"));

        // await returns the event text; its JSON payload follows the "device ids " prefix, hence
        // the substring by that prefix's length.
        String event = game.await("device ids");
        JSONObject ids = new JSONObject(event.substring("device ids ".length()));
        // The android id is expected as 32 lowercase hex digits.
        assertTrue(ids.getString("androidId").matches("[0-9a-f]{32}"));
        assertFalse(ids.getString("oaid").isEmpty());
        assertEquals("1094", ids.getString("appid"));
        assertEquals("hykb", ids.getString("channel"));
        assertEquals("com.norvomex.merge.cn.hykb", ids.getString("package"));

        TestGame.idleUntil("the rewarded ad loaded", () -> AndroidSdk.hasRewardAd("video_2001"));
        assertTrue(TTAdSdk.isSdkReady());
        // Another id still reports no ad, so hasRewardAd answers per placement id.
        assertFalse(AndroidSdk.hasRewardAd("video_9999"));
    }

    @Test
    public void configAndPaymentDataComeFromTheConfig() throws Exception {
        TestGame.start();
        assertEquals("5301094", AndroidSdk.getConfig().getString("pangleId"));
        JSONObject bills = AndroidSdk.getPaymentDatas();
        assertTrue(bills.has("1") && bills.has("2"));
        assertEquals("60金币", AndroidSdk.getPaymentData(1).getString("title"));
        // A bill number the config does not list gives null rather than an exception.
        assertNull(AndroidSdk.getPaymentData(99));
    }

    @Test
    public void analyticsReachAppLog() {
        TestGame.start();
        // AppLog's event list keeps events from earlier in the run, so only the ones added after
        // this size are compared.
        int before = AppLog.getEvents().size();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("level", 3);
        AndroidSdk.trackToClickHouse("level_start");
        AndroidSdk.trackToClickHouse("level_end", data);
        AndroidSdk.trackToClickHouse("level_up", null);
        AndroidSdk.trackPaid(6.0);
        AndroidSdk.trackAdRevenue(2.5f);
        // Events are kept in call order as name plus JSON data: a null map or no map both show {},
        // 6.0 is written as 6 and 2.5f as 2.5.
        assertEquals("[level_start {}, level_end {\"level\":3}, level_up {}, paid {\"value\":6}, "
                + "ad_revenue {\"value\":2.5}]",
                AppLog.getEvents().subList(before, AppLog.getEvents().size()).toString());
    }
}
