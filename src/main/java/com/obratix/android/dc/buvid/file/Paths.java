/*
 * Builds and checks file paths on shared external storage for the ID files. A path is returned
 * only when storage is mounted and its parent directory exists or can be created. Otherwise the
 * public methods return null, or false for filePathExist. The package pair is a directory named
 * after the package under the storage root, plus a directory named by the package name's hashCode
 * inside the public Documents folder. The common path puts the file directly in Documents.
 */
package com.obratix.android.dc.buvid.file;

import android.os.Build;
import android.os.Environment;

import com.android.data.sdk.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class Paths {

    private static final String TAG = "biliid.fileutils";

    public static void deleteExternalFilePaths(List<String> externalPaths) {
        if (externalPaths == null) {
            return;
        }
        // Each deletion is tried on its own; an exception is logged and the loop goes on. A false
        // result from delete is not reported.
        for (String path: externalPaths) {
            try {
                (new File(path)).delete();
            } catch (Exception e) {
                LogUtils.e(TAG, "Error delete path "+path+" with " + e.getMessage());
            }
        }
    }

    /**
     * Example: pn "com.x" and fn "env" give [root/com.x/env, Documents/<hashCode of "com.x">/env].
     * A directory that cannot be created puts a null entry in the list instead of failing the
     * call.
     */
    public static List<String> getExternalPackagePaths(String pn,String fn) {
        try {
            List<String> paths;
            if (!checkExternalStorage()) {
                return null;
            }
            paths = new ArrayList<>();
            paths.add(getPackagePath(pn,fn));
            paths.add(getDocumentsPath(pn,fn));
            return paths;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getExternalCommonPath(String fn) {
        try {
            if (!checkExternalStorage()) {
                return null;
            }
            File parent = getDocumentsRootFile();
            return getFilePathInDir(parent, fn);
        } catch (Exception e) {
            return null;
        }
    }


    public static boolean filePathExist(String path) {
        try {
            return (new File(path)).exists();
        } catch (Exception e) {
            return false;
        }
    }

    private static String getDocumentsPath(String pn,String fn) {
        File parent = getDocumentsRootFile();
        // String.hashCode depends only on the characters, so a package maps to the same folder on
        // every run. The value can be negative, which gives a name with a leading minus sign.
        parent = new File(parent, String.valueOf(pn.hashCode()));
        return getFilePathInDir(parent, fn);
    }

    private static String getPackagePath(String pn,String fn) {
        File filesDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + pn);
        return getFilePathInDir(filesDir, fn);
    }

    private static String getFilePathInDir(File filesDir,String fn) {
        if (filesDir == null) {
            return null;
        }

        // Creates missing directories as a side effect, so building a path can change storage.
        boolean isDirExists = filesDir.exists() || filesDir.mkdirs();

        if (!isDirExists) {
            return null;
        }
        String cacheDir = filesDir.getAbsolutePath();
        String path = cacheDir + File.separator + fn;
        return path;
    }

    private static boolean checkExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static File getDocumentsRootFile() {
        File filesDir;
        // Before API 19 the Documents folder is built by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            filesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        } else {
            filesDir = new File(Environment.getExternalStorageDirectory() + "/Documents");
        }
        //noinspection ConstantConditions
        return filesDir;
    }
}
