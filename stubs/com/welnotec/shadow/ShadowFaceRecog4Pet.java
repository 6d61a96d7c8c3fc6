// Stand-in for the native methods of com.welnotec.facerecog4pet.FaceRecog4Pet (the maker's native CV library cannot be had): the pet's face is found as FaceFinder finds faces; its feature is the face's luminance grid.
// Written for this project from the wrapper's calls.
package com.welnotec.shadow;

import com.welnotec.MMFrame;
import com.welnotec.facerecog4pet.FaceRecog4Pet;
import com.welnotec.facerecog4pet.FaceRecog4PetInfo;
import com.welnotec.videoprocessor.VideoParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(value = FaceRecog4Pet.class, isInAndroidSdk = false)
public class ShadowFaceRecog4Pet {

    @Implementation
    protected static long nativeCreate() {
        return NativeObjects.create();
    }

    @Implementation
    protected static void nativeRelease(long thizz) {
        NativeObjects.release(thizz);
    }

    @Implementation
    protected static boolean nativeLoadModel(long thizz, byte[] detectModel, byte[] alignModel, byte[] featureModel) {
        return NativeObjects.load(thizz, detectModel, alignModel, featureModel);
    }

    /**
     * ret_state_ 0 when a face was found (its feature is kept for getFeature), 1 when not.
     */
    @Implementation
    protected static boolean nativeProcessFrame(long thizz, MMFrame frame, VideoParams params, FaceRecog4PetInfo info) {
        NativeObjects.Obj obj = NativeObjects.ready(thizz);
        if (obj == null || info == null || !FaceFinder.readable(frame)) {
            return false;
        }
        FaceFinder.Face face = FaceFinder.find(frame, params);
        NativeObjects.track(obj, face != null);
        info.ret_state_ = face == null ? 1 : 0;
        if (face != null) {
            obj.feature = face.grid;
        }
        return true;
    }

    @Implementation
    protected static byte[] nativeGetFeature(long thizz) {
        NativeObjects.Obj obj = NativeObjects.ready(thizz);
        return obj == null ? null : obj.feature;
    }
}
