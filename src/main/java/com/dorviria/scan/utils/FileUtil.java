/*
 * Locates, reads and writes files under the SDK's folder tree in the app's internal storage.
 * getDir resolves an MDir to a folder and creates it, and getFile joins a name onto that folder.
 * readBytes sizes its buffer from the file length and loops until the buffer is full, writeBytes
 * overwrites, and deleteDir removes a tree depth first.
 */
package com.dorviria.scan.utils;

import com.dorviria.scan.app.MAppContext;
import com.dorviria.scan.cache.MDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Files of the SDK. Every MDir is a folder under the app's files dir: mn is the root "mn", the
 * others are folders inside it (for example mn_faces is mn/faces).
 */
public class FileUtil {

    /**
     * Creates the folder if needed; null when it cannot be made.
     */
    public static File getDir(MDir dir) {
        File root = new File(MAppContext.getContext().getFilesDir(), MDir.mn.toString());
        // Example: MDir.mn gives files/mn itself, and any other value gives files/mn/ followed by
        // that value's toString.
        File folder = dir == MDir.mn ? root : new File(root, dir.toString());
        // An existing folder skips mkdirs. mkdirs also creates the root when it is missing.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        return folder;
    }

    /**
     * The file is not created here.
     */
    public static File getFile(MDir dir, String name) {
        // When getDir returns null, the parent is null and the name resolves relative to the
        // working directory, not under the SDK folder.
        return new File(getDir(dir), name);
    }

    public static File newFile(String path) {
        return new File(path);
    }

    public static byte[] readBytes(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            // The length is read once. If the file shrinks while being read, the loop stops at end
            // of stream and the rest of the array stays zero.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } finally {
            Utils.closeStream(in);
        }
    }

    public static String readStr(File file) throws IOException {
        return new String(readBytes(file), StandardCharsets.UTF_8);
    }

    /**
     * Replaces the file's content; false when the write fails.
     */
    public static boolean writeBytes(byte[] data, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            // Returning inside try still runs finally, so the stream is closed on both the success
            // and failure paths.
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            Utils.closeStream(out);
        }
    }

    /**
     * Deletes the folder and everything in it; a null folder is ignored.
     */
    public static void deleteDir(File dir) {
        if (dir == null) {
            return;
        }
        // listFiles returns null for plain files and unreadable folders, so the recursion stops
        // there and the file itself is deleted below.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDir(f);
            }
        }
        // Runs after the children are removed, since a folder can only be deleted when empty. A
        // failed delete is ignored.
        dir.delete();
    }
}
