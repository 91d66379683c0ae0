// Stand-in for MMKV (com.tencent.mmkv): a key-value store kept in memory and written through to a file under
// <files dir>/mmkv/ on every change.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Each encode saves the whole Properties table to a temp file and renames it over the store. This
 * text format with s: and i: type prefixes is not MMKV's memory-mapped binary format, so the files
 * are not interchangeable with real MMKV data. In this stub, reading a key with the other type
 * gives null or 0.
 */
public class MMKV {
    private static final String DEFAULT_ID = "mmkv.default";
    private static String rootDir;
    private static MMKV defaultInstance;

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
    }

    /** Sets the root directory to <files dir>/mmkv and returns it. */
    public static synchronized String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        dir.mkdirs();
        if (!dir.getAbsolutePath().equals(rootDir)) {
            defaultInstance = null;
        }
        rootDir = dir.getAbsolutePath();
        return rootDir;
    }

    public static synchronized MMKV defaultMMKV() {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV(new File(rootDir, DEFAULT_ID));
        }
        return defaultInstance;
    }

    public synchronized boolean encode(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, "s:" + value);
        }
        return save();
    }

    public synchronized boolean encode(String key, int value) {
        values.setProperty(key, "i:" + value);
        return save();
    }

    /** The string stored under key, or null. */
    public synchronized String decodeString(String key) {
        String raw = values.getProperty(key);
        return raw != null && raw.startsWith("s:") ? raw.substring(2) : null;
    }

    /** The int stored under key, or 0. */
    public synchronized int decodeInt(String key) {
        String raw = values.getProperty(key);
        if (raw != null && raw.startsWith("i:")) {
            try {
                return Integer.parseInt(raw.substring(2));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    private boolean save() {
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            values.store(out, null);
        } catch (IOException e) {
            return false;
        }
        return tmp.renameTo(file);
    }
}
