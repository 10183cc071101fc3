package com.talletra.rangers;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.android.client.AndroidSdk;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gathers hashed device identifiers plus app config values into one JSONObject for the listener.
 */
public class DeviceUtils {
    public interface IDeviceIdListener {
        void onLoaded(JSONObject ids);
    }

    /**
     * The listener gets the result from the finally block, and again from an OAID callback when
     * OAID is supported. Both calls pass the same JSONObject.
     */
    public static void loadDeviceIds(Application application, IDeviceIdListener listener) {
        final JSONObject result = new JSONObject();
        try {
            DeviceIdentifier.register(application);
            final IGetter oaidGetter = new IGetter() {
                @Override
                public void onOAIDGetComplete(String oaid) {
                    try {
                        final String md5Value = toMD5(oaid);
                        // An empty hash means toMD5 failed, for example on null oaid, so the key
                        // is left out.
                        if(!TextUtils.isEmpty(md5Value)) {
                            result.put("oaid", md5Value.toLowerCase());
                        }
                        result.put("uuid", AndroidSdk.getConfig(11));
                        result.put("appid", AndroidSdk.getConfig(1));
                        result.put("channel", AndroidSdk.getConfig(20));
                        result.put("version", AndroidSdk.getConfig(8));
                        result.put("package", AndroidSdk.getConfig(10));
                        result.put("device", AndroidSdk.getConfig(12));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("ADSFALL", "get oaid error::" + e.getMessage());
                    } finally {
                        if (listener != null) {
                            listener.onLoaded(result);
                        }
                    }
                }

                @Override
                public void onOAIDGetError(Exception error) {
                    error.printStackTrace();
                    Log.e("ADSFALL", "get oaid error::" + error.getMessage());
                    if (listener != null) {
                        listener.onLoaded(result);
                    }
                }
            };
            final String imei = DeviceIdentifier.getIMEI(application);
            final String imeiMd5 = toMD5(imei);
            // Only a non-empty hash is stored. toMD5 returns "" when hashing fails, including on
            // null input.
            if(!TextUtils.isEmpty(imeiMd5)) {
                result.put("iemi", imeiMd5.toLowerCase());
            }
            final String androidID = DeviceIdentifier.getAndroidID(application);
            final String androidIdMd5 = toMD5(androidID);
            if(!TextUtils.isEmpty(androidIdMd5)) {
                result.put("androidId", androidIdMd5.toLowerCase());
            }
            // The OAID lookup reports through oaidGetter. Its values are added to the same object
            // only when that callback runs.
            if (DeviceID.supportedOAID(application)) {
                DeviceID.getOAID(application, oaidGetter);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ADSFALL", "get device ids error::" + e.getMessage());
        } finally {
            if (listener != null) {
                listener.onLoaded(result);
            }
        }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's default-charset bytes, or "" on
     * any exception, including null input.
     */
    public static String toMD5(String text) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte digestByte : messageDigest) {
                String h = Integer.toHexString(0xFF & digestByte);
                // Pads single-digit bytes, e.g. 0x0a gives "0a" not "a", so each byte yields two
                // characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
