package com.bilibili.lib.blconfig.internal

/**
 * 预置 ab.json：实验名到开关。
 */
internal class ABBean : HashMap<String, Boolean>()
