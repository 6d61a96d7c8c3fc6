/*
 * Saves a bitmap to a path and picks the image format from the path's extension. A failed write
 * reported by ImageUtils becomes an exception.
 */
package com.core.glcore.util;

import android.graphics.Bitmap;

import java.io.File;

public class BitmapPrivateProtocolUtil {
    /**
     * Saves a photo: PNG for a ".png" path, JPEG otherwise. Throws when the file cannot be
     * written, so the caller can report the failure.
     */
    public static void saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            throw new IllegalArgumentException("no bitmap or path");
        }
        File file = new File(path);
        boolean ok;
        // The test ignores case, so .PNG also selects PNG. PNG is lossless and ignores the quality
        // of 100; every other extension is written as JPEG at quality 95.
        if (path.toLowerCase().endsWith(".png")) {
            ok = ImageUtils.save(bitmap, Bitmap.CompressFormat.PNG, 100, file);
        } else {
            ok = ImageUtils.saveImage(bitmap, 95, file);
        }
        if (!ok) {
            throw new IllegalStateException("could not save " + path);
        }
    }
}
