// Stand-in for the native methods of com.welnotec.bodylandmark.BodyLandmarkBlack (the maker's native CV library cannot be had): the person is the box FaceFinder finds, and the joints sit at fixed places of that box.
// Written for this project from the wrapper's calls.
package com.welnotec.shadow;

import com.welnotec.MMFrame;
import com.welnotec.MMJoint;
import com.welnotec.bodylandmark.BodyLandmarkBlack;
import com.welnotec.bodylandmark.BodyLandmarkParams;
import com.welnotec.bodylandmark.BodyLandmarkPostInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(value = BodyLandmarkBlack.class, isInAndroidSdk = false)
public class ShadowBodyLandmarkBlack {
    /**
     * Joints as fractions of the person's upright box: head, neck, shoulders, elbows, wrists,
     * hips, knees, ankles (left, then right).
     */
    static final float[][] JOINTS = {
            {0.5f, 0.05f}, {0.5f, 0.18f},
            {0.3f, 0.2f}, {0.7f, 0.2f}, {0.2f, 0.35f}, {0.8f, 0.35f}, {0.15f, 0.5f}, {0.85f, 0.5f},
            {0.4f, 0.55f}, {0.6f, 0.55f}, {0.4f, 0.75f}, {0.6f, 0.75f}, {0.4f, 0.95f}, {0.6f, 0.95f}};

    @Implementation
    protected static long nativeCreate() {
        return NativeObjects.create();
    }

    @Implementation
    protected static void nativeRelease(long objPtr) {
        NativeObjects.release(objPtr);
    }

    @Implementation
    protected static boolean nativeLoadModel(long objPtr, byte[] byteArray) {
        return NativeObjects.load(objPtr, byteArray);
    }

    @Implementation
    protected static boolean nativeProcessFrame(long objPtr, MMFrame frame, BodyLandmarkParams param, BodyLandmarkPostInfo info) {
        NativeObjects.Obj obj = NativeObjects.ready(objPtr);
        if (obj == null || info == null || !FaceFinder.readable(frame)) {
            return false;
        }
        FaceFinder.Face body = FaceFinder.find(frame, param);
        NativeObjects.track(obj, body != null);
        if (body == null) {
            info.multi_person_ = new MMJoint[0][];
            return true;
        }
        float[] r = body.rect;
        MMJoint[] joints = new MMJoint[JOINTS.length];
        for (int i = 0; i < JOINTS.length; i++) {
            joints[i] = new MMJoint();
            joints[i].x_ = r[0] + (r[2] - r[0]) * JOINTS[i][0];
            joints[i].y_ = r[1] + (r[3] - r[1]) * JOINTS[i][1];
            joints[i].score_ = body.prob;
        }
        info.multi_person_ = new MMJoint[][]{joints};
        return true;
    }
}
