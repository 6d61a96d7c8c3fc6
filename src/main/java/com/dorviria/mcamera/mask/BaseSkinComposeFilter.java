package com.dorviria.mcamera.mask;

import com.core.glcore.cv.FaceDetectInterface;

import project.android.imageprocessing.filter.GroupFilter;

/**
 * 美肤滤镜
 */

public abstract class BaseSkinComposeFilter extends GroupFilter implements FaceDetectInterface{

    /**
     * 设置磨皮的等级
     * @param mCurrentLevel
     */
    public abstract void setSmoothLevel(float mCurrentLevel);


}
