/*
 * Holds the SDK's remote configuration as one shared instance. makeValid builds a cache file name
 * from the package name and version code, loads the last saved configuration or a bundled default,
 * then fetches a fresh copy from the URL in data.domain. sync accepts fetched JSON only when it
 * has no "err" key and its v_api matches the loaded one; it then replaces conf, reparses it and
 * saves it under the same file name. load spreads conf into the public fields: version numbers,
 * ids, the domain list, ad positions per type and payment fee points. Typed getters read conf or
 * its data object, while loadApiList and getApi keep a separate endpoint map saved through
 * AndroidSdk.setString.
 */
package com.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.client.AndroidSdk;
import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.Utils;
import com.norvomex.net.OkHttpClientUtil;
import com.norvomex.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkConfig {
    private static final String TAG = "SdkConfig";

    /**
     * The single shared instance returned by config(); all state below is per process, not per
     * caller.
     */
    private static final SdkConfig CONFIG = new SdkConfig();

    // 图片类型
    public static final int IMAGE_TYPE_COVER = 1;
    public static final int IMAGE_TYPE_BANNER = 2;
    public static final int IMAGE_TYPE_ICON = 3;


    /**
     * Set by load only when the data object carries its own "data" key, and by setExtraData;
     * getDataExtra returns "{}" while it is null.
     */
    private String data; // 用户额外数据, SDK自动保存到文件中的配置中, 下次可以直接获取出来
    /**
     * Null until makeValid runs, and it is the guard that makes makeValid do its work only once.
     * sync and setExtraData write the cache under this name, so makeValid must have run before
     * them.
     */
    private volatile String fileName; // 配置文件名

    public String splashAd; // 开屏广告配置

    // Banner广告配置
    public ConcurrentHashMap<String, AdEntity> banners = new ConcurrentHashMap<>();

    // 视频广告的配置
    public ConcurrentHashMap<String, AdEntity> videos = new ConcurrentHashMap<>();

    // 全屏广告配置
    public ConcurrentHashMap<String, AdEntity> fulls = new ConcurrentHashMap<>();

    // 原生广告配置
    public ConcurrentHashMap<String, AdEntity> natives = new ConcurrentHashMap<>();

    public PaymentEntity payment; // 计费配置

    // 版本号, 判断是否合法的版本号
    public int v_api;
    /**
     * loadBase fills v_api with a default of 4, and sync compares against it; before any load it
     * is 0, so only a grid whose v_api is also 0 would match.
     */
    public int v_pub;

    public int appId; // 游戏的app编号
    public String uid; // 用户的编号
    public String channel; // 渠道

    /**
     * Filled by loadDomain from the comma-separated top-level "domain" string, in reverse order
     * and with each part trimmed.
     */
    public ArrayList<String> domains = new ArrayList<>();

    /**
     * The whole parsed configuration; the typed getters read its "data" object, while getConf
     * reads top-level keys.
     */
    private JSONObject conf; // 完整配置

    public static SdkConfig config() {
        return CONFIG;
    }

    // 同步服务器上面的配置
    public void sync(Context context, String _grid) {
        // Any Throwable is caught here, so a string that fails to parse only logs and leaves the
        // previous conf in place.
        try {
            Logger.debug(TAG, "SdkConfig#sync " + _grid);
            if (_grid != null) {
                JSONObject object = new JSONObject(_grid);

                // A reply with an "err" key, or with a v_api different from the loaded one, is
                // ignored; for example, v_api 5 arriving while v_api is 4 changes nothing.
                if (!object.has("err") && object.optInt("v_api") == v_api) {
                    Logger.warning(TAG, "New grid applied saved to " + fileName
                            + object.toString());
                    conf = object;
                    load(context, object);

                    // The raw string is saved, not the reparsed object, so after a restart
                    // makeValid finds it under fileName and skips the bundled default.
                    if (!SdkCache.cache().cache(fileName, _grid.getBytes(),
                            false)) {
                        Logger.error(TAG, "SDKConfig saved failed");
                        AndroidSdk.debugToast("SDkConfig saved failed");
                    } else {
                        AndroidSdk.debugToast("SdkConfig updated");
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(TAG, "sync config exception", e);
            e.printStackTrace();
        }
    }

    /**
     * Reads conf directly, so makeValid or sync must have loaded a configuration before this is
     * called.
     */
    public JSONObject getData() {
        return conf.optJSONObject("data");
    }

    /**
     * Returns null when conf, its data object or the key is missing, unlike the two-argument
     * overload, which returns a caller default.
     */
    public String getString(String k) {
        JSONObject data = null;
        if (conf != null) {
            data = conf.optJSONObject("data");
            if (data != null && data.has(k)) {
                return data.optString(k);
            }
        }
        return null;
    }

    /**
     * Any exception, such as a missing conf or data object, is swallowed and yields defaultValue;
     * optBoolean also converts the strings "true" and "false".
     */
    public boolean getBoolean(String k, boolean defaultValue) {
        try {
            JSONObject data = conf.optJSONObject("data");
            if (data.has(k)) {
                return data.optBoolean(k, defaultValue);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Same fallback as getBoolean: defaultValue is used only when the data object or the key is
     * missing, not when the stored value is empty.
     */
    public String getString(String k, String defaultValue) {
        try {
            JSONObject data = conf.optJSONObject("data");
            if (data.has(k)) {
                return data.optString(k);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Takes a float default but returns a double. getDouble also parses numeric strings, so "1.5"
     * gives 1.5, while a non-numeric value throws inside the try and returns the widened default.
     */
    public double getFloat(String k, float defaultValue) {
        try {
            JSONObject data = conf.optJSONObject("data");
            if (data.has(k)) {
                return data.getDouble(k);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Runs once per process. It derives fileName, loads cached or bundled JSON, applies it through
     * load, then starts an asynchronous refresh whose reply goes through sync.
     */
    public void makeValid(final Context context) {
        if (fileName == null) {
            final String packageName = context.getPackageName();
            // versionCode stays 1 when the package lookup fails, so a file name can still be
            // built.
            int versionCode = 1;
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(
                        packageName, 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The cache name changes with the version code: package a.b at version 12 hashes
            // "config_a.b12". After an app update the saved grid is therefore not found, and
            // loading starts again from the bundled default.
            fileName = SdkEnv.md5("config_" + packageName + versionCode);

            Logger.warning(TAG, "config file: " + fileName);

            String json = null;
            // A grid saved by an earlier sync or setExtraData takes priority over the bundled
            // default.json.
            if (SdkCache.cache().has(fileName, false)) {
                Logger.warning(TAG, "external file found: ");
                json = SdkCache.cache().readText(fileName, false, false);
                Logger.warning(TAG, "json: " + json);
            } else { // 读取assets里面的配置
                // 1. 读取assets的配置
                try {
                    String defaultDatas = "default.json";
                    OutputStream output = new ByteArrayOutputStream();
                    int k;
                    byte[] bytes = new byte[1024];
                    InputStream fis = context.getAssets().open(defaultDatas);
                    // Copies default.json in 1024-byte chunks; read returns -1 at the end of the
                    // stream, which ends the loop.
                    while ((k = fis.read(bytes)) > 0) {
                        output.write(bytes, 0, k);
                    }
                    output.flush();
                    output.close();
                    fis.close();
                    // If the asset is missing, the exception leaves json null; the JSONObject
                    // constructor below then throws, which sends control to cacheAsset.
                    json = output.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            JSONObject data = null;
            try {
                conf = new JSONObject(json);
                AndroidSdk.debugToast("ReadConfig from cache");
                Logger.warning(TAG, "Config#read from cache success");
            } catch (Exception e) {
                Logger.error(TAG, "no assets found, try the assets " +
                        "directory", e);
                e.printStackTrace();
                try {
                    // Last fallback: cacheAsset reads a protected copy and also writes it to the
                    // cache file, so later starts take the cached path. If this fails too, conf
                    // becomes null.
                    conf = new JSONObject(cacheAsset());
                    Logger.warning(TAG, "Config#read from asset success");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    conf = null;
                }
            }
            // load runs even when conf is null; it checks for null and then leaves every field
            // unchanged.
            load(context, conf);

            try {
                if (conf == null) return;
                data = conf.optJSONObject("data");
                // The refresh URL comes from data.domain, not from the top-level "domain" that
                // loadDomain splits; an empty value skips the network request.
                String domain_url = data.optString("domain");
                if (domain_url == null || "".equals(domain_url)) return;
                // The request is asynchronous, so makeValid returns with the local configuration
                // already applied, and the remote one arrives later through sync.
                AndroidSdk.getOkHttpClient().newCall(new Request.Builder().url(domain_url).build()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        AndroidSdk.debugToast("下发服务器连接失败！");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Logger.debug(TAG, "Remote Grid loaded");
                        // A missing or non-2xx reply shows the same toast as a connection failure
                        // and leaves the configuration unchanged.
                        if (response == null || !response.isSuccessful()) {
                            AndroidSdk.debugToast("下发服务器连接失败！");
                            return;
                        }

                        try {
                            String _grid = response.body().string();
                            // The body is decrypted with the keystore-based reader unless it both
                            // starts with "{" and the URL contains "/api/data". For example, a
                            // "{...}" body from a URL without "/api/data" still goes through
                            // decryption.
                            if (!_grid.startsWith("{") || !domain_url.contains("/api/data")) {
                                String data = Utils.readSecureTextByKeystore(context, _grid);
                                // sync receives the decrypted text; if decryption throws, the
                                // catch below shows a toast and the configuration stays as loaded.
                                sync(context, data);
                            } else {
                                AndroidSdk.debugToast("收到未加密格式的配置数据！");
                                sync(context, _grid);
                            }
                        } catch (Throwable e) {
                            AndroidSdk.debugToast("无法解析下发的加密的文件, 请检查keystorehash是否正确！");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads a top-level object of conf, outside data; returns null before any configuration is
     * loaded.
     */
    public JSONObject getConf(String k) {
        if (conf != null) {
            return conf.optJSONObject(k);
        }
        return null;
    }

    /**
     * Top-level boolean lookup that returns defaultValue when conf is null or the key is absent.
     */
    public boolean getConfigBoolean(String k, boolean defaultValue) {
        if (conf != null) {
            return conf.optBoolean(k, defaultValue);
        }
        return defaultValue;
    }

    public String getConf(String k, String defaultValue) {
        if (conf != null) {
            return conf.optString(k, defaultValue);
        }
        return defaultValue;

    }

    /**
     * Reads fileName through readSecureText with the first flag set and writes the text back with
     * the flag cleared. makeValid checks that same cleared flag when it looks for a saved grid, so
     * the next start finds it there.
     */
    private String cacheAsset() {
        String asset = SdkCache.cache().readSecureText(fileName,
                true, false);

        SdkCache.cache().cache(fileName, asset.getBytes(), false);

        return asset;
    }

    // 获取计费点信息
    public JSONObject getPaymentDatas() {
        // Returns the raw payment object under data; a missing conf or data object is caught and
        // gives null.
        try {
            return conf.optJSONObject("data").optJSONObject("payment");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 获取下发的特定的配置
    public JSONObject getPaymentData(final String payCode) {
        try {
            // getJSONObject throws when payCode is absent or is not an object, and the empty catch
            // turns that into null.
            return conf.optJSONObject("data").optJSONObject("payment").getJSONObject(payCode);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Looks up the parsed FeeEntity; for an array-shaped payment config, the keys are index
     * strings such as "0".
     */
    public PaymentEntity.FeeEntity getPaymentEntry(String key) {
        if (payment != null) {
            PaymentEntity.FeeEntity feeEntity = payment.fees.get(key);
            return feeEntity;
        }
        return null;
    }

    /**
     * Applies top-level fields first, then the data object. Each part overwrites only the fields
     * whose keys are present. payment is the exception: it is rebuilt from data.payment every
     * time, and becomes empty when that key is missing.
     */
    private void load(Context context, final JSONObject _grid) {
        if (_grid != null) {
            loadBase(_grid);
            loadDomain(_grid);

            final JSONObject grid = _grid.optJSONObject("data");
            if (grid != null) {
                // this.data is only touched when data.data exists; a value there that is not an
                // object stores "{}".
                if (grid.has("data")) {
                    final JSONObject ex = grid.optJSONObject("data");
                    if (ex != null) {
                        this.data = ex.toString();
                    } else {
                        this.data = new JSONObject().toString();
                    }
                }

                if (grid.has("splashad")) {
                    splashAd = grid.optString("splashad");
                }

                loadAds(grid);
                payment = new PaymentEntity(grid.opt("payment"));
            }
        }
    }

    /**
     * Without an "ads" object nothing is cleared, so positions from an earlier load stay in the
     * maps.
     */
    private void loadAds(final JSONObject grid) {
        JSONObject ads = grid.optJSONObject("ads");

        if (ads != null) {
            loadAds("banner", ads.optJSONObject("banner"), banners);
            loadAds("full", ads.optJSONObject("full"), fulls);
            loadAds("video", ads.optJSONObject("video"), videos);
            loadAds("native", ads.optJSONObject("native"), natives);
        }
    }

    // 加载单个的广告配置
    private void loadAds(String type, JSONObject adsHolder, ConcurrentHashMap<String, AdEntity> dstHolder) {
        // A missing section leaves that type's map untouched; a present one is cleared first, so
        // positions dropped from the new grid disappear.
        if (adsHolder == null) return;
        dstHolder.clear();

        if (adsHolder != null) {
            Iterator<String> itAdPos = adsHolder.keys();
            while (itAdPos.hasNext()) {
                String adPos = itAdPos.next();

                JSONObject object = adsHolder.optJSONObject(adPos);
                if (object != null) {
                    AdEntity adEntity = new AdEntity(adPos, type);
                    adEntity.load(object);
                    // Only enabled positions are kept; AdEntity.load also disables a position
                    // whose ids list yields no placements.
                    if (adEntity.enable) {
                        dstHolder.put(adPos, adEntity);
                    }
                }
            }
        }
    }

    // 设置用户自定义的配置
    public void setExtraData(JSONObject data) {
        // this.data changes before conf is written. If conf or its data object is missing, the
        // exception is printed and the new value is kept in memory only.
        try {
            this.data = data.toString();
            // The extra data is stored as an object under data.data, and the whole conf is
            // rewritten to the cache file. It then survives restarts like a synced grid.
            conf.optJSONObject("data").put("data", data);
            SdkCache.cache().cache(fileName, conf.toString().getBytes(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取用户的额外扩展的数据, 放在 SdkConfig中的 {data:{data:{}}} 的key中
    public final String getDataExtra() {
        // Returns "{}" until load or setExtraData has set data, so callers get a JSON object
        // string in that case too.
        if (data == null) return "{}";
        return data;
    }

    /**
     * Missing keys fall back to v_api 4, v_pub 1, appId 0, uid "0" and an empty channel.
     */
    private void loadBase(final JSONObject g) {
        this.v_api = g.optInt("v_api", 4);
        this.v_pub = g.optInt("v_pub", 1);

        this.appId = g.optInt("appid", 0);
        this.uid = g.optString("uid", "0");
        this.channel = g.optString("channel", "");
    }

    /**
     * Splits the top-level "domain" string on commas and stores the parts in reverse, so "x, y"
     * gives [y, x]. A missing key yields an empty string, which still adds one empty entry.
     */
    private void loadDomain(final JSONObject g) {
        String ds = g.optString("domain");
        domains.clear();

        if (ds != null) {
            String[] des = ds.split(",");
            for (int i = des.length - 1; i >= 0; --i) {
                domains.add(des[i].trim());
            }
        }
    }

    /**
     * First restores the map saved under "cached_api_list" so getApi has data before the reply,
     * then requests a fresh one; the debug flag in data picks between a debug endpoint and a
     * release endpoint.
     */
    public void loadApiList() {
        try {
            String strValue = AndroidSdk.getString("cached_api_list", null);
            apiList = new JSONObject(strValue);
            Logger.debug("read api list from cache success:" + apiList);
        } catch (Exception e) {
            Logger.warning("read api list from cache failed");
        }
        String url = getBoolean("debug", false) ? "https://api-debug.example/api/list" : "https://api.example/api/list";
        Request req = new Request.Builder().url(url).post(OkHttpClientUtil.getFormBodyBuilder().build()).build();
        OkHttpClientUtil.getOkHttpClient().newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("load api list failed" + ((e == null) ? "" : e.getMessage()));
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                try {
                    Logger.debug("load api list success");
                    // Reading and parsing the body happen inside the Runnable handed to
                    // SdkEnv.post.
                    SdkEnv.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String strValue = response.body().string();
                                JSONObject reply = new JSONObject(strValue);
                                int code = reply.getInt("code");
                                // Only code 1 replaces apiList and saves it; any other code keeps
                                // the map already loaded.
                                if (code == 1) { // 请求成功
                                    JSONObject data = reply.getJSONObject("data");
                                    apiList = data;
                                    AndroidSdk.setString("cached_api_list", data.toString());
                                }
                            } catch (Exception e) {
                                Logger.error("get Api list error:" + e.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.error("get Api list error:" + e.getMessage());
                }
            }
        });
    }


    /**
     * Maps api codes to endpoint strings; getApi fills it lazily and loadApiList refreshes it.
     */
    public JSONObject apiList = null;

    /**
     * Fills apiList lazily, first from the saved copy, then from apilist.json read through
     * SdkCache, and then looks up apiCode. getString throws when the code is absent, and an empty
     * value throws IllegalArgumentException.
     */
    public String getApi(String apiCode) throws Exception {
        if (apiList == null) {
            try {
                String strValue = AndroidSdk.getString("cached_api_list", null);
                apiList = new JSONObject(strValue);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // 缓存不可用时读取本地的 apilist.json
                if (apiList == null) {
                    try {
                        String json = SdkCache.cache().readText("apilist.json", true, false);
                        apiList = new JSONObject(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        String api = apiList.getString(apiCode);
        if (TextUtils.isEmpty(api)) {
            throw new IllegalArgumentException("api for " + apiCode + " can not be null");
        }
        return api;
    }

    /**
     * One ad position of one type, with its placements sorted by priority.
     */
    public static class AdEntity {
        // 广告类型
        public static final int AD_TYPE_FULL = 1; // 全屏广告
        public static final int AD_TYPE_VIDEO = 2; // 视频广告
        public static final int AD_TYPE_BANNER = 3; // Banner广告
        public static final int AD_TYPE_GIF_ICON = 6; // GifIcon广告
        public static final int AD_TYPE_NATIVE = 5; // 原生广告

        // 广告位名称
        public String adPos; // 广告位名称

        // 广告可用的配置信息
        public boolean enable; // 下发配置的广告是否可用
        public boolean loadByAllInOne; // 是否使用AllinOne加载广告
        public boolean cache; // cache标志
        public int adType; // 广告类型 Full/Video/Banner...

        // 广告配置信息
        public ArrayList<PlacementEntity> ads = new ArrayList<>();

        /**
         * Maps the section names used by loadAds to type constants; any other name leaves adType
         * at 0.
         */
        public AdEntity(String adPos, String adType) {
            this.adPos = adPos;

            switch (adType) {
                case "full":
                    this.adType = AD_TYPE_FULL;
                    break;
                case "video":
                    this.adType = AD_TYPE_VIDEO;
                    break;
                case "banner":
                    this.adType = AD_TYPE_BANNER;
                    break;
                case "native":
                    this.adType = AD_TYPE_NATIVE;
                    break;
            }
        }

        public void load(final JSONObject g) {
            // Positions default to enabled; an explicit false returns before any placement is
            // read, which leaves ads empty.
            this.enable = g.optBoolean("enable", true);
            if (!this.enable) return;

            this.loadByAllInOne = g.optBoolean("load-all");
            this.cache = g.optBoolean("cache");

            // Every enabled position is read through its "ids" array; a missing array counts as
            // empty. Array items that are not objects are skipped.
            JSONArray idArray = g.optJSONArray("ids");
            int size = idArray == null ? 0 : idArray.length();

            for (int i = 0; i < size; ++i) {
                //  每个位置的广告配置
                JSONObject adPlaceObject = idArray.optJSONObject(i);
                if (adPlaceObject != null) {
                    PlacementEntity placement = createPlacementEntity();
                    placement.load(adPlaceObject);

                    ads.add(placement);
                }
            }
            afterLoaded();
        }

        protected PlacementEntity createPlacementEntity() {
            return new PlacementEntity(adPos, adType);
        }

        /**
         * Runs after all placements are read. No placements disables the position; otherwise they
         * are sorted ascending by priority, so priorities 3, 1, 2 become 1, 2, 3.
         */
        private void afterLoaded() {
            if (ads.size() == 0) {
                this.enable = false;
            } else {
                Collections.sort(ads, new Comparator<PlacementEntity>() {
                    @Override
                    public int compare(PlacementEntity o1, PlacementEntity o2) {
                        return o1.priority - o2.priority;
                    }
                });
            }
        }

        /**
         * One ad unit id within a position; it copies the position name and type from its
         * AdEntity.
         */
        public static class PlacementEntity {
            public String placeId; // 位置Id
            public int priority; // 位置的优先级

            public int adType; // 广告类型
            public String adPos; // 广告位名称

            public String placeType; // 广告位细分类型

            public PlacementEntity(String adPos, int adType) {
                this.adPos = adPos;
                this.adType = adType;
            }

            // 填充数据
            public void load(final JSONObject g) {
                // A missing placeId gives an empty string, and a missing priority gives 0, which
                // sorts first; placeType stays null unless "type" is present.
                this.placeId = g.optString("placeId");
                this.priority = g.optInt("priority");

                if (g.has("type")) {
                    this.placeType = g.optString("type");
                }
            }
        }
    }

    // 计费点配置类
    public static class PaymentEntity {
        /**
         * Fee points, keyed by name for an object config or by index string for an array config.
         */
        public HashMap<String, FeeEntity> fees = new HashMap<>(6);

        /**
         * Accepts data.payment as either an object or an array; any other value, or null, leaves
         * fees empty. An exception during parsing keeps the entries read so far.
         */
        public PaymentEntity(Object gridConf) {
            if (gridConf != null) {
                try {
                    if (gridConf instanceof JSONObject) {
                        Log.d(TAG, "Use jsonobject ..");

                        final JSONObject object = (JSONObject) gridConf;

                        Iterator<String> itKeys = object.keys();
                        while (itKeys.hasNext()) {
                            String schema = itKeys.next();
                            // Values under a key that are not objects are skipped.
                            JSONObject obj = object.optJSONObject(schema);

                            if (obj != null) {
                                FeeEntity feeEntry = new FeeEntity(obj);
                                fees.put(schema, feeEntry);

                                Logger.debug(TAG, "Payment#fee " + schema + " feename " + feeEntry.productId + obj.toString());

                            }
                        }
                    } else if (gridConf instanceof JSONArray) {
                        Log.d(TAG, "Use jsonarray ..");

                        final JSONArray array = (JSONArray) gridConf;
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject feeObj = array.optJSONObject(i);
                            // The key is the array index, taken before the null check, so [fee, 5,
                            // fee] stores keys "0" and "2".
                            String schema = String.valueOf(i);
                            if (feeObj != null) {
                                FeeEntity feeEntry = new FeeEntity(feeObj);
                                fees.put(schema, feeEntry);

                                Log.d(TAG, "Payment#fee " + schema + " feename " + feeEntry.productId);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Flat copy of one fee point's fields; the source object is kept in feeEntityObject for
         * keys that are not copied.
         */
        public static class FeeEntity {
            public String productId; // 商品购买的ID
            public String title; // 商品的标题
            public String currency; // 商品的货币
            public int amount; // 商品的数量
            public String desc; // 商品的描述
            public String price; // 商品的价格
            public int feeValue; // 计费点的值
            public double rmb; // RMB计费
            public int price_amount;
            public String billId;
            public JSONObject feeEntityObject = null;

            public FeeEntity(final JSONObject feeEntity) {
                if (feeEntity != null) {
                    productId = feeEntity.optString("productId");
                    title = feeEntity.optString("title");
                    // A missing currency defaults to "USD" and a missing amount to 1; missing int
                    // fields give 0, and a missing rmb gives NaN from optDouble.
                    currency = feeEntity.optString("currency", "USD");
                    amount = feeEntity.optInt("amount", 1);
                    feeValue = feeEntity.optInt("feeValue");
                    price = feeEntity.optString("price");
                    desc = feeEntity.optString("desc");
                    rmb = feeEntity.optDouble("rmb");
                    price_amount = feeEntity.optInt("price_amount");

                    this.feeEntityObject = feeEntity;
                }
            }
        }
    }

}
