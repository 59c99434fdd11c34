/*
 * Turns the removal marker Unit into null and passes other values through.
 */
package com.bilibili.lib.blkv.internal

internal val Value.removedToNullValue: Any?
    get() = if (value === Unit) null else value
