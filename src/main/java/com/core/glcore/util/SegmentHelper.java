package com.core.glcore.util;

/**
 * Holds the segmentation model path and the geometry of the frames segmentation would run on.
 */
public class SegmentHelper {
    private static String modelPath;
    private static int width;
    private static int height;
    private static int rotateDegree;
    private static int restoreDegree;
    private static boolean isFrontCamera;

    public static synchronized void setModelPath(String path) {
        modelPath = path;
    }

    public static synchronized void setWidth(int w) {
        width = w;
    }

    public static synchronized void setHeight(int h) {
        height = h;
    }

    public static synchronized void setRotateDegree(int degree) {
        rotateDegree = degree;
    }

    public static synchronized void setRestoreDegree(int degree) {
        restoreDegree = degree;
    }

    public static synchronized void setIsFrontCamera(boolean front) {
        isFrontCamera = front;
    }

    /**
     * Forgets the model; segmentation needs a new path afterwards.
     */
    public static synchronized void release() {
        modelPath = null;
    }
}
