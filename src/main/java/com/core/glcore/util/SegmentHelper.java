/*
 * Takes the recorder's segmentation set-up calls and does nothing with them. Callers can therefore
 * make them in any order and any number of times, release included.
 */
package com.core.glcore.util;

/**
 * Segmentation settings from the recorder. Nothing segments frames here, so the model path and
 * the frame geometry handed in are not kept.
 */
public class SegmentHelper {
    public static void setModelPath(String path) {
    }

    public static void setWidth(int w) {
    }

    public static void setHeight(int h) {
    }

    public static void setRotateDegree(int degree) {
    }

    public static void setRestoreDegree(int degree) {
    }

    public static void setIsFrontCamera(boolean front) {
    }

    public static void release() {
    }
}
