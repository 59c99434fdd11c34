/*
 * Implements SharedPreferences over a memory-mapped file that several instances or processes can
 * share. Every read first refreshes the in-memory map from the file under lock(false). It moves to
 * lock(true) only when the header is unusable, then answers from the map. Every commit takes
 * lock(true), refreshes, applies the changes to the map, and then either appends records or
 * rebuilds the file. MixedLock combines a thread read-write lock with the file lock from
 * createProcessLock, and synchronized(this) guards the map and the loaded fields. Changed keys
 * reach listeners after the locked section.
 */
package com.bilibili.lib.blkv.internal.kv

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.bilibili.lib.blkv.MapFile
import com.bilibili.lib.blkv.internal.sizeAndAction
import com.bilibili.lib.blkv.internal.kvPairSize
import com.bilibili.lib.blkv.internal.utf8Size
import com.bilibili.lib.blkv.internal.variantSize
import com.bilibili.lib.blkv.internal.lock.MixedLock
import com.bilibili.lib.blkv.internal.lock.asLockLike
import com.bilibili.lib.blkv.internal.lock.createProcessLock
import com.bilibili.lib.blkv.internal.lock.intoWithWarn
import com.bilibili.lib.blkv.wrap
import java.io.File
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * 文件布局：28 字节文件头（见 MetaInfo.kt），其后是追加写入的键值记录，同一键以最后一条为准。
 * 每次访问先比较文件头的新鲜度：高 32 位变了（文件被重建）就整体重读，只有低 32 位变了就只读新追加的记录。
 * 写入追加到末尾；空间不够时按当前内容重建（必要时扩大文件）。
 */
internal class BLSharedPreferences(file: File, multiProcess: Boolean, size: Int) : SharedPreferences {
    /**
     * size is only a minimum, since an existing larger file is mapped whole.
     */
    private val mapFile = MapFile(file, size)
    private val lock = MixedLock(ReentrantReadWriteLock().asLockLike(), mapFile.createProcessLock(multiProcess))
    private val map = HashMap<String, LazyValue>()
    /**
     * -1 until the first load, so the first refresh can never be incremental; loadedUsed is the
     * byte offset up to which records have been applied.
     */
    private var loadedFreshness = -1L
    private var loadedUsed = 0
    private val listeners = CopyOnWriteArraySet<SharedPreferences.OnSharedPreferenceChangeListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    private val buffer get() = mapFile.buffer

    private fun <T> read(block: () -> T): T {
        val changed = ArrayList<String>()
        // refresh under lock(false) returns false only for an invalid header; the second pass
        // under lock(true) rebuilds the file. changed collects keys from both passes.
        val loaded = lock.lock(false).intoWithWarn { synchronized(this) { refresh(false, changed) } }
        if (!loaded) lock.lock(true).intoWithWarn { synchronized(this) { refresh(true, changed) } }
        notify(changed)
        return synchronized(this) { block() }
    }

    /**
     * 读入文件的最新内容，返回 false 表示文件头无效且当前不能写（需独占锁后重建）。
     */
    private fun refresh(exclusive: Boolean, changed: MutableList<String>): Boolean {
        var meta = buffer.getMeta()
        // The header can record a limit beyond this mapping after another writer has grown the
        // file, so the file is remapped and the header read again.
        if (meta != null && meta.limit > buffer.size) {
            mapFile.remap(meta.limit)
            meta = buffer.getMeta()
        }
        if (meta == null) {
            if (!exclusive) return false
            // Under the exclusive lock, an unreadable header is replaced by a freshly built empty
            // file, and every entry is dropped.
            map.clear()
            rebuild()
            return true
        }
        if (meta.freshness == loadedFreshness && meta.used == loadedUsed) return true
        // Incremental only when something was loaded, used has not shrunk and the high halves
        // match. For example, loaded used 100 and now 140 with the same high half reads only bytes
        // 100 to 139.
        val incremental = loadedFreshness >= 0 && meta.used >= loadedUsed &&
            meta.freshness ushr 32 == loadedFreshness ushr 32
        if (!incremental) map.clear()
        val from = if (incremental) loadedUsed else 28
        // Copies the unread records into a heap array and parses them with the reader for the
        // header's version until it returns null.
        val records = ByteArray(meta.used - from).also { buffer.read(from, it) }.wrap()
        while (true) {
            val (key, value) = meta.ver.reader(records) ?: break
            // A null value is a removal, so the last record for a key wins, deletes included.
            if (value == null) map.remove(key) else map[key] = value
            // Only incremental reads report keys; a full reload updates the map without notifying.
            if (incremental) changed.add(key)
        }
        loadedFreshness = meta.freshness
        loadedUsed = meta.used
        return true
    }

    // 按当前 map 重建文件，空间不足时扩大文件
    private fun rebuild() {
        val needed = 28 + map.kvPairSize
        if (needed > buffer.size) {
            // Grows to at least double, rounded up to a multiple of 4096: needed 5000 at size 4096
            // gives 8192, and needed 9000 at size 4096 gives 12288.
            mapFile.remap((maxOf(needed, buffer.size * 2) + 4095) / 4096 * 4096)
        }
        // The freshness from getRebuiltMeta becomes the loaded freshness once the records are
        // written.
        val meta = buffer.getRebuiltMeta()
        var used = 28
        map.forEach { (key, value) ->
            val record = record(key, value.value)
            buffer.write(used, record)
            used += record.size
        }
        // The used count at offset 16 is written only after every record, then the file is synced.
        buffer.writeInt(16, used)
        buffer.sync(false)
        loadedFreshness = meta.freshness
        loadedUsed = used
    }

