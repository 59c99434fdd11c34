package com.bilibili.lib.blconfig

import java.io.File

/**
 * 一套配置环境：label 为预置资源目录 blconfig/<label>/ 与 CDN 路径中的名字，数据存放在 baseDir/blconfig 下。
 */
class Env(val label: String, val baseDir: File)
