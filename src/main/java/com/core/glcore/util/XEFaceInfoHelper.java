/*
 * Turns the face tracking results of a frame into engine face records and hands all of them to
 * XEFace in one call. setVisualZoomFactors may run on another thread, so the zoom pair sits behind
 * the class lock and setFaceInfo copies it once per frame. Pixel values are divided by the upright
 * frame size and then pushed out from the centre by toView.
 */
package com.core.glcore.util;

import com.core.glcore.cv.MMCVInfo;
import com.dorviria.xeengine.bean.XEFaceInfo;
import com.dorviria.xeengine.xnative.XEFace;
import com.welnotec.SingleFaceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the faces of each frame to the 3D engine, in coordinates of the shown view from 0 to 1:
 * the upright image's coordinates widened by the view's zoom (a factor below 1 means the view
 * shows only that part of the image).
 */
public class XEFaceInfoHelper {
    private static float zoomWidth = 1.0f;
    private static float zoomHeight = 1.0f;

    public static synchronized void setVisualZoomFactors(float widthFactor, float heightFactor) {
        // A zero or negative factor falls back to 1, which also keeps toView from dividing by
        // zero.
        zoomWidth = widthFactor > 0 ? widthFactor : 1.0f;
        zoomHeight = heightFactor > 0 ? heightFactor : 1.0f;
    }

    public static void setFaceInfo(MMCVInfo mmcvInfo) {
        List<XEFaceInfo> faces = new ArrayList<>();
        // With no frame data the list stays empty, and the engine is still called with that empty
        // list.
        SingleFaceInfo[] infos = mmcvInfo == null || mmcvInfo.videoInfo == null ? null : mmcvInfo.videoInfo.facesinfo_;
        if (infos != null && mmcvInfo.width > 0 && mmcvInfo.height > 0) {
            // A frame turned a quarter swaps its sides, so coordinates are divided by the upright
            // width and height.
            boolean turned = mmcvInfo.cameraDegree % 180 != 0;
            float w = turned ? mmcvInfo.height : mmcvInfo.width;
            float h = turned ? mmcvInfo.width : mmcvInfo.height;
            float zw;
            float zh;
            // Both factors are read under one lock, so a frame never mixes an old width factor
            // with a new height factor.
            synchronized (XEFaceInfoHelper.class) {
                zw = zoomWidth;
                zh = zoomHeight;
            }
            for (SingleFaceInfo info : infos) {
                // A face needs at least four rect values, read as left, top, right and bottom; any
                // other face is skipped.
                if (info == null || info.face_rect_ == null || info.face_rect_.length < 4) {
                    continue;
                }
                XEFaceInfo face = new XEFaceInfo();
                face.trackId = info.tracking_id_;
                if (info.euler_angles_ != null && info.euler_angles_.length >= 3) {
                    face.pitch = info.euler_angles_[0];
                    face.yaw = info.euler_angles_[1];
                    face.roll = info.euler_angles_[2];
                }
                float x0 = toView(info.face_rect_[0] / w, zw);
                float y0 = toView(info.face_rect_[1] / h, zh);
                float x1 = toView(info.face_rect_[2] / w, zw);
                float y1 = toView(info.face_rect_[3] / h, zh);
                // Bounds are stored as x, y, width and height in view units.
                face.faceBounds = new float[]{x0, y0, x1 - x0, y1 - y0};
                float[] marks = info.landmarks_96_;
                if (marks != null) {
                    // The landmark array holds all x values in its first half and all y values in
                    // its second half.
                    int n = marks.length / 2;
                    face.landmarks96 = new float[marks.length];
                    for (int i = 0; i < n; i++) {
                        face.landmarks96[i] = toView(marks[i] / w, zw);
                        face.landmarks96[i + n] = toView(marks[i + n] / h, zh);
                    }
                }
                faces.add(face);
            }
        }
        XEFace.setFaceInfo(faces);
    }

    /**
     * Example: with zoom 0.5, an image point at 0.25 maps to 0.5 + (0.25 - 0.5) / 0.5 = 0, the
     * view's left edge. The centre, 0.5, never moves.
     */
    private static float toView(float v, float zoom) {
        return 0.5f + (v - 0.5f) / zoom;
    }
}
