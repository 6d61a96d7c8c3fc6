// Stand-in for the native CV library's object table (the maker's native libraries cannot be had):
// a native object exists from nativeCreate until nativeRelease, and a model loads when its bytes
// are non-empty. Written for this project from the wrappers' calls.
package com.welnotec.shadow;

import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@DoNotInstrument
final class NativeObjects {

    static final class Obj {
        volatile boolean modelLoaded;
        int trackId;
        boolean hadFace;
        byte[] feature;
    }

    private static final Map<Long, Obj> OBJECTS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(0x1000);

    private NativeObjects() {
    }

    static long create() {
        long handle = NEXT.incrementAndGet();
        OBJECTS.put(handle, new Obj());
        return handle;
    }

    static Obj get(long handle) {
        return OBJECTS.get(handle);
    }

    static void release(long handle) {
        OBJECTS.remove(handle);
    }

    static boolean load(long handle, byte[]... models) {
        Obj obj = get(handle);
        if (obj == null) {
            return false;
        }
        for (byte[] model : models) {
            if (model == null || model.length == 0) {
                return false;
            }
        }
        obj.modelLoaded = true;
        return true;
    }

    /**
     * The object's model is loaded and it still exists.
     */
    static Obj ready(long handle) {
        Obj obj = get(handle);
        return obj != null && obj.modelLoaded ? obj : null;
    }

    static void reset(long handle) {
        Obj obj = get(handle);
        if (obj != null) {
            synchronized (obj) {
                obj.hadFace = false;
            }
        }
    }

    /**
     * A face keeps its tracking id while it is found frame after frame; a face found after a
     * frame without one gets the next id. 0 when none was found.
     */
    static int track(Obj obj, boolean found) {
        synchronized (obj) {
            if (!found) {
                obj.hadFace = false;
                return 0;
            }
            if (!obj.hadFace) {
                obj.trackId++;
                obj.hadFace = true;
            }
            return obj.trackId;
        }
    }
}
