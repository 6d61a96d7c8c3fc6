/*
 * Implemented by filters that take each frame's face results through setMMCVInfo.
 */
package com.core.glcore.cv;

/**
 * A filter that draws from the faces found in the current frame.
 */
public interface FaceDetectInterface {
    void setMMCVInfo(MMCVInfo mmcvInfo);
}
