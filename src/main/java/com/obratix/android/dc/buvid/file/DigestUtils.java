/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes each of the 16 digest bytes as two hex
 * digits.
 */
package com.obratix.android.dc.buvid.file;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DigestUtils {

    /**
     * 32 位小写十六进制 md5；出错时返回空串
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Masking each nibble with 0xF maps negative bytes into 0..15; for example byte -1
                // gives "ff" and byte 10 gives "0a", so every byte keeps two digits.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null text also ends up here, because getBytes throws inside the try.
            return "";
        }
    }
}
