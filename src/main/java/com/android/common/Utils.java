package com.android.common;

import android.content.Context;

public class Utils {
    /**
     * Encrypted config is not supported by this build; callers fall back on their error paths.
     */
    public static String readSecureTextByKeystore(Context context, String text) {
        throw new UnsupportedOperationException("encrypted config is not supported");
    }
}
