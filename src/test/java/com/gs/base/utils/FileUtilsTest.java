/*
 * Exercises FileUtils zip and unzip on real files in a temporary folder. It covers a round trip
 * with and without the source folder as the entry root, an empty folder, and an archive whose
 * entries point outside the target. Entry names are read back through ZipFile and sorted, so the
 * checks don't depend on the order in which zip writes them. It also checks dirSizeInDepth byte
 * counts and that traverseDelete removes a whole tree.
 */
package com.gs.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File file, String text) throws Exception {
        // Creates missing parent folders so nested paths like deep/b.txt can be written in one
        // call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry e : Collections.list(zipFile.entries())) names.add(e.getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void zipUnzipRoundTrip() throws Exception {
        File src = tmp.newFolder("save");
        write(new File(src, "a.txt"), "alpha");
        write(new File(src, "deep/b.txt"), "beta");
        File zip = new File(tmp.getRoot(), "save.zip");

        FileUtils.zip(src, zip, false);
        // With false, entries are relative to src, and a folder gets its own entry ending in a
        // slash.
        assertEquals(List.of("a.txt", "deep/", "deep/b.txt"), entries(zip));
        File out = tmp.newFolder("out");
        FileUtils.unzip(zip, out);
        assertEquals("alpha", read(new File(out, "a.txt")));
        assertEquals("beta", read(new File(out, "deep/b.txt")));
        // Depth 2 counts a.txt and deep/b.txt, 5 + 4 = 9 bytes; depth 1 sees only the top-level
        // a.txt, 5 bytes.
        assertEquals(9, FileUtils.dirSizeInDepth(out, 2));
        assertEquals(5, FileUtils.dirSizeInDepth(out, 1));

        FileUtils.zip(src, zip, true);
        // With true, every entry is prefixed by the source folder's name, save/.
        assertEquals(List.of("save/", "save/a.txt", "save/deep/", "save/deep/b.txt"), entries(zip));
        File rooted = tmp.newFolder("rooted");
        FileUtils.unzip(zip, rooted);
        assertEquals("beta", read(new File(rooted, "save/deep/b.txt")));

        FileUtils.traverseDelete(src);
        assertFalse(src.exists());
    }

    @Test
    public void emptyFolderGivesEmptyZip() throws Exception {
        File zip = new File(tmp.getRoot(), "empty.zip");
        // An empty folder still yields a readable zip file, just one with no entries.
        FileUtils.zip(tmp.newFolder("empty"), zip, false);
        assertTrue(entries(zip).isEmpty());
    }

    @Test
    public void unzipRefusesEscapingEntryAndSkipsDotDotInside() throws Exception {
        File zip = new File(tmp.getRoot(), "evil.zip");
        // Written in this order: an entry with .. that resolves back inside, a plain one, then one
        // that leaves the target folder.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            zos.putNextEntry(new ZipEntry("ok/../inside.txt"));
            zos.write("x".getBytes(StandardCharsets.UTF_8));
            zos.putNextEntry(new ZipEntry("kept.txt"));
            zos.write("y".getBytes(StandardCharsets.UTF_8));
            zos.putNextEntry(new ZipEntry("../escaped.txt"));
            zos.write("z".getBytes(StandardCharsets.UTF_8));
        }
        File out = tmp.newFolder("target");
        // unzip throws SecurityException at the escaping entry, after the entries before it have
        // been handled.
        try {
            FileUtils.unzip(zip, out);
            fail("escaping entry accepted");
        } catch (SecurityException expected) {
        }
        // The escaping entry is never written next to the target folder.
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        // The entry containing .. is skipped even though it resolves inside, while kept.txt, which
        // follows it, is written.
        assertFalse(new File(out, "inside.txt").exists());
        assertEquals("y", read(new File(out, "kept.txt")));
    }
}
