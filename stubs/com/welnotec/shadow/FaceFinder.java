// Stand-in for the native CV library's face detector (the maker's native libraries cannot be had).
// Plain work on the frame it is given: the face is the bounding box of the pixels whose luminance
// differs from the frame's border colour; angles, landmarks, quality and the saved face data are
// derived from that box. Written for this project, not the maker's algorithm.
package com.welnotec.shadow;

import com.welnotec.BaseParams;
import com.welnotec.MMFrame;
import com.welnotec.SingleFaceInfo;

import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
final class FaceFinder {
    /** Luminance difference from the border colour that makes a pixel part of the face. */
    static final int THRESHOLD = 24;
    /** Side of the luminance grid saved as the face's data. */
    static final int GRID = 16;
    /** Angle read when the face's centre sits on the frame's edge. */
    static final float MAX_ANGLE = 45f;
    static final int FORMAT_RGBA = 4;

    private FaceFinder() {
    }

    /**
     * One face. Rects are x_min, y_min, x_max, y_max; rect is in the upright image (the frame
     * turned clockwise by rotate_degree_, then mirrored when fliped_show_), origRect in the frame.
     */
    static final class Face {
        float[] origRect;
        float[] rect;
        int uprightWidth;
        int uprightHeight;
        /** Positive: looking up. */
        float pitch;
        /** Negative: turned left (face left of the centre); positive: turned right. */
        float yaw;
        float roll;
        int quality;
        float prob;
        byte[] grid;

        float[] euler() {
            return new float[]{pitch, yaw, roll};
        }

        float[] landmarks(int n) {
            return ellipse(rect, n);
        }

        float[] origLandmarks(int n) {
            return ellipse(origRect, n);
        }

        SingleFaceInfo toSingleFaceInfo(int trackingId) {
            SingleFaceInfo info = new SingleFaceInfo();
            info.tracking_id_ = trackingId;
            info.face_prob_ = prob;
            info.face_rect_ = rect.clone();
            info.orig_face_rect_ = origRect.clone();
            info.landmarks_96_ = landmarks(96);
            info.landmarks_104_ = landmarks(104);
            info.orig_landmarks_104_ = origLandmarks(104);
            info.euler_angles_ = euler();
            info.features_quality_ = quality;
            return info;
        }
    }

    /**
     * The frame holds a full image of its format: RGBA (format 4) or a luminance plane first
     * (NV21 and the other YUV formats).
     */
    static boolean readable(MMFrame f) {
        if (f == null || f.data_ptr_ == null || f.width_ <= 0 || f.height_ <= 0) {
            return false;
        }
        int bpp = f.format_ == FORMAT_RGBA ? 4 : 1;
        int step = f.step_ > 0 ? f.step_ : f.width_ * bpp;
        return step >= f.width_ * bpp && (long) step * (f.height_ - 1) + (long) f.width_ * bpp <= f.data_ptr_.length;
    }

    static int luma(MMFrame f, int x, int y) {
        byte[] d = f.data_ptr_;
        if (f.format_ == FORMAT_RGBA) {
            int step = f.step_ > 0 ? f.step_ : f.width_ * 4;
            int i = y * step + x * 4;
            return ((d[i] & 0xff) * 299 + (d[i + 1] & 0xff) * 587 + (d[i + 2] & 0xff) * 114) / 1000;
        }
        int step = f.step_ > 0 ? f.step_ : f.width_;
        return d[y * step + x] & 0xff;
    }

    /**
     * The most common luminance along the frame's edge.
     */
    static int borderLuma(MMFrame f) {
        int[] hist = new int[256];
        for (int x = 0; x < f.width_; x++) {
            hist[luma(f, x, 0)]++;
            hist[luma(f, x, f.height_ - 1)]++;
        }
        for (int y = 0; y < f.height_; y++) {
            hist[luma(f, 0, y)]++;
            hist[luma(f, f.width_ - 1, y)]++;
        }
        int best = 0;
        for (int i = 1; i < 256; i++) {
            if (hist[i] > hist[best]) {
                best = i;
            }
        }
        return best;
    }

