/*
 * Holds one face for the engine in public fields, with no behaviour: track and expression values,
 * head angles, bounds, landmark sets, and camera and pose matrices.
 */
package com.dorviria.xeengine.bean;

/**
 * 交给引擎的一张人脸(XEFace.setFaceInfo读取)
 */
public class XEFaceInfo {
    public int meType;
    public int trackId;
    public int expression;
    public float pitch;
    public float yaw;
    public float roll;
    /** x, y, width, height */
    public float[] faceBounds;
    public float[] landmarks96;
    /** 前68个为x坐标，后68个为y坐标 */
    public float[] landmarks68;
    public float[] cameraMatrix;
    public float[] rotationMatrix;
    public float[] rotationVector;
    public float[] translationVector;
    public float[] projectionMatrix;
    public float[] modelViewMatrix;
    public float[] facerigStates;
}
