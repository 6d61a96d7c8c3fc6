package com.dorviria.mcamera.mask;

import com.core.glcore.cv.FaceDetectInterface;

import project.android.imageprocessing.b.g_2;

/**
 * 美肤滤镜
 */

public abstract class BaseSkinComposeFilter extends g_2 implements FaceDetectInterface{

    /**
     * 设置磨皮的等级
     * @param mCurrentLevel
     */
    public abstract void setSmoothLevel(float mCurrentLevel);


}
