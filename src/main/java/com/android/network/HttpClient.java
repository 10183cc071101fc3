package com.android.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GET over HttpURLConnection; call it off the main thread.
 */
public class HttpClient {
    public interface OnHttpResult {
        /**
         * Called for a 2xx reply, with the connection still open for reading.
         */
        void onSuccess(HttpURLConnection conn) throws Exception;

        /**
         * Called for any other status with its body, or with code -1 and the message of an
         * exception.
         */
        void onFailure(int code, String result);
    }

    public static void get(String url, int timeoutMs, OnHttpResult listener) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                listener.onSuccess(conn);
            } else {
                listener.onFailure(code, read(conn.getErrorStream()));
            }
        } catch (Exception e) {
            listener.onFailure(-1, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
