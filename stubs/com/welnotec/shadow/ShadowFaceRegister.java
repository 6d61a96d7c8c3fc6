// Stand-in for the native methods of com.welnotec.faceregister.FaceRegister (the maker's native CV library cannot be had): finds the face of each frame and, when a capture is asked, captures it under the pose its angles give.
// Written for this project from the wrapper's calls; see FaceFinder for the detection it does.
package com.welnotec.shadow;

import com.welnotec.MMFrame;
import com.welnotec.SingleFaceInfo;
import com.welnotec.faceregister.FaceRegister;
import com.welnotec.faceregister.RegisterInfo;
import com.welnotec.faceregister.RegisterParams;
import com.welnotec.faceregister.SingleRegisterInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.HashMap;

@DoNotInstrument
@Implements(value = FaceRegister.class, isInAndroidSdk = false)
public class ShadowFaceRegister {
    /** Within this many degrees of yaw and pitch a face counts as frontal. */
    static final float FRONT_ANGLE = 15f;

    @Implementation
    protected static long nativeCreate() {
        return NativeObjects.create();
    }

    @Implementation
    protected static void nativeRelease(long self) {
        NativeObjects.release(self);
    }

    @Implementation
    protected static boolean nativeLoadModel(long self, byte[] model) {
        return NativeObjects.load(self, model);
    }

    @Implementation
    protected static void nativeReset(long self) {
        NativeObjects.reset(self);
    }

    /**
     * The pose the angles show: front, or the side the face is turned furthest to.
     */
    static int poseOf(FaceFinder.Face face) {
        if (Math.abs(face.yaw) < FRONT_ANGLE && Math.abs(face.pitch) < FRONT_ANGLE) {
            return RegisterInfo.RegisterType.FRONT_FACE;
        }
        if (Math.abs(face.yaw) >= Math.abs(face.pitch)) {
            return face.yaw < 0 ? RegisterInfo.RegisterType.LEFT_FACE : RegisterInfo.RegisterType.RIGHT_FACE;
        }
        return face.pitch > 0 ? RegisterInfo.RegisterType.TOP_FACE : RegisterInfo.RegisterType.BOTTOM_FACE;
    }

    /**
     * Fills facesinfo_. With do_capture_ set, register_infos_ gets the face under its pose when
     * that pose is of the kind capture_type_ asks for (front, or any side), and is empty otherwise.
     */
    @Implementation
    protected static boolean nativeProcessFrame(long self, MMFrame frame, RegisterParams params, RegisterInfo info) {
        NativeObjects.Obj obj = NativeObjects.ready(self);
        if (obj == null || params == null || info == null || !FaceFinder.readable(frame)) {
            return false;
        }
        FaceFinder.Face face = FaceFinder.find(frame, params);
        int id = NativeObjects.track(obj, face != null);
        if (face == null) {
            info.facesinfo_ = new SingleFaceInfo[0];
            info.register_infos_ = params.do_capture_ ? new HashMap<Integer, SingleRegisterInfo>() : null;
            return true;
        }
        info.facesinfo_ = new SingleFaceInfo[]{face.toSingleFaceInfo(id)};
        info.register_infos_ = null;
        if (params.do_capture_) {
            info.register_infos_ = new HashMap<>();
            int pose = poseOf(face);
            boolean wantFront = params.capture_type_ == RegisterParams.CaptureType.CAPTURE_FRONT_FACE;
            if ((pose == RegisterInfo.RegisterType.FRONT_FACE) == wantFront) {
                SingleRegisterInfo r = new SingleRegisterInfo();
                r.face_rect_ = face.rect.clone();
                r.tracking_id_ = id;
                r.face_prob_ = face.prob;
                r.landmarks_96_ = face.landmarks(96);
                r.euler_angles_ = face.euler();
                r.features_ = face.grid;
                r.features_quality_ = face.quality;
                r.register_type_ = pose;
                info.register_infos_.put(pose, r);
            }
        }
        return true;
    }
}
