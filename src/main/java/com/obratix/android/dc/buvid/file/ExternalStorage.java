/*
 * Loads the persisted ID record through Reader, passing the legacy file name before the public
 * one, and returns Reader's result unchanged.
 */
package com.obratix.android.dc.buvid.file;

public class ExternalStorage {

    public static final String STORAGE_FILE_LEGACY = "environment";
    public static final String STORAGE_FILE_PUBLIC = "environment.pub";

    static PersistEnv load() {
        return Reader.read(
                STORAGE_FILE_LEGACY,
                STORAGE_FILE_PUBLIC
        );
    }
}
