/*
 * Base class for buffers over mapped or heap memory. It owns the relative position and the bounds
 * check that every access in the subclasses goes through. Storage, syncing and resizing are left
 * to the subclasses.
 */
package com.bilibili.lib.blkv

/**
 * 映射内存上的游标。offset 是映射在文件中的起点，index 均相对映射起点。
 */
abstract class MapByteBuffer(val offset: Int, final override val size: Int) : BLByteBuffer() {
    abstract val readOnly: Boolean
    abstract val shared: Boolean

    abstract fun sync(async: Boolean)

    abstract fun move(size: Int): MapByteBuffer

    var position: Int = 0

    // 单字节相对访问用：返回当前位置并前移 1
    protected val nextIndex: Int
        get() = nextIndex(1)

    protected fun nextIndex(width: Int): Int {
        val index = checkIndex(position, width)
        position += width
        return index
    }

    protected fun checkIndex(index: Int, width: Int): Int {
        // Written as index > size - width rather than index + width > size so that a large index
        // cannot overflow; at size 8, width 4 allows indexes 0 to 4.
        if (index < 0 || width < 0 || index > size - width) {
            throw IndexOutOfBoundsException("index=$index, width=$width, size=$size")
        }
        return index
    }

    override fun remaining(): Int = size - position

    override fun toString(): String = "MapByteBuffer(offset=$offset, size=$size, position=$position)"
}
