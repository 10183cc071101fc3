/*
 * Thin wrappers over android.util.Log at the debug, warning and error levels. The one-argument
 * forms log under the tag "NorvomexSdk"; the other forms log under the caller's tag.
 */
package com.norvomex.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "NorvomexSdk";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Passes the throwable through, so its stack trace is written with the message.
     */
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
