package com.obratix.android.uo.utils;

import com.obratix.android.uo.BSGameInfo;

import org.apache.http.message.BasicNameValuePair;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 请求签名：参数按名称排序，拼接各参数值（null 记为空串），末尾拼上游戏 appKey，
 * 取 MD5 小写十六进制，作为 sign 参数追加到列表
 */
public class SignUtils {

    /**
     * Appends to the caller's list, which must therefore be mutable, using the appKey from the
     * BSGameInfo singleton.
     */
    public static void addSign(List<BasicNameValuePair> params) {
        params.add(new BasicNameValuePair("sign", sign(params, BSGameInfo.getInstance().appkey)));
    }

    public static String sign(List<BasicNameValuePair> params, String appKey) {
        // Sorting a copy leaves the caller's order alone. The sort uses plain String order, in
        // which uppercase comes before lowercase, and because it is stable, duplicate names keep
        // their insertion order.
        List<BasicNameValuePair> sorted = new ArrayList<>(params);
        sorted.sort(Comparator.comparing(BasicNameValuePair::getName));
        StringBuilder sb = new StringBuilder();
        for (BasicNameValuePair pair : sorted) {
            // An existing sign entry is left out, so signing a list that already carries one gives
            // the same digest. For params b=2, a=1 and key K, the text hashed is "12K".
            if (!"sign".equals(pair.getName()) && pair.getValue() != null) {
                sb.append(pair.getValue());
            }
        }
        sb.append(appKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // %032x pads with leading zeros, so the result is always 32 lowercase hex characters,
            // even when the digest starts with zero bytes.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
