/*
 * Holds the outcome of one upload round and flattens it into a Parcel as four ints, which CREATOR
 * reads back into a new instance.
 */
package com.bilibili.lib.neuron.internal.consumer

import android.os.Parcel
import android.os.Parcelable

/**
 * 一轮上报的结果：策略、事件数、是否成功、HTTP 状态码（网络失败为 -1）。
 */
class ConsumeResult(
    val policy: Int,
    val count: Int,
    val success: Boolean,
    val code: Int,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(policy)
        dest.writeInt(count)
        dest.writeInt(if (success) 1 else 0)
        dest.writeInt(code)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = "ConsumeResult(policy=$policy, count=$count, success=$success, code=$code)"

    companion object CREATOR : Parcelable.Creator<ConsumeResult> {
        /**
         * Reads the fields in the same order writeToParcel writes them, so the two must change
         * together; any int other than 1 reads back as failure.
         */
        override fun createFromParcel(source: Parcel): ConsumeResult =
            ConsumeResult(source.readInt(), source.readInt(), source.readInt() == 1, source.readInt())

        override fun newArray(size: Int): Array<ConsumeResult?> = arrayOfNulls(size)
    }
}
