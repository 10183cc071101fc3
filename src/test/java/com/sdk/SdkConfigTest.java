/*
 * Checks SdkConfig's getters, extra data, API address lookup and how sync applies a grid sent by
 * the server. readConfig reads the config through makeValid only when getConf("data") is still
 * null. It then waits until payment entry "3" exists and the cached file contains "gold980", so no
 * late remote grid overwrites a test's changes. Tests build grids from the bundled default.json
 * and pass them to sync. They then inspect payment, the ad maps and the file cached in the app's
 * files directory. restart clears the first-read marker through TestGame, so makeValid reads again
 * as a new process would.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.android.client.AndroidSdk;
import com.android.common.SdkEnv;
import com.norvomex.stub.StandInServer;
import com.norvomex.testing.TestGame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {
    private Activity activity;
    private SdkConfig config;

    /**
     * The SDK's environment for this test's activity; the first test of the process also reads the
     * config and waits until the remote grid has been applied and cached, so no grid arrives later.
     */
    @Before
    public void readConfig() {
        // The server is started before makeValid, which requests the remote grid.
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEnv.init(activity);
        config = SdkConfig.config();
        // A null "data" object means the config has not been read in this process yet; later tests
        // reuse the result.
        if (config.getConf("data") == null) {
            config.makeValid(activity);
            // Both conditions are needed: the entry shows the grid was applied in memory, the text
            // shows it was written to the cache file.
            TestGame.idleUntil("the remote grid", () -> config.getPaymentEntry("3") != null
                    && cachedConfig().contains("gold980"));
        }
    }

    /**
     * The text of the config file in the app's files, or "" when there is none.
     */
    private String cachedConfig() {
        // The first file in the files directory is taken as the config; a missing directory gives
        // null and an empty one has no index 0, and either error ends in "".
        File[] files = activity.getFilesDir().listFiles();
        try {
            return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        } catch (Exception none) {
            return "";
        }
    }

    /**
     * Reads the config again as a new process would: SdkConfig marks the first read with its file
     * name.
     */
    private void restart() throws Exception {
        TestGame.newProcess();
        // After newProcess clears the marker, makeValid reads the cached file again as it would on
        // a fresh start.
        config.makeValid(activity);
    }

    /**
     * The bundled config, as a grid the server could send.
     */
    private JSONObject grid() throws Exception {
        // The whole asset is read, so the grid matches the bundled config, including its version.
        byte[] bytes = activity.getAssets().open("default.json").readAllBytes();
        return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }

    private static JSONObject fee(String title) throws JSONException {
        return new JSONObject().put("title", title);
    }

    @Test
    public void gettersReadTheDataObjectWithDefaults() throws Exception {
        // The string getters read inside the "data" object: "pangleId" is found there, a missing
        // key gives null or the given default.
        assertEquals("5301094", config.getString("pangleId"));
        assertNull(config.getString("missing"));
        assertEquals("5301094", config.getString("pangleId", "other"));
        assertEquals("other", config.getString("missing", "other"));
        assertFalse(config.getBoolean("debug", true));
        assertTrue(config.getBoolean("missing", true));
        // getFloat parses a string value, so "5301094" becomes 5301094.0; missing "wx" returns the
        // default 0.5.
        assertEquals(5301094.0, config.getFloat("pangleId", 1f), 0);
        assertEquals(0.5, config.getFloat("wx", 0.5f), 0);
        assertEquals(1.0, config.getFloat("paymentFactor", 1f), 0);
        assertEquals("5301094", config.getConf("data").getString("pangleId"));
        assertNull(config.getConf("missing"));
        // getConf reads top-level keys such as "channel", while getConf("data") returns the object
        // the other getters read.
        assertEquals("hykb", config.getConf("channel", "other"));
        assertTrue(config.getConfigBoolean("missing", true));
    }

    @Test
    public void extraDataIsKeptInTheCachedConfig() throws Exception {
        // Extra data is stored under data.data in the cached file, which is what lets it survive
        // the restart below.
        config.setExtraData(new JSONObject().put("level", 7));
        assertEquals("{\"level\":7}", config.getDataExtra());
        assertTrue(cachedConfig(), new JSONObject(cachedConfig()).getJSONObject("data")
                .get("data").toString().contains("\"level\":7"));

        restart();
        // Read before waiting, because the re-fetched grid later replaces the extra data with its
        // own (which contains "winter").
        String afterRestart = config.getDataExtra();
        // The restart fetched the remote grid again: let it land before the next test.
        TestGame.idleUntil("the remote grid", () -> config.getDataExtra().contains("winter")
                && cachedConfig().contains("gold980"));
        assertEquals("{\"level\":7}", afterRestart);
    }

    @Test
    public void apiIsLookedUpInMemoryThenThePreferenceThenTheAsset() throws Exception {
        // With apiList cleared, the first lookup loads the preference into memory; the second call
        // ignores the changed preference because memory is checked first.
        config.apiList = null;
        AndroidSdk.setString("cached_api_list", "{\"user_login\":\"https://pref.example/login\"}");
        assertEquals("https://pref.example/login", config.getApi("user_login"));
        AndroidSdk.setString("cached_api_list", "{\"user_login\":\"https://other.example/login\"}");
        assertEquals("https://pref.example/login", config.getApi("user_login"));

        config.apiList = null;
        // Unparseable preference text makes the lookup fall back to the bundled list.
        AndroidSdk.setString("cached_api_list", "not json");
        assertEquals("https://api.example/user/login", config.getApi("user_login"));
        try {
            // A name in none of the three sources ends in a JSONException from the list.
            config.getApi("no_such_api");
            fail("unknown api");
        } catch (JSONException expected) {
            // the list has no such key
        }
    }

    @Test
    public void apiListComesFromTheReleaseServerWhenNotDebugging() throws Exception {
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        // Records each request's method and URL before passing it on, to show which server
        // loadApiList calls.
        TestGame.useHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            calls.add(chain.request().method() + " " + chain.request().url());
            return chain.proceed(chain.request());
        }).build());
        config.apiList = null;

        config.loadApiList();
        // loadApiList answers asynchronously, so the main looper is idled until apiList is set.
        TestGame.idleUntil("the api list", () -> config.apiList != null);
        // Exactly one POST is made, to the release address, because "debug" is false in this
        // config.
        assertEquals("[POST https://api.example/api/list]", calls.toString());
        assertEquals("https://api.example/user/login", config.apiList.getString("user_login"));
        // The loaded list is also written to the "cached_api_list" preference that getApi falls
        // back to.
        assertEquals(config.apiList.toString(), AndroidSdk.getString("cached_api_list", null));
    }

    @Test
    public void aGridIsAppliedAndCachedOnlyWithTheSameVersionAndNoError() throws Exception {
        JSONObject same = grid();
        // Same version and no "err": payment "5" is applied and the grid is cached exactly as
        // received.
        same.getJSONObject("data").put("payment", new JSONObject().put("5", fee("five")));
        config.sync(activity, same.toString());
        assertEquals("five", config.getPaymentEntry("5").title);
        assertEquals(same.toString(), cachedConfig());

        // The cached version is 4; a grid with v_api 5 is ignored, and so is one carrying "err",
        // so the version and the cache stay unchanged.
        JSONObject newer = grid().put("v_api", 5);
        newer.getJSONObject("data").put("payment", new JSONObject().put("6", fee("six")));
        config.sync(activity, newer.toString());
        JSONObject failed = grid().put("err", "no grid");
        failed.getJSONObject("data").put("payment", new JSONObject().put("7", fee("seven")));
        config.sync(activity, failed.toString());

        assertNull(config.getPaymentEntry("6"));
        assertNull(config.getPaymentEntry("7"));
        assertEquals("five", config.getPaymentEntry("5").title);
        assertEquals(4, config.v_api);
        assertEquals(same.toString(), cachedConfig());
    }

    private static JSONObject position(Boolean enable, String... placeIds) throws JSONException {
        // putOpt leaves "enable" out when it is null, so the position has no enable key at all.
        JSONObject position = new JSONObject().putOpt("enable", enable);
        JSONArray ids = new JSONArray();
        for (String placeId : placeIds) {
            ids.put(new JSONObject().put("placeId", placeId));
        }
        return position.put("ids", ids);
    }

    private List<String> placeIds(SdkConfig.AdEntity entity) {
        List<String> ids = new ArrayList<>();
        for (SdkConfig.AdEntity.PlacementEntity placement : entity.ads) {
            ids.add(placement.placeId);
        }
        return ids;
    }

    @Test
    public void onlyEnabledPositionsWithPlacementsAreStoredAndAMissingSectionIsKept()
            throws Exception {
        JSONObject grid = grid();
        // Native placements are listed with priority 2 first, to show they come out ordered by
        // priority, lowest first.
        grid.getJSONObject("data").getJSONObject("ads")
                .put("native", new JSONObject().put("ranked", new JSONObject().put("ids",
                        new JSONArray().put(new JSONObject().put("placeId", "n2").put("priority", 2))
                                .put(new JSONObject().put("placeId", "n1").put("priority", 1)))))
                .put("banner", new JSONObject()
                        .put("bare", new JSONObject())
                        .put("top", position(null, "b1", "b2"))
                        .put("off", position(false, "b3"))
                        .put("empty", position(true)))
                .remove("video");
        config.sync(activity, grid.toString());

        assertEquals(Collections.singleton("top"), config.banners.keySet());
        assertEquals("[b1, b2]", placeIds(config.banners.get("top")).toString());
        assertEquals("[video_2001]", placeIds(config.videos.get("default")).toString());
        assertEquals("[full_1001]", placeIds(config.fulls.get("default")).toString());
        assertEquals("[n1, n2]", placeIds(config.natives.get("ranked")).toString());
    }

    @Test
    public void paymentsAreKeyedByObjectKeyOrArrayIndexWithDefaults() throws Exception {
        JSONObject grid = grid();
        grid.getJSONObject("data").put("payment", new JSONObject()
                .put("11", fee("gold").put("currency", "CNY").put("amount", 3))
                .put("12", "not a bill"));
        config.sync(activity, grid.toString());
        assertEquals(Collections.singleton("11"), config.payment.fees.keySet());
        SdkConfig.PaymentEntity.FeeEntity gold = config.getPaymentEntry("11");
        assertEquals("CNY", gold.currency);
        assertEquals(3, gold.amount);

        // For an array the fee key is the index: "0" holds the first fee, the string at index 1 is
        // skipped, and the empty object at index 2 gets the defaults checked below.
        grid.getJSONObject("data").put("payment", new JSONArray()
                .put(fee("first")).put("not a bill").put(new JSONObject()));
        config.sync(activity, grid.toString());
        assertEquals("first", config.getPaymentEntry("0").title);
        assertNull(config.getPaymentEntry("1"));
        SdkConfig.PaymentEntity.FeeEntity bare = config.getPaymentEntry("2");
        assertEquals("USD", bare.currency);
        assertEquals(1, bare.amount);
        assertEquals("", bare.title);
        assertTrue(Double.isNaN(bare.rmb));
    }
}
