/*
 * Callbacks a registration reports through: failures (bad quality, no face, wrong pose), face
 * rectangle and Euler angles, the start of the front and side stages, the end of each pose with
 * its captured image, and finally all images keyed by integer.
 */
package com.dorviria.scan.listener;

import com.dorviria.scan.bean.MNImage;

import java.util.HashMap;

/**
 * Progress of a registration, reported by MRegisterManager for every processed frame.
 */
public interface OnRegisterListener {

    void onErrorFactRect(int errorType, int quality);

    void onNoFace();

    void onNoFrontFace();

    void onNoUnFrontFace();

    void onRect(float[] faceRect, float[] eulerAngles);

    void onStepFrontStart();

    void onStepSideStart();

    void onStepFrontEnd(MNImage image);

    void onStepLeftEnd(MNImage image);

    void onStepRightEnd(MNImage image);

    void onStepTopEnd(MNImage image);

    void onStepBottomEnd(MNImage image);

    void onFinish(HashMap<Integer, MNImage> images);
}
