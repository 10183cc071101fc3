/*
 * Sends form-encoded POST requests to endpoints looked up by key, and fetches holiday data for a
 * month, all asynchronously through the shared OkHttp client. Both POST helpers start from the
 * common form fields and flatten a JSON object's top-level keys into more fields. They report the
 * raw body or the failure message to an ICloudListener, tagged with the key. loadHoliday reports a
 * filtered JSON array string to an IListener.
 */
package com.norvomex.cloud;

import com.android.client.ICloudListener;
import com.norvomex.net.OkHttpClientUtil;
import com.norvomex.util.Logger;

import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudUtil {
    /**
     * Adds uuid, login_code and unionid before the caller's parameters; a malformed jsonParam
     * throws a JSONException here, before any request is sent.
     */
    public static void runCloudFunc(final String uuid, String code, String unionId, final String key, String jsonParam, final ICloudListener iCloudListener)
        throws Exception {
        FormBody.Builder builder = OkHttpClientUtil.getFormBodyBuilder()
                .add("uuid", uuid)
                .add("login_code", code)
                .add("unionid", unionId);
        JSONObject jsonObject = new JSONObject(jsonParam);
        Iterator<String> keyIterator = jsonObject.keys();
        while(keyIterator.hasNext()) {
            String paramKey = keyIterator.next();
            // Each value is sent in its string form, so 5 becomes "5"; a key that repeats a common
            // field is appended a second time rather than replacing it.
            builder.add(paramKey, jsonObject.optString(paramKey, ""));
        }
        Request request = OkHttpClientUtil.getRequestBuilder(key)
                .post(builder.build())
                .build();
        // Callbacks run on an OkHttp worker thread, not the caller's thread, so listeners must
        // switch threads before touching the UI.
        OkHttpClientUtil.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(iCloudListener != null) {
                    iCloudListener.onFail(key, e == null ? "" : e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the HTTP status, so error responses also reach
                // onSuccess with their text.
                String result = response.body().string();
                Logger.debug(key + " response:" + result);
                if(iCloudListener != null) {
                    iCloudListener.onSuccess(key, result);
                }
            }
        });
    }

    /**
     * Same flow as runCloudFunc, without the uuid, login_code and unionid fields.
     */
    public static void runCloudFuncWithoutLogin(final String key, String jsonParam, final ICloudListener iCloudListener)
        throws Exception {
        FormBody.Builder builder = OkHttpClientUtil.getFormBodyBuilder();
        JSONObject jsonObject = new JSONObject(jsonParam);
        Iterator<String> keyIterator = jsonObject.keys();
        while(keyIterator.hasNext()) {
            String paramKey = keyIterator.next();
            builder.add(paramKey, jsonObject.optString(paramKey, ""));
        }
        Request request = OkHttpClientUtil.getRequestBuilder(key)
                .post(builder.build())
                .build();
        OkHttpClientUtil.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(iCloudListener != null) {
                    iCloudListener.onFail(key, e == null ? "" : e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Logger.debug(key + " response:" + result);
                if(iCloudListener != null) {
                    iCloudListener.onSuccess(key, result);
                }
            }
        });
    }

    public static void loadHoliday(int year, int month, final IListener iListener) {
        // A year of -1 means the current year; any other value is used as given.
        int currentYear = year;
        if(year == -1) {
            currentYear = Calendar.getInstance().get(Calendar.YEAR);
        }
        int currentMonth;
        // Months outside 0 to 12 fall back to the current month, adding one to Calendar's
        // zero-based month, so March gives 3; the number is not zero-padded.
        if(month < 0 || month > 12) {
            currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        } else {
            currentMonth = month;
        }
        String url = "http://api.haoshenqi.top/holiday?date=" + currentYear + "-" +currentMonth;
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        OkHttpClientUtil.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(iListener != null) {
                    iListener.onResult("[]");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    JSONArray jsonArray = new JSONArray(result);
                    JSONArray array = new JSONArray();
                    for(int i = 0; i < jsonArray.length(); i ++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        // Keeps only entries with a positive status: [{status:0},{status:2}]
                        // yields [{status:2}]; a non-object element leaves jsonObject null and
                        // lands in the catch.
                        if(jsonObject.has("status") && jsonObject.optInt("status", 0) > 0) {
                            array.put(jsonObject);
                        }
                    }
                    if(iListener != null) {
                        iListener.onResult(array.toString());
                    }
                } catch(Exception e) {
                    Logger.error("load Holiday failed:" + e.getMessage());
                    if(iListener != null) {
                        iListener.onResult("[]");
                    }
                }
            }
        });
    }
}
