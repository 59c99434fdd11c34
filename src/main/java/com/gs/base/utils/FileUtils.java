package com.gs.base.utils;

import android.os.Build;
import android.os.StatFs;

import com.base.trackingdata.Track;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Utility methods for file operations.
 */
public class FileUtils {

    /**
     * Computes the size of a given directory or file. In case of a file, its size will be returned;
     * otherwise, it will compute the size of the directory in certain depth.
     *
     * @param directory the directory to be computed
     * @param depth     the depth to be computed in the directory; should be at least 1
     * @return size in byte of this directory or file
     * @throws IllegalArgumentException if depth is smaller than 1 or the directory doesn't exist
     */
    public static long dirSizeInDepth(final File directory, final int depth) throws IllegalArgumentException {
        // Depth 1 counts only files directly inside `directory`. Depth 2 also counts files in its
        // immediate subdirectories, and so on.
        if (depth < 1)
            throw new IllegalArgumentException("depth shouldn't be smaller than 1");
        if (!directory.exists())
            throw new IllegalArgumentException("directory doesn't exist");
        // A plain file returns its own length, and depth has no effect.
        if (!directory.isDirectory())
            return directory.length();

        final File[] contentsRoot = directory.listFiles();
        // An unreadable directory (listFiles returns null) counts as size 0.
        if (contentsRoot == null || contentsRoot.length == 0)
            return 0L;

        final List<List<File>> filesInDepth = new ArrayList<>();
        filesInDepth.add(Arrays.asList(contentsRoot));

        long size = 0L;
        for (int i = 0; i < depth; i++) {
            if (filesInDepth.get(i).isEmpty())
                break;
            // Lists are added until there is one per level, so index i + 1 exists whenever a
            // directory at level i is expanded.
            if (filesInDepth.size() < depth)
                filesInDepth.add(new ArrayList<File>());

            for (final File f : filesInDepth.get(i)) {
                if (f.isFile())
                    size += f.length();
                else if (f.isDirectory() && i + 1 < depth) {
                    final File[] contents = f.listFiles();
                    if (contents != null && contents.length > 0)
                        filesInDepth.get(i + 1).addAll(Arrays.asList(contents));
                }
            }
        }

        return size;
    }

    /**
     * Delete a file or recursively all files and directories under it.
     *
     * @param file a file which may be a directory
     * @throws IllegalArgumentException file not found
     */
    public static void traverseDelete(final File file) throws IllegalArgumentException {
        if (!file.exists())
            throw new IllegalArgumentException("file doesn't exist");
        // a file, then delete it directly
        if (file.isFile()) {
            file.delete();
            return;
        }

        final List<File> dirs = new ArrayList<>();
        dirs.add(file);
        // Breadth-first walk: `dirs` grows while it is iterated, and the loop ends once i passes
        // the last queued directory.
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            if (dirs.size() - 1 < i)
                break;
            final File dir = dirs.get(i);
            final File[] files = dir.listFiles();
            // Unreadable or empty directories are skipped here, but are still deleted in the
            // reverse pass below.
            if (files == null || files.length <= 0)
                continue;
            for (final File f : files) {
                if (f.isFile())
                    f.delete();
                else
                    dirs.add(f);
            }
        }

