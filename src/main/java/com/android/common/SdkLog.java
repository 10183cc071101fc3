/*
 * Writes info-level messages to the Android log under the tag "SdkLog".
 */
package com.android.common;

import android.util.Log;

public class SdkLog {
    public static void log(String message) {
        Log.i("SdkLog", message);
    }
}
