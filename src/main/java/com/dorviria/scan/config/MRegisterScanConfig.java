/*
 * Holds the settings for a face register scan as public fields. Instances come only from obtain(),
 * which fills in frame and decoding defaults that callers then adjust.
 */
package com.dorviria.scan.config;

import android.graphics.Bitmap;

public class MRegisterScanConfig {
    /**
     * 解码求得图片的宽
     */
    public int width;
    /**
     * 解码求得图片的高
     */
    public int height;

    /**
     * 解码成RGBA的图像矩阵大小;
     */
    public int transWidth;
    /**
     * obtain() leaves transWidth and transHeight at 0.
     */
    public int transHeight;

    /**
     * - 输入图像旋转相对于手机透视角度的角度参数
     */
    public int rotateDegree;
    public boolean isFrontCamera;
    public int restoreDegree;

    /**
     * - 每次人脸检测的最大人脸数量，大部分情况下设置为1即可，如果要检测较多的人脸，则适当调大
     */
    public int maxFace;

    /* user notice that:    输入矩形方框坐标格式为(x,y,w,h)，欧拉角格式为(pitch,yaw,roll)*/
    public float[] rightRect;
    /**
     * obtain() allocates neither array, so both stay null until set.
     */
    public float[] euler;
    public boolean debug;

    /**
     * 位图解码的缩放比例，默认为1，则不缩放
     * 1 2 4 8
     */
    public int bmpScaleSize;
    /**
     * 位图解码的格式
     */
    public Bitmap.Config inPreferredConfig;
    /***
     *是否需要解码位图
     */
    public boolean isNeedDecodeBitamp;

    public boolean matchCache;
    /**
     * 是否生成人脸特征点均值
     */
    public boolean markMeanFace;

    /**
     * 保存在缓存的图像是否镜像
     */
    public boolean flipedShow;

    /***
     *是否保存特征
     */
    public boolean saveFeatures;
    public boolean featureStrict;

    /**
     * Private so that every instance starts from the defaults set in obtain().
     */
    private MRegisterScanConfig() {}

    public static MRegisterScanConfig obtain() {
        MRegisterScanConfig config = new MRegisterScanConfig();
        // The defaults describe a 960x540 front-camera frame rotated 90 degrees, one face per
        // detection, and unscaled ARGB_8888 bitmap decoding.
        config.width = 960;
        config.height = 540;
        config.rotateDegree = 90;
        config.restoreDegree = 0;
        config.isFrontCamera = true;
        config.maxFace = 1;
        config.bmpScaleSize = 1;
        config.inPreferredConfig = Bitmap.Config.ARGB_8888;
        config.isNeedDecodeBitamp = true;
        config.matchCache = true;
        config.markMeanFace = false;
        config.flipedShow = false;
        config.saveFeatures = true;
        config.featureStrict = false;
        return config;
    }
}
