/*
 * Reads and writes whole files by name, and reads asset files as UTF-8 text. All callers share the
 * one instance returned by cache(). Every path goes through SdkEnv.context(), so SdkEnv.init must
 * run first.
 */
package com.android.common;

import com.norvomex.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plain files in the app's own storage, and plain reads of the app's assets.
 */
public class SdkCache {
    private static final SdkCache CACHE = new SdkCache();

    public static SdkCache cache() {
        return CACHE;
    }

    private File file(String name, boolean external) {
        // The flag picks getExternalFilesDir(null) or getFilesDir(); both are directories of this
        // app, and a name is resolved inside the chosen one.
        File dir = external ? SdkEnv.context().getExternalFilesDir(null) : SdkEnv.context().getFilesDir();
        return new File(dir, name);
    }

    public boolean has(String name, boolean external) {
        return file(name, external).exists();
    }

    /**
     * Returns null when the file or asset can't be read.
     */
    public String readText(String name, boolean fromAssets, boolean external) {
        // try-with-resources closes the asset or file stream on both the success path and the
        // error path.
        try (InputStream in = fromAssets ? SdkEnv.context().getAssets().open(name)
                : new FileInputStream(file(name, external))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The text is decoded only after all bytes are collected, so a multi-byte UTF-8
            // character split across two 4096-byte reads is still decoded whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.error("SdkCache", "read " + name + " failed: " + e.getMessage());
            return null;
        }
    }

    public boolean cache(String name, byte[] bytes, boolean external) {
        // Replaces any existing file of that name. On failure it returns false after logging.
        try (FileOutputStream out = new FileOutputStream(file(name, external))) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            Logger.error("SdkCache", "write " + name + " failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Encrypted config is not supported by this build; callers fall back on their error paths.
     */
    public String readSecureText(String name, boolean fromAssets, boolean external) {
        // Every call throws, whatever the arguments.
        throw new UnsupportedOperationException("encrypted config is not supported: " + name);
    }
}