        // delete all the directories, including file, in reverse order of traversal
        for (int i = dirs.size() - 1; i >= 0; i--)
            dirs.get(i).delete();
    }

    /**
     * Archive a file or a directory into zipped one.
     *
     * @param src         a source file, may be a directory
     * @param destZip     a destination file with zip extension
     * @param includeRoot whether to include the root directory proper
     * @throws IllegalArgumentException
     * @throws IOException
     */
    public static void zip(final File src, final File destZip, final boolean includeRoot)
            throws IllegalArgumentException, IOException {
        if (!src.exists())
            throw new IllegalArgumentException("src file doesn't exist");
        if (destZip.isDirectory())
            throw new IllegalArgumentException("destZip should be a file");

        final List<List<File>> filesInDepth = new ArrayList<>();
        // a container for starting files, no matter the `src` file is, a file or directory
        if (!includeRoot) {
            if (src.isDirectory()) {
                final File[] firstFiles = src.listFiles();
                if (firstFiles != null && firstFiles.length > 0) {
                    final List<File> files = new ArrayList<>(Arrays.asList(firstFiles));
                    filesInDepth.add(files);
                } else
                    filesInDepth.add(new ArrayList<File>());
            } else
                filesInDepth.add(Collections.singletonList(src));
        } else
            filesInDepth.add(Collections.singletonList(src));

        URI srcPath = (includeRoot && src.getAbsoluteFile().getParentFile() != null
                ? src.getAbsoluteFile().getParentFile() : src).toURI();
        FileOutputStream fos = new FileOutputStream(destZip);
        ZipOutputStream zos = new ZipOutputStream(fos);

        try {
            // Entries use the DEFLATED method but at level 0, so data is framed as deflate yet not
            // compressed.
            zos.setMethod(ZipOutputStream.DEFLATED);
            // level 0, no compression
            zos.setLevel(Deflater.NO_COMPRESSION);

            // Breadth-first by level: each pass appends the next level's list, and the walk stops
            // at the first empty level.
            for (int i = 0; i < Integer.MAX_VALUE; i++) {
                if (filesInDepth.get(i).isEmpty())
                    break;
                filesInDepth.add(new ArrayList<>());
                for (final File f : filesInDepth.get(i)) {
                    // Entry names are paths relative to `src` (to its parent with includeRoot, so the
                    // root directory gets its own entry). Directory URIs end in "/", so
                    // directories become directory entries.
                    final URI filePath = srcPath.relativize(f.toURI());
                    final String pathName = filePath.getPath();
                    // An empty relative path means `f` is `src` itself. A file then takes its own
                    // name, and a directory root gets no entry.
                    if (pathName == null || pathName.isEmpty()) {
                        // a dead end of this branch
                        if (f.isFile()) {
                            final ZipEntry entry = new ZipEntry(f.getName());
                            zos.putNextEntry(entry);
                        }
                    } else {
                        final ZipEntry entry = new ZipEntry(pathName);
                        zos.putNextEntry(entry);
                    }

                    if (f.isDirectory()) {
                        final File[] contents = f.listFiles();
                        if (contents != null && contents.length > 0)
                            filesInDepth.get(i + 1).addAll(Arrays.asList(contents));
                    } else {
                        FileInputStream fis = new FileInputStream(f);
                        try {
                            byte[] buffer = new byte[2048];
                            int length;
                            // read returns -1 only at end of stream; a 0-byte read writes nothing
                            // and the loop goes on.
                            while ((length = fis.read(buffer)) >= 0)
                                zos.write(buffer, 0, length);
                        } finally {
                            fis.close();
                        }
                    }
                    zos.closeEntry();
                }
                zos.closeEntry();
            }
        } finally {
            zos.close();
            fos.close();
        }
    }

    /**
     * Unzip zipped file into a destination directory.
     *
     * @param srcZip  a source zipped file
     * @param destDir destination directory
     * @throws IllegalArgumentException if any of the specified file/directory was not found
     * @throws IOException              generic IO exception
     */
    public static void unzip(final File srcZip, final File destDir)
            throws IllegalArgumentException, IOException, URISyntaxException {
        if (!srcZip.exists())
            throw new IllegalArgumentException("srcZip doesn't exist");
        if (!destDir.exists())
            throw new IllegalArgumentException("destDir doesn't exist");
        if (!destDir.isDirectory())
            throw new IllegalArgumentException("destDir should be a directory");


        ZipFile zipFile = new ZipFile(srcZip);
        try {
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements()) {
                final ZipEntry entry = zipEntries.nextElement();
                final String entryName = entry.getName();
                //将待写入文件的路径做字符串拼接，避免路径的目标是目录以外的其他文件
                //使用getCanonicalPath确保当entryName存在多个../时，实际父目录仍然是destDir
                File file = new File(destDir, entryName);
                String curCanonicalPath = file.getCanonicalPath();
                String targetCanonicalPath = destDir.getCanonicalPath();
                if (!curCanonicalPath.startsWith(targetCanonicalPath)) {
                    throw new SecurityException("Illegal file path in zip: " + entryName);
                }

                //将跳到父目录的文件上报后台并跳过
                if (entryName.contains("../")) {
                    Map<String, String> extension = new HashMap<>();
                    extension.put("file_path", entryName);
                    Track.getInstance().reportProductEvent("", "FileUtils.unzip.IllegalFilePath", extension);
                    continue;
                }
                if (entry.isDirectory()) {
                    //目录
                    file.mkdirs();
                } else {
                    //文件
                    File parentDir = new File(file.getParent());
                    parentDir.mkdirs();
                    // An existing file at the same path is overwritten.
                    InputStream in = zipFile.getInputStream(entry);
                    FileOutputStream fileOut = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[2048];
                        int length;
                        while ((length = in.read(buffer)) >= 0)
                            fileOut.write(buffer, 0, length);
                    } finally {
                        in.close();
                        fileOut.close();
                    }
                }
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * Across a whole file to perform some hashing algorithm as it consumes the file
     *
     * @param digest the message digest implementation for given algorithm
     * @param file   the file to be passed by hashing algorithm
     * @return the output bytes using given hashing algorithm
     */
    public static byte[] hash(final MessageDigest digest, final File file)
            throws IOException {
        final FileInputStream input = new FileInputStream(file);
        try {
            byte[] buf = new byte[2048];
            int length;
            while ((length = input.read(buf)) >= 0)
                digest.update(buf, 0, length);

            // digest() also resets the MessageDigest, but bytes passed to it before this call are
            // included in the result.
            return digest.digest();
        } finally {
            input.close();
        }
    }

    /**
     * Check whether the given path doesn't exist or points to an empty directory
     *
     * @param dirPath the given directory path
     * @return true if the path doesn't exist or points to an empty directory, otherwise false
     */
    public static boolean isDirEmpty(String dirPath) {
        final File dir = new File(dirPath);
        if (!dir.exists())
            return true;
        // A path to a regular file is never empty. A directory that cannot be listed counts as
        // empty.
        if (dir.isDirectory()) {
            final File[] files = dir.listFiles();
            return files == null || files.length == 0;
        }

        return false;
    }

    /**
     * Gets available space in bytes of a given path.
     *
     * @param path file system root path
     * @return available space in bytes
     * @throws IllegalArgumentException
     */
    public static long availableSpace(final String path) throws IllegalArgumentException {
        // IllegalArgumentException will be thrown if `path` dosen't exist
        final StatFs stats = new StatFs(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            return stats.getAvailableBytes();
        // The cast to long comes before the multiply. For example, 1,000,000 blocks × 4096 bytes =
        // 4,096,000,000 would overflow int.
        return (long) stats.getAvailableBlocks() * stats.getBlockSize();
    }
}
