/*
 * Streams one packaged asset into a file path in 8 KB chunks. The context is held only weakly, so
 * once it has been collected the copy is skipped.
 */
package com.dorviria.mcamera.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class CopyAssetsToSDCard {

    /**
     * Copies an asset to a file. Does nothing once the context is gone; a failed copy is printed.
     */
    public static void copyAssertFileToSDcard(WeakReference<Context> context, String assetName, String destPath) {
        Context ctx = context == null ? null : context.get();
        if (ctx == null) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = ctx.getAssets().open(assetName);
            // Creates or truncates the destination. If opening it fails, the already opened input
            // is still closed in finally.
            out = new FileOutputStream(destPath);
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream. Only the bytes read in each pass are written,
            // since the last chunk is usually shorter than the buffer.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // The caller gets no signal of failure, and any bytes already written stay in the
            // file.
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
