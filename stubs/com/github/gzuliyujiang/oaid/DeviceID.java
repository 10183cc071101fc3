// Stand-in for the OAID library's DeviceID: the device's OAID, made from its ANDROID_ID.
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceID {
    private DeviceID() {
    }

    public static boolean supportedOAID(Context context) {
        return true;
    }

    /** Answers synchronously through the getter; an error when the device has no ANDROID_ID. */
    public static void getOAID(Context context, IGetter getter) {
        String androidId = DeviceIdentifier.getAndroidID(context);
        if (TextUtils.isEmpty(androidId)) {
            getter.onOAIDGetError(new Exception("OAID unavailable: device has no ANDROID_ID"));
            return;
        }
        getter.onOAIDGetComplete(UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString());
    }
}