    private fun record(key: String, value: Any?): ByteArray {
        val keySize = key.utf8Size
        val (valueSize, write) = value.sizeAndAction
        // Sized exactly for both lengths and both payloads; writing more than this into the
        // wrapped array throws IndexOutOfBoundsException.
        val record = ByteArray(keySize.variantSize + keySize + valueSize.variantSize + valueSize)
        record.wrap().apply {
            writeString(key)
            writeVariantInt(valueSize)
            write(this)
        }
        return record
    }

    private fun commit(clear: Boolean, changes: Map<String, Any?>) {
        val changed = ArrayList<String>()
        lock.lock(true).intoWithWarn {
            synchronized(this) {
                // Refreshing first puts the append after records from other writers and brings the
                // map up to date before the changes are applied.
                refresh(true, changed)
                // Relies on refresh(true) having rebuilt the file if its header was unreadable.
                val old = buffer.getMeta()!!
                if (clear) map.clear()
                val records = changes.map { (key, value) ->
                    if (value == null) map.remove(key) else map[key] = LazyValue.of(value)
                    record(key, value)
                }
                val appended = records.sumOf { it.size }
                // Rebuilds instead of appending when clearing, when the file uses another protocol
                // version, or when the records would pass the end of the mapping; used 4000 plus
                // 200 appended in a 4096 buffer rebuilds.
                if (clear || old.ver != ProtocolVersion.V1_1 || old.used + appended > buffer.size) {
                    rebuild()
                } else {
                    var used = old.used
                    records.forEach {
                        buffer.write(used, it)
                        used += it.size
                    }
                    val freshness = old.freshness.makeNextFreshness(clear = false)
                    // The order is used at offset 16, then freshness at offset 8, then sync. The
                    // same values become this instance's loaded state, so its own next refresh
                    // reads nothing.
                    buffer.writeInt(16, used)
                    buffer.writeLong(8, freshness)
                    buffer.sync(false)
                    loadedFreshness = freshness
                    loadedUsed = used
                }
                // Every submitted key is reported, even when the stored value was already equal.
                changed.addAll(changes.keys)
            }
        }
        notify(changed)
    }

    private fun notify(keys: List<String>) {
        // Listeners run later on the main thread; CopyOnWriteArraySet lets listeners be added or
        // removed during delivery.
        if (keys.isEmpty() || listeners.isEmpty()) return
        mainHandler.post {
            keys.forEach { key -> listeners.forEach { it.onSharedPreferenceChanged(this, key) } }
        }
    }

    override fun getAll(): Map<String, *> = read { map.mapValues { it.value.value } }

    override fun getString(key: String, defValue: String?): String? =
        read { map[key]?.value as? String ?: defValue }

    @Suppress("UNCHECKED_CAST")
    override fun getStringSet(key: String, defValues: Set<String>?): Set<String>? =
        read { (map[key]?.value as? Set<String>)?.toMutableSet() ?: defValues }

    /**
     * The typed getters return the default when the key is missing or holds another type; a Long
     * stored under the key makes getInt return defValue.
     */
    override fun getInt(key: String, defValue: Int): Int = read { map[key]?.value as? Int ?: defValue }

    override fun getLong(key: String, defValue: Long): Long = read { map[key]?.value as? Long ?: defValue }

    override fun getFloat(key: String, defValue: Float): Float = read { map[key]?.value as? Float ?: defValue }

    override fun getBoolean(key: String, defValue: Boolean): Boolean =
        read { map[key]?.value as? Boolean ?: defValue }

    override fun contains(key: String): Boolean = read { map.containsKey(key) }

    override fun edit(): SharedPreferences.Editor = Editor()

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        listeners.add(listener)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        listeners.remove(listener)
    }

    private inner class Editor : SharedPreferences.Editor {
        private val changes = LinkedHashMap<String, Any?>()
        private var clear = false

        private fun put(key: String, value: Any?) = apply { synchronized(changes) { changes[key] = value } }

        override fun putString(key: String, value: String?) = put(key, value)
        /**
         * The set is copied at put time, so later changes to the caller's set are not committed.
         */
        override fun putStringSet(key: String, values: Set<String>?) = put(key, values?.let { LinkedHashSet(it) })
        override fun putInt(key: String, value: Int) = put(key, value)
        override fun putLong(key: String, value: Long) = put(key, value)
        override fun putFloat(key: String, value: Float) = put(key, value)
        override fun putBoolean(key: String, value: Boolean) = put(key, value)
        /**
         * null marks a removal, which commit turns into a removal record.
         */
        override fun remove(key: String) = put(key, null)
        override fun clear() = apply { clear = true }

        override fun commit(): Boolean {
            // The snapshot is taken and cleared under the changes lock, so puts made while this
            // commit writes go into the next commit.
            val snapshot = synchronized(changes) { LinkedHashMap(changes).also { changes.clear() } }
            this@BLSharedPreferences.commit(clear, snapshot)
            clear = false
            return true
        }

        override fun apply() {
            // apply writes synchronously on the calling thread, exactly like commit.
            commit()
        }
    }
}
