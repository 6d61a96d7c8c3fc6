/*
 * Runs body landmark detection on camera frames and flattens the result into float arrays. The
 * settings and the detector sit in static fields behind the class lock. setModelTypeAndPath and
 * setUseBodyLand must be called before process can return true. A new path drops the loaded
 * detector, so the next process call builds a fresh one for that path. transBodyInfos then turns
 * the per-person joints that process wrote into one array per person.
 */
package com.core.glcore.util;

import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.cv.MMParamsInfo;
import com.welnotec.MMJoint;
import com.welnotec.bodylandmark.BodyLandmarkBlack;
import com.welnotec.bodylandmark.BodyLandmarkParams;
import com.welnotec.bodylandmark.BodyLandmarkPostInfo;

/**
 * Body key points per frame through the BodyLandmarkBlack wrapper. It runs only when switched on
 * and a model path was given; the model loads on the first frame after the path is set.
 */
public class BodyLandHelper {
    private static boolean useBodyLand;
    private static boolean useDilate;
    private static String modelPath;
    /**
     * process creates this lazily and setModelTypeAndPath releases it; null means no detector
     * exists yet.
     */
    private static BodyLandmarkBlack bodyLandmark;

    /**
     * useDilate picks the dilated variant of the model the file holds.
     */
    public static synchronized void setModelTypeAndPath(boolean dilate, String path) {
        useDilate = dilate;
        modelPath = path;
        // Releasing here makes the next frame load the new path instead of going on with the model
        // already loaded.
        if (bodyLandmark != null) {
            bodyLandmark.Release();
            bodyLandmark = null;
        }
    }

    public static synchronized void setUseBodyLand(boolean use) {
        useBodyLand = use;
    }

    public static synchronized boolean isUseBodyLand() {
        return useBodyLand;
    }

    /**
     * Fills info.multi_person_ from the frame; false when off, without a model, or when the
     * frame could not be processed.
     */
    public static synchronized boolean process(MMFrameInfo frameInfo, MMParamsInfo paramsInfo, BodyLandmarkPostInfo info) {
        // The instanceof test also rejects params that are null, since null is never an instance
        // of a type.
        if (!useBodyLand || modelPath == null || frameInfo == null || info == null
                || !(paramsInfo.getParams() instanceof BodyLandmarkParams)) {
            return false;
        }
        if (bodyLandmark == null) {
            bodyLandmark = new BodyLandmarkBlack();
        }
        // LoadModel runs on every call with the current path. When it reports false, the frame is
        // skipped and the detector object is kept.
        if (!bodyLandmark.LoadModel(modelPath)) {
            return false;
        }
        return bodyLandmark.ProcessFrame(frameInfo.getFrame(), (BodyLandmarkParams) paramsInfo.getParams(), info);
    }

    /**
     * One array per person: x, y and score of each joint in turn.
     */
    public static float[][] transBodyInfos(BodyLandmarkPostInfo info) {
        if (info == null || info.multi_person_ == null) {
            return new float[0][];
        }
        // Example: two people with 17 and 0 joints give arrays of 51 and 0 floats, each laid out
        // as x, y, score per joint.
        float[][] bodies = new float[info.multi_person_.length][];
        for (int p = 0; p < bodies.length; p++) {
            MMJoint[] joints = info.multi_person_[p];
            int n = joints == null ? 0 : joints.length;
            bodies[p] = new float[n * 3];
            for (int j = 0; j < n; j++) {
                // A null joint leaves its three slots at 0, so joint positions stay aligned with
                // the source array.
                if (joints[j] != null) {
                    bodies[p][j * 3] = joints[j].x_;
                    bodies[p][j * 3 + 1] = joints[j].y_;
                    bodies[p][j * 3 + 2] = joints[j].score_;
                }
            }
        }
        return bodies;
    }
}
