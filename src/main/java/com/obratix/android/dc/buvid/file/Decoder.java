/*
 * Turns a stored record into a PersistEnv. The first 8 bytes are a checksum that must equal
 * CodingProtocol's checksum of the remaining bytes. Those bytes are then parsed as JSON with buvid
 * and buvid2 fields. Input that is too short, a checksum mismatch or unparsable JSON all give
 * null.
 */
package com.obratix.android.dc.buvid.file;

import java.util.Arrays;

import org.json.JSONObject;

public class Decoder {

    public static PersistEnv decode(byte[] bytes,int version) {
        // Needs at least 9 bytes: 8 for the checksum and at least one byte of data.
        if (bytes == null || bytes.length <= 8) {
            return null;
        }
        byte[] crc = Arrays.copyOfRange(bytes, 0, 8);
        byte[] data = Arrays.copyOfRange(bytes, 8, bytes.length);
        boolean verify = verify(data, crc);
        if (verify) {
            return parseDataBytes(data,version);
        }
        return null;
    }

    /**
     * 校验数据是否被修改过
     */
    private static boolean verify(byte[] dataBytes, byte[] crcBytes) {
        byte[] checksum = CodingProtocol.getChecksum(dataBytes);
        return Arrays.equals(checksum, crcBytes);
    }

    /**
     * 解析数据
     */
    private static PersistEnv parseDataBytes(byte[] dataBytes,int version) {
        // Decodes the bytes with the platform default charset.
        return doDecode(new String(dataBytes),version);
    }

    public static PersistEnv doDecode(String json,int version) {
        PersistEnv env = null;
        try {
            env = new PersistEnv();
            JSONObject jsonObject = new JSONObject(json);
            // optString gives an empty string for a missing key, so a record without an ID still
            // decodes.
            env.buvid = jsonObject.optString("buvid");
            env.buvid2 = jsonObject.optString("buvid2");
        } catch (Throwable t) {
            env = null;
        }
        return env;
    }
}
