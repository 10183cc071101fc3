// Stand-in for the OAID library's DeviceIdentifier: IMEI and ANDROID_ID as the platform allows.
package com.github.gzuliyujiang.oaid;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceIdentifier {
    private DeviceIdentifier() {
    }

    /** The stand-in reads ids on demand, so there is nothing to set up. */
    public static void register(Application app) {
    }

    /** Null from API 29 on (apps can't read it) and without READ_PHONE_STATE. */
    public static String getIMEI(Context context) {
        if (Build.VERSION.SDK_INT >= 29 || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    /** Settings.Secure.ANDROID_ID, or null if the device has none. */
    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
