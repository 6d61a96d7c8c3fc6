/*
 * Converts and reshapes Android bitmaps: it extracts raw pixel or PNG bytes, rotates images, and
 * crops either an image file or an NV21 camera frame. Both decodeBitmap variants crop first and
 * then pass the crop to rotateBitmap. That method recycles its input whenever it produces a new
 * bitmap, so a bitmap handed to it must not be used afterwards.
 */
package com.dorviria.scan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.text.TextUtils;

import com.dorviria.scan.bean.MNFace;
import com.dorviria.scan.config.MRegisterScanConfig;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;

public class BitmapUtils {

    private static final int MAX_PIEXL_CRI = 2500;
    /**
     * 获取颜色
     */
    public static byte[] getArgbByte(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("the bitmap is null");
        }
        byte[] arrayColor = null;
        try {
            // The buffer is sized as row bytes times height, e.g. 400 × 50 = 20000 bytes for a
            // 100×50 ARGB_8888 bitmap. The bytes keep the bitmap's own pixel layout, and a failed
            // copy leaves the result null.
            int byteCount = bitmap.getRowBytes() * bitmap.getHeight();
            ByteBuffer buffer = ByteBuffer.allocate(byteCount);
            bitmap.copyPixelsToBuffer(buffer);
            arrayColor = buffer.array();
        } catch (Exception e) {
        }
        return arrayColor;
    }


    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        byte[] result = null;
        if (bitmap == null) return result;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG,
                100, baos);
        result = baos.toByteArray();
        return result;
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotateBitmap(Bitmap bm,
                                      float orientationDegree) {

        if (bm == null) return null;

        int w = bm.getWidth();
        int h = bm.getHeight();
        Matrix m = new Matrix();
        m.setRotate(orientationDegree);
        Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, w, h, m, false);
        // createBitmap can return the source itself, so the input is recycled only when a distinct
        // bitmap was made.
        if (!rotated.equals(bm)) {
            bm.recycle();
        }
        return rotated;
    }

    /**
     * 裁剪这张图片（不一定是方形）
     */
    public static Bitmap decodeBitmap(String path, float[] rect, int scale, int restoreDegree) {
        if (TextUtils.isEmpty(path)
                || rect == null || rect.length != 4) {
            return null;
        }

        Bitmap result = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // With a sample size the file is decoded downscaled (scale 2 halves each side). The rect
        // must therefore be left, top, right, bottom in decoded pixels, and a crop outside those
        // bounds makes createBitmap throw.
        options.inSampleSize = scale;

        Bitmap src = BitmapFactory.decodeFile(path, options);

        if (src != null) {

            Bitmap croped = Bitmap.createBitmap(src,
                    (int)rect[0], (int)rect[1],
                    (int) (rect[2] - rect[0]),
                    (int) (rect[3] - rect[1]));

            result = rotateBitmap(croped, restoreDegree);
        }


        return result;
    }


    /**
     * 将 NV21 预览帧按中心区域裁剪、解码并旋转为图片
     */
    public static Bitmap decodeBitmap(MRegisterScanConfig config, float[] rect, MNFace mnFace, byte[] data) {
        Bitmap result = null;
        if (data == null || data.length <= 0 || config == null) {
            return result;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, config.width, config.height, null);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Without a four-value rect the half-extents are half the frame, so a 640×480 frame is
        // cropped to its full 0,0 to 640,480.
        int rectHeight = config.width / 2;
        int rectWidth = config.height / 2;
        if (rect != null && rect.length == 4) {
            rectHeight = (int) (rect[3] - rect[1]);
            rectWidth = (int) (rect[2] - rect[0]);
        }

        // The box is centred on the frame and clamped to it. It uses rectHeight horizontally and
        // rectWidth vertically: on 640×480 with a rect 200 wide and 100 tall, x runs 220 to 420
        // and y runs 40 to 440.
        int center_left = (config.width / 2 - rectHeight) >= 0
                ? (config.width / 2 - rectHeight)
                : 0;

        int center_top = (config.height / 2 - rectWidth) >= 0
                ? (config.height / 2 - rectWidth)
                : 0;

        int center_right = (config.width / 2 + rectHeight) >= config.width
                ? config.width
                : (config.width / 2 + rectHeight);

        int center_bottom = (config.height / 2 + rectWidth) >= config.height
                ? config.height
                : (config.height / 2 + rectWidth);

        RectF rectF = null;
        if (mnFace != null) {
            rectF =  new RectF(center_left, center_top, center_right, center_bottom);
            // The face gets the box in frame coordinates, before any scaling or rotation.
            mnFace.rect = rectF;
        }


        Rect cropRect = new Rect(center_left, center_top, center_right, center_bottom);
        yuvimage.compressToJpeg(cropRect, 100, outputStream);
        byte[] rawImage = outputStream.toByteArray();
        SoftReference<Bitmap> bitmapRef = null ;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = config.bmpScaleSize;
        opts.inPreferredConfig = config.inPreferredConfig;

        bitmapRef = new SoftReference<Bitmap>(BitmapFactory
                .decodeByteArray(rawImage, 0, rawImage.length,
                        opts));

        Utils.closeStream(outputStream);
        // Front-camera frames are turned by the negated rotateDegree and other frames by
        // restoreDegree. If decoding failed or the soft reference was cleared, rotateBitmap
        // receives null and returns null.
        result = rotateBitmap(bitmapRef.get(), config.isFrontCamera ? -config.rotateDegree : config.restoreDegree);
        return result;
    }
}
