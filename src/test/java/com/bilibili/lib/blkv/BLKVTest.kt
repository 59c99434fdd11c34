/*
 * Robolectric tests for the BLKV key-value store and its binary value format. Files are opened
 * through BLKV.getBLSharedPreferences or directly as BLSharedPreferences with an initial size. A
 * second instance on the same file checks that commits from either one are visible to the other,
 * including after a commit outgrows the file. Lower-level checks cover the freshness counter in
 * the file's metadata, and round trips of writeValue/readValue and Value through byte arrays sized
 * by the same encoding code.
 */
package com.bilibili.lib.blkv

import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.bilibili.lib.blkv.internal.Value
import com.bilibili.lib.blkv.internal.kv.BLSharedPreferences
import com.bilibili.lib.blkv.internal.kv.getMeta
import com.bilibili.lib.blkv.internal.kv.makeNextFreshness
import com.bilibili.lib.blkv.internal.kv.readValue
import com.bilibili.lib.blkv.internal.kv.writeValue
import com.bilibili.lib.blkv.internal.sizeAndAction
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BLKVTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun valuesWrittenReadBackAlsoFromSecondInstance() {
        val file = tmp.newFile("a.sp")
        // The file starts at 4096 bytes; the 6000-character value later is chosen to exceed that.
        val sp = BLKV.getBLSharedPreferences(context, file, true, 4096)
        sp.edit().putInt("i", 7).putLong("l", 1L shl 40).putFloat("f", 1.5f).putBoolean("b", true)
            .putString("s", "h\u00e9llo \ud83d\ude00").putStringSet("set", setOf("x", "y")).commit()
        // After this commit a reader must see only the latest state: b gone and s replaced by
        // "again", with every other key unchanged.
        sp.edit().remove("b").putString("s", "again").commit()

        val other = BLSharedPreferences(file, true, 4096)
        assertEquals(7, other.getInt("i", 0))
        assertEquals(1L shl 40, other.getLong("l", 0))
        assertEquals(1.5f, other.getFloat("f", 0f), 0f)
        assertFalse(other.contains("b"))
        assertEquals("again", other.getString("s", null))
        assertEquals(setOf("x", "y"), other.getStringSet("set", null))

        // the second instance appends; the first picks up only the new record
        other.edit().putString("k", "v").commit()
        assertEquals("v", sp.getString("k", null))
        // growing past the file size rebuilds into a larger file that both see
        val big = "z".repeat(6000)
        // 6000 characters cannot fit in 4096 bytes. Besides the new value, the other instance must
        // still see every earlier key, and b must stay absent, as the full map comparison checks.
        sp.edit().putString("big", big).commit()
        assertEquals(big, other.getString("big", null))
        assertEquals(7, other.getInt("i", 0))
        assertEquals(mapOf("i" to 7, "l" to (1L shl 40), "f" to 1.5f, "s" to "again", "set" to setOf("x", "y"),
            "k" to "v", "big" to big), other.all)
    }

    @Test
    fun commitLargerThanTwiceTheFileKeepsEveryKey() {
        val file = tmp.newFile("g.sp")
        val sp = BLKV.getBLSharedPreferences(context, file, false, 1024)
        // The six ints fit, but 200 quest entries in one commit need more than twice the 1024-byte
        // file. All 206 entries must still be readable by a freshly opened instance.
        sp.edit().apply { repeat(6) { putInt("k$it", it) } }.commit()
        sp.edit().apply { repeat(200) { putString("quest_$it", "state-$it") } }.commit()
        val all = BLSharedPreferences(file, false, 1024).all
        assertEquals(206, all.size)
        assertEquals(5, all["k5"])
        assertEquals("state-199", all["quest_199"])
    }

    @Test
    fun clearRebuildsWithFreshHighHalf() {
        val file = tmp.newFile("c.sp")
        val sp = BLSharedPreferences(file, false, 4096)
        sp.edit().putInt("a", 1).commit()
        // MapFile exposes the mapped buffer directly, so the test can read the stored freshness
        // from the metadata; use closes the mapping again.
        val before = MapFile(file, 4096).use { it.buffer.getMeta()!!.freshness }
        sp.edit().clear().putInt("b", 2).commit()
        val after = MapFile(file, 4096).use { it.buffer.getMeta()!!.freshness }
        // A commit that clears raises the high 32 bits of freshness by one and resets the low 32
        // bits to zero.
        assertEquals((before ushr 32) + 1, after ushr 32)
        assertEquals(0L, after and 0xffffffffL)
        assertEquals(mapOf("b" to 2), BLSharedPreferences(file, false, 4096).all)
    }

    @Test
    fun freshness() {
        // With clear, 0x1_00000005 moves to 0x2_00000000. Without it, the low half rises by 2,
        // from 5 to 7. At 0x7ffffffe the low half wraps back to 1 instead of growing, and the high
        // half stays the same.
        assertEquals(0x2_00000000L, 0x1_00000005L.makeNextFreshness(clear = true))
        assertEquals(0x1_00000007L, 0x1_00000005L.makeNextFreshness(clear = false))
        assertEquals(0x1_00000001L, 0x1_7ffffffeL.makeNextFreshness(clear = false))
    }

    @Test
    fun parcelRoundTripsEveryType() {
        val values = listOf(null, 1, true, 2L, 3f, 4.toByte(), 5.toShort(), 6.0, 'c', "str",
            intArrayOf(1, 2), booleanArrayOf(true, false), longArrayOf(3), floatArrayOf(4f), byteArrayOf(5),
            shortArrayOf(6), doubleArrayOf(7.0), charArrayOf('a', '\u4e2d'), arrayOf("s", "t"),
            arrayOf<Any?>(1, "x", null), setOf("a", 1), mapOf("k" to 0, 2 to "v"))
        values.forEach { v ->
            val (size, _) = v.sizeAndAction
            val bytes = ByteArray(size)
            bytes.wrap().writeValue(v)
            val back = bytes.wrap().readValue()
            // Arrays compare by identity with equals, so each primitive array type needs an
            // element-wise assert. Array<*> covers the String array and the mixed array with a
            // null element.
            when (v) {
                is IntArray -> assertArrayEquals(v, back as IntArray)
                is BooleanArray -> assertArrayEquals(v, back as BooleanArray)
                is LongArray -> assertArrayEquals(v, back as LongArray)
                is FloatArray -> assertArrayEquals(v, back as FloatArray, 0f)
                is ByteArray -> assertArrayEquals(v, back as ByteArray)
                is ShortArray -> assertArrayEquals(v, back as ShortArray)
                is DoubleArray -> assertArrayEquals(v, back as DoubleArray, 0.0)
                is CharArray -> assertArrayEquals(v, back as CharArray)
                is Array<*> -> assertArrayEquals(v, back as Array<*>)
                else -> assertEquals(v, back)
            }
        }
    }

    @Test
    fun spValuesRoundTrip() {
        // Value.create picks an encoding for each supported type, including Unit. value.size is
        // its encoded length, and Value.read must give back an equal value.
        listOf(1, true, 2L, 3f, "s\u00e9", setOf("a", "b"), Unit).forEach { v ->
            val value = Value.create(v)
            val bytes = ByteArray(value.size)
            value.writeTo(bytes.wrap())
            assertEquals(v, Value.read(bytes.wrap()).value)
        }
    }
}
