// Stand-in for the native methods of com.welnotec.datarecycle.DataRecycle (the maker's native CV library cannot be had): a loaded model reads a frame as ShadowBarenessDetect does; a bare frame (type 1, scored by its skin share) is kept as the datum to recycle, any other frame leaves the info empty.
// Written for this project from the wrapper's calls.
package com.welnotec.shadow;

import com.welnotec.BaseParams;
import com.welnotec.MMFrame;
import com.welnotec.datarecycle.DataRecycle;
import com.welnotec.datarecycle.DataRecycleInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(value = DataRecycle.class, isInAndroidSdk = false)
public class ShadowDataRecycle {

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
    protected static boolean nativeProcessFrame(long thizz, MMFrame frame, BaseParams params, DataRecycleInfo info) {
        if (NativeObjects.ready(thizz) == null || info == null || !FaceFinder.readable(frame)) {
            return false;
        }
        float share = ShadowBarenessDetect.skinShare(frame);
        info.type_ = share > ShadowBarenessDetect.SKIN_SHARE ? 1 : 0;
        info.score_ = info.type_ == 1 ? share : 0f;
        info.datum_buf_ = info.type_ == 1 ? frame.data_ptr_.clone() : null;
        return true;
    }
}
