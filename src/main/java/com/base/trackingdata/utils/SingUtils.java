/*
 * A null body is hashed as an empty string, bytes are taken as UTF-8, the 16 digest bytes become
 * 32 hex characters, and any failure returns an empty string.
 */
package com.base.trackingdata.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 上报内容签名：body 的 MD5（小写十六进制）
 */
public class SingUtils {

    public static String signAlgorithm(String body) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
