// Stand-in for the native methods of com.welnotec.facescanner.FaceScanner (the maker's native CV library cannot be had): finds the face of each frame and reports it per tracking id.
// Written for this project from the wrapper's calls; see FaceFinder for the detection it does.
package com.welnotec.shadow;

import com.welnotec.MMFrame;
import com.welnotec.SingleFaceInfo;
import com.welnotec.facescanner.FaceScanner;
import com.welnotec.facescanner.ScannerInfo;
import com.welnotec.facescanner.SingleScannerInfo;
import com.welnotec.videoprocessor.VideoParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.HashMap;

@DoNotInstrument
@Implements(value = FaceScanner.class, isInAndroidSdk = false)
public class ShadowFaceScanner {

    @Implementation
    protected static long nativeCreate() {
        return NativeObjects.create();
    }

    @Implementation
    protected static void nativeRelease(long thizz) {
        NativeObjects.release(thizz);
    }

    @Implementation
    protected static boolean nativeLoadModel(long thizz, byte[] buf) {
        return NativeObjects.load(thizz, buf);
    }

    @Implementation
    protected static void nativeReset(long thizz) {
        NativeObjects.reset(thizz);
    }

    /**
     * Fills facesinfo_ and scanner_infos_ (keyed by tracking id; empty when no face). The face's
     * data (features_) is saved only when vp.save_features_ is set.
     */
    @Implementation
    protected static boolean nativeProcessFrame(long thizz, MMFrame frame, VideoParams vp, ScannerInfo si) {
        NativeObjects.Obj obj = NativeObjects.ready(thizz);
        if (obj == null || si == null || !FaceFinder.readable(frame)) {
            return false;
        }
        FaceFinder.Face face = FaceFinder.find(frame, vp);
        int id = NativeObjects.track(obj, face != null);
        si.scanner_infos_ = new HashMap<>();
        if (face == null) {
            si.facesinfo_ = new SingleFaceInfo[0];
            return true;
        }
        SingleScannerInfo s = new SingleScannerInfo();
        s.tracking_id_ = id;
        s.face_id_ = id;
        s.face_prob_ = face.prob;
        s.face_rect_ = face.rect.clone();
        s.stable_face_bounds_ = face.rect.clone();
        s.landmarks_96_ = face.landmarks(96);
        s.features_quality_ = face.quality;
        s.euler_angles_ = face.euler();
        if (vp != null && vp.save_features_) {
            s.features_ = face.grid;
        }
        si.scanner_infos_.put(id, s);
        si.facesinfo_ = new SingleFaceInfo[]{face.toSingleFaceInfo(id)};
        return true;
    }
}
