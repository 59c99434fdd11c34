/*
 * Walks the top-level MP4 boxes of a local file with RandomAccessFile. It reports them either as a
 * JSON meta string or as the position of the moov box. readBoxes does the walk; getMetaInfo
 * serialises every box found, and getMoovBox picks the first box typed moov.
 */
package com.bilibili.upos.fasttrans.utils

import com.bilibili.upos.videoupload.utils.LogUtils
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

/**
 * MP4 顶层 box 的位置
 */
class Mp4Box(val type: String, val offset: Long, val size: Long)

/**
 * 读取视频文件的 MP4 顶层 box 结构
 */
object VideoProbeHelper {

    /**
     * 视频的 meta 信息（JSON）：版本号、文件长度与各顶层 box 的类型、偏移、大小；文件不可读时为 null。
     */
    fun getMetaInfo(videoPath: String, versionCode: Int): String? {
        val file = File(videoPath)
        if (!file.isFile) {
            LogUtils.logError("probe: no video file $videoPath")
            return null
        }
        val boxes = JSONArray()
        // A file that is not MP4, or whose walk fails partway, still yields JSON, with an empty or
        // partial boxes array.
        readBoxes(file).forEach {
            boxes.put(JSONObject().put("type", it.type).put("offset", it.offset).put("size", it.size))
        }
        return JSONObject()
                .put("version_code", versionCode)
                .put("file_size", file.length())
                .put("boxes", boxes)
                .toString()
    }

    /**
     * moov box 的位置；不是 MP4 或没有 moov 时为 null。
     */
    fun getMoovBox(filePath: String?, bizId: String?): Mp4Box? {
        if (filePath.isNullOrEmpty() || !File(filePath).isFile) {
            return null
        }
        val moov = readBoxes(File(filePath)).firstOrNull { it.type == "moov" }
        LogUtils.logInfo("probe moov biz_id=$bizId offset=${moov?.offset} size=${moov?.size}")
        return moov
    }

    private fun readBoxes(file: File): List<Mp4Box> {
        val boxes = ArrayList<Mp4Box>()
        try {
            RandomAccessFile(file, "r").use { raf ->
                val length = raf.length()
                var offset = 0L
                val type = ByteArray(4)
                // At least 8 bytes must remain for a size and a type. If the file ends inside a
                // 64-bit largesize, readLong throws EOFException, which is caught below.
                while (offset + 8 <= length) {
                    raf.seek(offset)
                    // The 32-bit size is big-endian and unsigned; the mask stops a value at or
                    // above 2^31 from turning negative.
                    var size = raf.readInt().toLong() and 0xffffffffL
                    raf.readFully(type)
                    if (size == 1L) {
                        // 64 位 largesize
                        size = raf.readLong()
                    } else if (size == 0L) {
                        // 延伸到文件末尾
                        size = length - offset
                    }
                    // The walk stops at the first box smaller than its own header or running past
                    // the end, keeping the boxes already found. Example: for a length of 1000,
                    // boxes of 32 and 968 bytes at offsets 0 and 32 bring the offset to 1000 and
                    // end the loop.
                    if (size < 8 || offset + size > length) {
                        break
                    }
                    // ISO_8859_1 maps each byte to one char, so the type is always four
                    // characters.
                    boxes.add(Mp4Box(String(type, Charsets.ISO_8859_1), offset, size))
                    offset += size
                }
            }
        } catch (e: IOException) {
            // Boxes read before the error are still returned.
            LogUtils.logError("probe ${file.path} failed: $e")
        }
        return boxes
    }
}
