// Stand-in for the native methods of com.welnotec.datarecycle.DataRecycle (the maker's native CV library cannot be had): a loaded model accepts readable frames and, finding nothing to recycle, leaves the info empty as the native does.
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
        info.datum_buf_ = null;
        info.type_ = 0;
        info.score_ = 0f;
        return true;
    }
}
