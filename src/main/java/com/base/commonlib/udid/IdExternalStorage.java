/*
 * Loads a udid from a fixed file under shared storage and wraps it in an IdEnv; every failure path
 * yields null rather than an exception.
 */
package com.base.commonlib.udid;

import android.content.Context;
import android.os.Environment;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the udid kept in the public Documents folder, a JSON file {"udid": "..."}.
 */
public class IdExternalStorage {

    public static final String STORAGE_FILE = "udid";

    /**
     * Returns null when the file is absent, unreadable or holds no udid.
     */
    static IdEnv load(Context context) {
        try {
            // The file is looked up by the fixed name STORAGE_FILE, so every app using this code
            // reads the same path.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), STORAGE_FILE);
            // A missing path or a directory returns null before any read is tried.
            if (!file.isFile()) {
                return null;
            }
            // The buffer is sized from the file length and filled in one readFully call, which
            // throws if fewer bytes arrive; the catch below turns that into null.
            byte[] bytes = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(bytes);
            }
            // optString gives an empty string for a missing or null key, so one empty check covers
            // both an absent and a blank udid.
            String udid = new JSONObject(new String(bytes, StandardCharsets.UTF_8)).optString("udid");
            if (udid.isEmpty()) {
                return null;
            }
            IdEnv env = new IdEnv();
            env.udid = udid;
            return env;
        } catch (Throwable t) {
            return null;
        }
    }
}
