/*
 * Holds one udid; IdExternalStorage.load sets the package-private field directly.
 */
package com.base.commonlib.udid;

/**
 * 外部存储中保存的设备标识
 */
public class IdEnv {
    String udid;
}
