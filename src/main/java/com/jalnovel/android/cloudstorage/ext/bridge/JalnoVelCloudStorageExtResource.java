/*
 * Holds two public static byte arrays and has no behaviour; any conversion or use of them happens
 * in the code that reads these fields.
 */
package com.jalnovel.android.cloudstorage.ext.bridge;

/**
 * 云存档接口实现类的查找入口：STRING_NAME_1 为适配类名，STRING_NAME_2 为其返回实现类名的静态方法名
 */
public class JalnoVelCloudStorageExtResource {
    public static byte[] STRING_NAME_1 = {99, 111, 109, 46, 103, 97, 109, 101, 46, 115, 100, 107, 46, 98, 117, 105, 108, 100, 101, 114, 46, 65, 100, 97, 112, 116, 101, 114};
    public static byte[] STRING_NAME_2 = {97, 100, 97, 112, 116, 101, 114, 67, 108, 111, 117, 100, 83, 116, 111, 114, 97, 103, 101};
}
