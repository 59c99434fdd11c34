/*
 * Static signing helper: the UTF-8 bytes are hashed, and each of the 16 digest bytes becomes two
 * hex digits, giving 32 characters.
 */
package com.android.data.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {
    /**
     * 签名: lower-case hex md5 of text followed by key.
     */
    public static String sign(String text, String key) {
        try {
            // String concatenation turns a null text or key into "null".
            byte[] digest = MessageDigest.getInstance("MD5").digest((text + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff gives the unsigned value, so byte -1 prints "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
