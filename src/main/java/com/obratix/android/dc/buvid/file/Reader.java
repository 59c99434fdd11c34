/*
 * Finds a stored environment record on external storage by trying file paths in a fixed order and
 * returning the first one that decodes. read tries the common path built from value, then the one
 * built from profileName, then the same two keys under each related app package. Paths supplies
 * the paths and Decoder turns the file bytes into a PersistEnv. Each failure is swallowed or
 * logged, so callers get null when nothing is found.
 */
package com.obratix.android.dc.buvid.file;

import android.text.TextUtils;

import com.android.data.sdk.api.BaseContext;
import com.android.data.sdk.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Reader.read 为核心入口
 */
public class Reader {

    private static final String TAG = "biliid.reader";

    public static PersistEnv read(String profileName, String value) {
        PersistEnv env = null;

        // 优先查找公共路径; 取不到时尝试查找 relatives
        try { env = readCommon(value); } catch (Throwable ignored) {}
        if (env != null) return env;
        try { env = readCommon(profileName); } catch (Throwable ignored) {}
        if (env != null) return env;

        // 公共路径取不到时回落到关联应用的路径
        try { env = readRelatives(value); } catch (Throwable ignored) {}
        if (env != null) return env;
        try { env = readRelatives(profileName); } catch (Throwable ignored) {}
        // Null here means all four lookups came up empty.
        return env;
    }

    public static PersistEnv readCommon(String value) {
        PersistEnv env = null;
        // 读取公共目录
        String commonPath = Paths.getExternalCommonPath(value);
        if (commonPath != null) {
            env = doReadPublic(commonPath);
            if (env != null) {
                LogUtils.v("Read public env from common path "+commonPath);
                return env;
            }
        }

        return env;
    }

    private static PersistEnv readRelatives(String value) {
        // Apps are tried in list order, and within an app the paths in the order Paths returns
        // them; the first file that decodes wins.
        List<String> relatives = getRelativeApps();
        PersistEnv env = null;
        for (String relative: relatives) {
            List<String> relativePaths = Paths.getExternalPackagePaths(relative, value);
            if (relativePaths != null) {
                for (String relativePath : relativePaths) {
                    env = doReadPublic(relativePath);
                    if (env != null) {
                        LogUtils.v("Read public env from relatives path " + relativePath + "--" + env.buvid2);
                        return env;
                    }
                }
            }
        }

        return env;
    }

    private static List<String> getRelativeApps() {
        try {
            String DEFAULT_RELATIVE_APPS = "[\"tv.danmaku.bili\",\"com.bilibili.qing\",\"com.bilibili.comic\"]";
            // A non-empty configured JSON array string replaces the built-in list of three package
            // names.
            String config = TextUtils.isEmpty(BaseContext.getInstance().getRelativeAppsString()) ? DEFAULT_RELATIVE_APPS : BaseContext.getInstance().getRelativeAppsString();
            JSONArray object = new JSONArray(config);
            List<String> relatives = new ArrayList<>();
            // Only the first five entries are kept, so a configured array of eight packages yields
            // five; a non-string entry makes the cast throw, and then the whole list falls back to
            // empty.
            for (int i = 0; i < Math.min(object.length(), 5); i++) relatives.add((String) object.get(i));
            return relatives;
        } catch (Throwable ignored) {
            return new ArrayList<>();
        }
    }

    private static PersistEnv doReadPublic(String path) {
        // Public paths are always decoded with mode 1.
        return doRead(path, 1);
    }

    private static PersistEnv doRead(String externalPath, int encodeMode) {
        InputStream stream = null;
        PersistEnv env = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            File file = new File(externalPath);
            stream = new FileInputStream(file);
            byte[] raw = toByteArray(stream, outputStream);
            // A missing or unreadable file, or a failed decode, is logged and leaves env null.
            env = Decoder.decode(raw, encodeMode);
        } catch (Throwable t) {
            LogUtils.e(TAG,"Error read from path " + externalPath + " with " + t.getMessage());
        } finally {
            try {
                // The null check covers a FileInputStream that never opened; toByteArray has
                // usually closed both streams already, and closing them again does no harm.
                if (stream != null) {
                    stream.close();
                }
                outputStream.close();
            } catch (Throwable ignored) {}
        }
        return env;
    }

    private static byte[] toByteArray(InputStream input, ByteArrayOutputStream output) throws Exception {
        byte[] buffer = new byte[4096];
        int n;
        // Reads 4096-byte chunks until read returns -1 at end of stream, so a 10000-byte file
        // takes reads of 4096, 4096 and 1808 bytes.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
        input.close();
        output.close();
        // The bytes are still readable after close, because closing a ByteArrayOutputStream has no
        // effect.
        return output.toByteArray();
    }


}
