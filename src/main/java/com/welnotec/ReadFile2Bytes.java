/*
 * Loads a whole file into one array sized from its length.
 */
package com.welnotec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a model file whole. A missing or unreadable file gives null, which the native loader
 * refuses.
 */
public class ReadFile2Bytes {
    public static byte[] StringPath2Bytes(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // Fails for directories as well as for missing paths.
        if (!file.isFile()) {
            return null;
        }
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            // A read may stop short, so a 10-byte file may arrive as 6 bytes and then 4. An empty
            // file skips the loop and yields an empty array, not null.
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    return null;
                }
                off += n;
            }
        } catch (IOException e) {
            return null;
        }
        return bytes;
    }
}
