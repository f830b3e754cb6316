/*
 * Keeps strings as UTF-8 files in one folder under the app's cache directory. The file for a key
 * is named after the key's hash code. put overwrites that file, and getAsString reads it whole.
 */
package com.velrorix.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A small file cache of strings under the app's cache directory, one file a key.
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        // The folder is made on every get, so put can write at once.
        dir.mkdirs();
    }

    public static ACache get(Context ctx) {
        return new ACache(new File(ctx.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        // The file name is the key's hashCode as text, and put replaces any earlier value for that
        // key.
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(key.hashCode())))) {
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.getLogger(ACache.class).e(e.toString());
        }
    }

    /** The stored text, or null when there is none. */
    public String getAsString(String key) {
        File f = new File(dir, String.valueOf(key.hashCode()));
        if (!f.exists()) return null;
        byte[] data = new byte[(int) f.length()];
        try (FileInputStream in = new FileInputStream(f)) {
            // One read may return fewer bytes than asked for, so reading goes on until the buffer,
            // sized to the file's length, is full.
            for (int n = 0; n < data.length; ) n += in.read(data, n, data.length - n);
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