    /**
     * The face of a readable frame, or null when every pixel has the border colour.
     */
    static Face find(MMFrame f, BaseParams params) {
        int w = f.width_;
        int h = f.height_;
        int bg = borderLuma(f);
        int x0 = w, y0 = h, x1 = -1, y1 = -1;
        long count = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (Math.abs(luma(f, x, y) - bg) > THRESHOLD) {
                    count++;
                    if (x < x0) x0 = x;
                    if (x > x1) x1 = x;
                    if (y < y0) y0 = y;
                    if (y > y1) y1 = y;
                }
            }
        }
        if (count == 0) {
            return null;
        }
        x1++;
        y1++;
        Face face = new Face();
        face.origRect = new float[]{x0, y0, x1, y1};
        int rotation = params == null ? 0 : ((params.rotate_degree_ % 360) + 360) % 360;
        boolean flip = params != null && params.fliped_show_;
        boolean turned = rotation == 90 || rotation == 270;
        face.uprightWidth = turned ? h : w;
        face.uprightHeight = turned ? w : h;
        float[] a = upright(x0, y0, w, h, rotation, flip);
        float[] b = upright(x1, y1, w, h, rotation, flip);
        face.rect = new float[]{Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1])};

        float halfW = face.uprightWidth / 2f;
        float halfH = face.uprightHeight / 2f;
        float cx = (face.rect[0] + face.rect[2]) / 2f;
        float cy = (face.rect[1] + face.rect[3]) / 2f;
        face.yaw = (cx - halfW) / halfW * MAX_ANGLE;
        face.pitch = (halfH - cy) / halfH * MAX_ANGLE;
        face.roll = 0f;

        int side = Math.min(x1 - x0, y1 - y0);
        boolean inside = x0 > 0 && y0 > 0 && x1 < w && y1 < h;
        face.quality = inside && side * 10 >= Math.min(w, h) ? 1 : 0;
        face.prob = count / (float) ((long) (x1 - x0) * (y1 - y0));
        face.grid = grid(f, x0, y0, x1, y1);
        return face;
    }

    /**
     * Where a frame point lands once the frame is turned clockwise by rotation and mirrored when
     * flip is set.
     */
    static float[] upright(float x, float y, int w, int h, int rotation, boolean flip) {
        float nx;
        float ny;
        int uw;
        switch (rotation) {
            case 90:
                nx = h - y;
                ny = x;
                uw = h;
                break;
            case 180:
                nx = w - x;
                ny = h - y;
                uw = w;
                break;
            case 270:
                nx = y;
                ny = w - x;
                uw = h;
                break;
            default:
                nx = x;
                ny = y;
                uw = w;
                break;
        }
        if (flip) {
            nx = uw - nx;
        }
        return new float[]{nx, ny};
    }

    /**
     * The box's mean luminance over a GRID x GRID grid of cells.
     */
    static byte[] grid(MMFrame f, int x0, int y0, int x1, int y1) {
        byte[] out = new byte[GRID * GRID];
        int bw = x1 - x0;
        int bh = y1 - y0;
        for (int gy = 0; gy < GRID; gy++) {
            int cy0 = y0 + gy * bh / GRID;
            int cy1 = Math.max(cy0 + 1, y0 + (gy + 1) * bh / GRID);
            for (int gx = 0; gx < GRID; gx++) {
                int cx0 = x0 + gx * bw / GRID;
                int cx1 = Math.max(cx0 + 1, x0 + (gx + 1) * bw / GRID);
                long sum = 0;
                int n = 0;
                for (int y = cy0; y < cy1 && y < f.height_; y++) {
                    for (int x = cx0; x < cx1 && x < f.width_; x++) {
                        sum += luma(f, x, y);
                        n++;
                    }
                }
                out[gy * GRID + gx] = (byte) (n == 0 ? 0 : sum / n);
            }
        }
        return out;
    }

    /**
     * n points on the ellipse inside the rect, from its left end round through its bottom:
     * all x values, then all y values.
     */
    static float[] ellipse(float[] rect, int n) {
        float[] out = new float[n * 2];
        float cx = (rect[0] + rect[2]) / 2f;
        float cy = (rect[1] + rect[3]) / 2f;
        float rx = (rect[2] - rect[0]) / 2f;
        float ry = (rect[3] - rect[1]) / 2f;
        for (int i = 0; i < n; i++) {
            double t = Math.PI - 2 * Math.PI * i / n;
            out[i] = cx + rx * (float) Math.cos(t);
            out[i + n] = cy + ry * (float) Math.sin(t);
        }
        return out;
    }
}
