/*
 * Checks android.os.Build values for signs of an emulator, and shows a one-button warning dialog.
 * The test that fakes a "generic" fingerprint expects this dialog and no ad SDK start.
 */
package com.norvomex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

public class Emulator {
    /**
     * Tells an emulator from the device's build values: the generic system images, the SDK
     * models, Genymotion, and the goldfish and ranchu virtual hardware.
     */
    public static boolean isEmulator(Context context) {
        // A match on any one check is enough. The checks compare build strings only, so a device
        // whose build values match them is also reported as an emulator.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }

    public static void showEmulatorDialog(Activity activity) {
        // A dialog needs an activity window, so a null activity just means no warning is shown.
        if (activity == null) {
            return;
        }
        // The button has no listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("检测到当前设备为模拟器，广告将不会加载。")
                .setPositiveButton("确定", null)
                .show();
    }
}
