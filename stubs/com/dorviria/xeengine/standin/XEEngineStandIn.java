// Stand-in for the 3D engine's native library, which cannot be had: the state the engine keeps,
// shared by the shadows in this package (they replace the natives of com.dorviria.xeengine under
// Robolectric), with getters that read it back. It runs between run and end, has one window of
// the size it was last resized to, keeps scenes under their ids with the actor frame last given
// for each, and keeps the face, AR and sensor data handed to it.
package com.dorviria.xeengine.standin;

import com.dorviria.xeengine.bean.XEFaceInfo;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class XEEngineStandIn {

    /** A scene loaded under an id. */
    public static final class Scene {
        public final String path;
        /** x, y, width, height of the scene's actor; null until a relation location is given. */
        public float[] actorFrame;
        public int trackId = -1;
        public float time;
        public int frame;

        Scene(String path) {
            this.path = path;
        }
    }

    public static final int TOUCH_BEGIN = 0, TOUCH_MOVE = 1, TOUCH_END = 2, TOUCH_CANCEL = 3;

    static boolean running;
    static float windowWidth, windowHeight;
    static final Map<String, Scene> scenes = new LinkedHashMap<>();
    static int renderedFrames;
    static String renderedScene;
    static final int[] touches = new int[4];
    static final Map<Long, XEFaceInfo> facesBeingBuilt = new HashMap<>();
    static long lastFaceHandle;
    static List<XEFaceInfo> faces = Collections.emptyList();
    static float[] projection, cameraViewMatrix, anchors;
    static float[] acceleration;
    static long accelerationTime;
    static float[] quaternion;

    private XEEngineStandIn() {
    }

    /** Forgets everything, as a fresh process would. */
    public static void reset() {
        running = false;
        windowWidth = windowHeight = 0;
        scenes.clear();
        renderedFrames = 0;
        renderedScene = null;
        Arrays.fill(touches, 0);
        facesBeingBuilt.clear();
        faces = Collections.emptyList();
        projection = cameraViewMatrix = anchors = null;
        acceleration = quaternion = null;
        accelerationTime = 0;
    }

    static Scene findScene(String idOrName) {
        Scene scene = scenes.get(idOrName);
        if (scene != null) {
            return scene;
        }
        // An actor is also known by the name of the folder its scene was loaded from.
        for (Scene s : scenes.values()) {
            if (s.path != null && new File(s.path).getName().equals(idOrName)) {
                return s;
            }
        }
        return null;
    }

    static boolean hitTest(float x, float y) {
        for (Scene s : scenes.values()) {
            float[] f = s.actorFrame;
            if (f != null && x >= f[0] && x <= f[0] + f[2] && y >= f[1] && y <= f[1] + f[3]) {
                return true;
            }
        }
        return false;
    }

    public static Scene getScene(String sceneId) {
        return scenes.get(sceneId);
    }

    public static int getRenderedFrames() {
        return renderedFrames;
    }

    public static String getRenderedScene() {
        return renderedScene;
    }

    /** Touches handed to the window in one phase (TOUCH_BEGIN .. TOUCH_CANCEL). */
    public static int getTouches(int phase) {
        return touches[phase];
    }

    public static List<XEFaceInfo> getFaces() {
        return faces;
    }

    public static float[] getProjection() {
        return projection;
    }

    public static float[] getCameraViewMatrix() {
        return cameraViewMatrix;
    }

    public static float[] getAnchors() {
        return anchors;
    }

    /** x, y, z of the last accelerometer reading. */
    public static float[] getAcceleration() {
        return acceleration;
    }

    public static long getAccelerationTime() {
        return accelerationTime;
    }

    /** w, x, y, z of the last orientation. */
    public static float[] getQuaternion() {
        return quaternion;
    }
}
