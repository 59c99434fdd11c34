/*
 * Checksums data with CRC32; the value fits in 32 bits, so the first four of the eight big-endian
 * bytes returned are always zero.
 */
package com.obratix.android.dc.buvid.file;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

public class CodingProtocol {

    /**
     * 8 字节校验：数据的 CRC32，按大端写成 long
     */
    public static byte[] getChecksum(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return ByteBuffer.allocate(8).putLong(crc.getValue()).array();
    }
}
