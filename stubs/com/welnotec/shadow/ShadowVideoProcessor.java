// Stand-in for the native methods of com.welnotec.videoprocessor.VideoProcessor (the maker's native CV library cannot be had): finds the face of each frame for the live preview.
// Written for this project from the wrapper's calls; see FaceFinder for the detection it does.
package com.welnotec.shadow;

import com.welnotec.MMFrame;
import com.welnotec.SingleFaceInfo;
import com.welnotec.videoprocessor.VideoInfo;
import com.welnotec.videoprocessor.VideoParams;
import com.welnotec.videoprocessor.VideoProcessor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(value = VideoProcessor.class, isInAndroidSdk = false)
public class ShadowVideoProcessor {

    @Implementation
    protected static long nativeCreate() {
        return NativeObjects.create();
    }

    @Implementation
    protected static void nativeRelease(long thizz) {
        NativeObjects.release(thizz);
    }

    @Implementation
    protected static boolean nativeLoadModel(long thizz, byte[] detectModel, byte[] alignModel) {
        return NativeObjects.load(thizz, detectModel, alignModel);
    }

    @Implementation
    protected static boolean nativeProcessFrame(long thizz, MMFrame frame, VideoParams params, VideoInfo info) {
        NativeObjects.Obj obj = NativeObjects.ready(thizz);
        if (obj == null || info == null || !FaceFinder.readable(frame)) {
            return false;
        }
        FaceFinder.Face face = FaceFinder.find(frame, params);
        int id = NativeObjects.track(obj, face != null);
        info.facesinfo_ = face == null ? new SingleFaceInfo[0] : new SingleFaceInfo[]{face.toSingleFaceInfo(id)};
        return true;
    }
}
