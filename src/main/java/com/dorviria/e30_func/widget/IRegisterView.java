/*
 * Lists the UI operations the registration flow needs from its view: progress steps, prompt text,
 * a loading indicator, enabling the photo button, and one prompt for each capture pose and error
 * state.
 */
package com.dorviria.e30_func.widget;

/**
 * 注册界面要用到的行为
 */
public interface IRegisterView {
    /**
     * 当前进行到第几步
     * @param cur 进度
     */
    void currentStep(int cur);
    void setPromteText(String text);

    /**
     * 显示一个加载界面
     */
    void showLoadingView(String msg);

    void closeLoadingView();

    void showErrorView();
    /**
     * canTake switches whether the user may take a photo now.
     */
    void canTakePhoto(boolean canTake);

    /**
     * 正面
     */
    void showScanFrontEndView();

    /**
     * 左转
     */
    void showScanLeftEndView();

    /**
     * 右转
     */
    void showScanRightEndView();

    /**
     * 下
     */
    void showScanBottomEndView();

    /**
     * 上传
     */
    void showUpLoadImaging();

    /**
     * 扫描完成
     */
    void showScanFinishView();

    /**
     * 上抬
     */
    void showScanTopEndView();

    /**
     * 真实尺寸错误
     */
    void showErrorFactRectView(int minFace, int maxFace);

    /**
     * 无脸
     */
    void showNoFaceView();
}
