/*
 * Compresses a bitmap into a file. Failure comes back as false, and I/O errors are logged through
 * Log4Cam.
 */
package com.core.glcore.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Writes the bitmap as a JPEG of the given quality; false when it could not be written.
     */
    public static boolean saveImage(Bitmap bitmap, int quality, File file) {
        return save(bitmap, Bitmap.CompressFormat.JPEG, quality, file);
    }

    /**
     * Writes the bitmap in the given format, making the file's folder first; false when it could
     * not be written.
     */
    static boolean save(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            // The result of mkdirs is not checked. If the folder is still missing, opening the
            // stream throws and the method returns false.
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress reports its own failure as false; try-with-resources closes the stream in
            // either case.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Log4Cam.e("ImageUtils", "save " + file + " failed: " + e);
            return false;
        }
    }
}
