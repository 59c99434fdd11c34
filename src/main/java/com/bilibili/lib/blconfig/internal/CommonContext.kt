/*
 * Holds what ConfigManager.init sets; app is lateinit, so reading it before init throws.
 */
package com.bilibili.lib.blconfig.internal

import android.content.Context

internal object CommonContext {
    lateinit var app: Context

    // CDN 根地址，各类数据在 <cdnPrefix>/<type>/<label>/<version>.json
    var cdnPrefix: String = ""
}
