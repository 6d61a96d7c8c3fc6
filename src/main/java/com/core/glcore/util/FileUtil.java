/*
 * File helpers: an existence check, a recursive delete, and zip extraction that keeps every entry
 * inside the target folder.
 */
package com.core.glcore.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {

    /**
     * Returns false for a null path instead of throwing.
     */
    public static boolean exist(String path) {
        return path != null && new File(path).exists();
    }

    public static void deleteFile(String path) {
        if (path != null) {
            deleteFile(new File(path));
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles gives null for a plain file, so only folders recurse. Children go first
        // because a folder can be deleted only once it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static class ZipUtil {
        /**
         * Unpacks every entry of the zip file into destDir, keeping the entries' folders. An
         * entry that would land outside destDir is refused.
         */
        public static void decompress(String zipPath, String destDir) throws Exception {
            File dest = new File(destDir);
            // The trailing separator stops a sibling folder such as dest2 from passing a prefix
            // test meant for dest.
            String destCanonical = dest.getCanonicalPath() + File.separator;
            try (ZipFile zip = new ZipFile(zipPath)) {
                java.util.Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    File out = new File(dest, entry.getName());
                    // Canonical paths resolve .. and links, so an entry named ../x is caught here
                    // before anything is written.
                    if (!out.getCanonicalPath().startsWith(destCanonical)) {
                        throw new IOException("zip entry outside target: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    // Parent folders are made for file entries too, because a zip need not list a
                    // folder entry before the files inside it.
                    out.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                        byte[] buf = new byte[8192];
                        int n;
                        // Copies in 8 KB chunks until read returns -1 at the end of the entry.
                        while ((n = in.read(buf)) > 0) {
                            os.write(buf, 0, n);
                        }
                    }
                }
            }
        }
    }
}
