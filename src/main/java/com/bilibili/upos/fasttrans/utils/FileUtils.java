/*
 * Static-only helper, with a private constructor, for removing a file or a whole directory tree.
 */
package com.bilibili.upos.fasttrans.utils;

import java.io.File;

/**
 * 文件工具
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * 删除文件或目录（含其内容），不抛出异常。
     */
    public static boolean deleteQuietly(File file) {
        if (file == null) {
            return false;
        }
        try {
            // listFiles is null for a plain file, so only directories recurse. Children go first
            // because File.delete fails on a non-empty directory.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteQuietly(child);
                }
            }
            // Only this file's own deletion decides the result; a child that could not be deleted
            // shows up as the parent failing to delete.
            return file.delete();
        } catch (Exception e) {
            return false;
        }
    }
}
