// Stand-in for the native methods of com.welnotec.objectdetect.ObjectDetect (the maker's native CV library cannot be had): a loaded detector accepts readable frames; ObjectDetectInfo carries no result fields.
// Written for this project from the wrapper's calls.
package com.welnotec.shadow;

import com.welnotec.MMFrame;
import com.welnotec.objectdetect.ObjectDetect;
import com.welnotec.objectdetect.ObjectDetectInfo;
import com.welnotec.objectdetect.ObjectDetectParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(value = ObjectDetect.class, isInAndroidSdk = false)
public class ShadowObjectDetect {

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
    protected static boolean nativeProcessFrame(long thizz, MMFrame frame, ObjectDetectParams params, ObjectDetectInfo info) {
        return NativeObjects.ready(thizz) != null && info != null && FaceFinder.readable(frame);
    }
}
