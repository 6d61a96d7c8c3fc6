// Stand-in for the 3D engine's native face input (see XEEngineStandIn): each face is built field
// by field under a handle, and setFaces keeps the faces named by the handles it is given.
package com.dorviria.xeengine.standin;

import com.dorviria.xeengine.bean.XEFaceInfo;
import com.dorviria.xeengine.xnative.XEFace;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(value = XEFace.class, isInAndroidSdk = false)
public class ShadowXEFace {

    private static XEFaceInfo face(long ptr) {
        return XEEngineStandIn.facesBeingBuilt.get(ptr);
    }

    @Implementation
    protected static long nativeSetType(int type) {
        XEFaceInfo face = new XEFaceInfo();
        face.meType = type;
        long ptr = ++XEEngineStandIn.lastFaceHandle;
        XEEngineStandIn.facesBeingBuilt.put(ptr, face);
        return ptr;
    }

    @Implementation
    protected static long nativeSetTrackId(long ptr, int trackId) {
        face(ptr).trackId = trackId;
        return ptr;
    }

    @Implementation
    protected static long nativeSetEuler(long ptr, float pitch, float yaw, float roll) {
        XEFaceInfo face = face(ptr);
        face.pitch = pitch;
        face.yaw = yaw;
        face.roll = roll;
        return ptr;
    }

    @Implementation
    protected static long nativeBounds(long ptr, float x, float y, float width, float height) {
        face(ptr).faceBounds = new float[]{x, y, width, height};
        return ptr;
    }

    @Implementation
    protected static long nativeLandMarks(long ptr, float[] landmarks) {
        face(ptr).landmarks96 = landmarks.clone();
        return ptr;
    }

    @Implementation
    protected static long nativEexpression(long ptr, int expression) {
        face(ptr).expression = expression;
        return ptr;
    }

    @Implementation
    protected static long nativeCameraMatrix(long ptr, float[] m) {
        face(ptr).cameraMatrix = m.clone();
        return ptr;
    }

    @Implementation
    protected static long nativeRotationMatrix(long ptr, float[] m) {
        face(ptr).rotationMatrix = m.clone();
        return ptr;
    }

    @Implementation
    protected static long nativeRotationVector(long ptr, float x, float y, float z) {
        face(ptr).rotationVector = new float[]{x, y, z};
        return ptr;
    }

    @Implementation
    protected static long nativeTranslationVector(long ptr, float x, float y, float z) {
        face(ptr).translationVector = new float[]{x, y, z};
        return ptr;
    }

    @Implementation
    protected static long nativeProjectionMatrix(long ptr, float[] m) {
        face(ptr).projectionMatrix = m.clone();
        return ptr;
    }

    @Implementation
    protected static long nativeModelViewMatrix(long ptr, float[] m) {
        face(ptr).modelViewMatrix = m.clone();
        return ptr;
    }

    @Implementation
    protected static long nativeFacerigStates(long ptr, float[] states) {
        face(ptr).facerigStates = states.clone();
        return ptr;
    }

    @Implementation
    protected static void nativeSetFaces(long[] faces) {
        if (faces == null) {
            XEEngineStandIn.faces = Collections.emptyList();
            return;
        }
        List<XEFaceInfo> list = new ArrayList<>();
        for (long ptr : faces) {
            list.add(XEEngineStandIn.facesBeingBuilt.remove(ptr));
        }
        XEEngineStandIn.faces = list;
    }
}
