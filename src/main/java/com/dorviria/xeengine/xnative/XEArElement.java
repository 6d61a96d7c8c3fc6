/*
 * Wraps a native AR scene and the elements placed in it, each element held as a native pointer.
 * Static methods act on the whole scene: initScene, the camera direction, matrix computation, and
 * creating or deleting model and particle elements. Most of them first check that the engine
 * reports it is running, and return null or do nothing otherwise. Instance methods pass nativePtr
 * and their arguments to a private native counterpart, so an element can only be used once a
 * factory has returned it. Some methods check array lengths before calling native code and
 * silently drop input that is too short.
 */
package com.dorviria.xeengine.xnative;

import com.dorviria.xeengine.XE3DEngine;

/**
 * AR Element
 */

public class XEArElement {

    /**
     * Handle to the native element. The factories build an object only when native code returns a
     * value above zero, and every instance call passes it back unchanged.
     */
    protected long nativePtr;

    public XEArElement(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    /**
     * 初始化渲染场景
     *
     * @param useCache 是否启用cache
     */
    public static String initScene(boolean useCache) {
        // While the engine is stopped this returns null without touching native code, so a null
        // result can come either from that check or from the native call.
        if (!XE3DEngine.getInstance().isRunning()) {
            return null;
        }
        return nativeInitScene(useCache);
    }

    /**
     * 销毁
     */
    public static void detroy() {
        // A stopped engine makes this a no-op.
        if (!XE3DEngine.getInstance().isRunning()) {
            return;
        }
        natvieDestroyScene();
    }


    /**
     * 设置相机视角，必传
     *
     * @param dirArray 相机方向，至少3个值
     */
    public static void setCameraDir(float[] dirArray) {
        // Unlike the other static entry points, this does not check that the engine is running. It
        // only rejects null or fewer than three values, so {0, 1} is ignored.
        if (dirArray == null || dirArray.length < 3) {
            return;
        }
        nativeSetCameraDir(dirArray);
    }

    /**
     * 创建模型element
     *
     * @param path 设置模型文件目录路径
     */
    public static XEArElement createModelElement(String path) {
        if (!XE3DEngine.getInstance().isRunning()) {
            return null;
        }

        long ptr = nativeCreateModelElement(path);

        // A zero or negative native handle yields null instead of an element, so callers get null
        // both when the engine is stopped and when native creation returns no positive handle.
        return ptr > 0 ? new XEArElement(ptr) : null;
    }

    /**
     * 计算ar模型的变换矩阵，各数组至少3个值，否则返回null
     */
    public static float[] getMatrix(float[] objEuler, float[] cameraEuler, float cameraDistance, float[] cameraPos) {
        // All three arrays need at least three values, while cameraDistance is passed through
        // unchecked. One short array, such as cameraPos = {0, 0}, makes the whole call return null
        // without reaching native code.
        if (objEuler != null && objEuler.length >= 3 && cameraEuler != null && cameraEuler.length >= 3 && cameraPos != null && cameraPos.length >= 3) {
            return nativeGetMatrix(objEuler, cameraEuler, cameraDistance, cameraPos);
        }
        return null;
    }

    /**
     * 添加动画
     */
    public void addAnimation(String animationFileName, boolean loop) {
         // Animation calls have no guard: they go straight to native code with nativePtr, whether
         // or not the engine is running.
         nativeAddAnimation(nativePtr, animationFileName, loop);
    }

    /**
     * 播放动画（索引从0开始）
     */
   public void playAnimation(int index) {
        // index is passed as is, with no range check on this side.
        nativePlayAnimation(nativePtr, index);
    }

    /**
     * 根据模型尺寸自动设置缩放值
     */
   public void autoSizeFit() {
       nativeAutoSizeFit(nativePtr);
    }

    /**
     * 根据模型尺寸自动设置缩放值 with scale 系数
     */
   public void autoSizeFitWithScale(float scale) {
       nativeAutoSizeFitWithScale(nativePtr,scale);
    }

    /**
     * 自适应屏幕，可以根据目标物体的宽度和高度计算出自适应屏幕的位置和缩放度
     */
   public float[] fitToScreenRectangles(float[] surfaceSize, float[] targetSize, float[] trackResult){
       // surfaceSize and targetSize each need two values and trackResult needs three. Otherwise
       // null is returned and nothing is computed natively.
       if(surfaceSize == null || surfaceSize.length <2 ||
               targetSize == null || targetSize.length < 2 ||
               trackResult == null || trackResult.length < 3){
           return null;
       }else{
       return  nativeFitToScreenRectangles(nativePtr, surfaceSize, targetSize, trackResult);
       }
   }

    private native   void nativeAddAnimation(long nativePtr, String animationFileName, boolean loop);

    private native   void nativePlayAnimation(long nativePtr, int index);

    private native  void nativeAutoSizeFit(long nativePtr);

    private native  void nativeAutoSizeFitWithScale(long nativePtr, float scale);

    private native float[] nativeFitToScreenRectangles(long nativePtr, float[] surfaceSize, float[] targetSize, float[] trackResult);
    /**
     * 创建粒子效果element
     *
     * @param path 设置目录路径
     */
    public static XEArElement createParticleElement(String path) {
        if (!XE3DEngine.getInstance().isRunning()) {
            return null;
        }

        long ptr = nativeCreateParticleElement(path);

        // Same rule as createModelElement: only a positive native handle produces an element.
        return ptr > 0 ? new XEArElement(ptr) : null;
    }

    /**
     * 播放
     */
    public void play() {
        nativePlay(nativePtr);
    }

    /**
     * 设置是否隐藏
     */
    public void setHidden(boolean hidden) {
        nativeSetHidden(nativePtr, hidden);
    }

    public boolean isHidden() {
        return nativeIsHidden(nativePtr);
    }

    /**
     * 设置模型位置，3D世界内
     */
    public void setElementLoc(float[] locArray) {
        // locArray is passed to native code without a null or length check, unlike in
        // setScreenLocation.
        nativeSetElementLocation(nativePtr, locArray);
    }

    /**
     * 获取模型位置，3D世界内
     */
    public float[] getElementLoc() {
        return nativeGetElementLocation(nativePtr);
    }
    public void setElementMatrix(float[] matrixArray) {
        // Null or fewer than 16 values are ignored silently rather than passed on.
        if(matrixArray != null && matrixArray.length >= 16){
            nativeSetElementMatrix(nativePtr, matrixArray);
        }
    }

    /**
     * 设置模型缩放
     */
    public void setElementScale(float[] scaleArray) {
        nativeSetElementScale(nativePtr, scaleArray);
    }

    /**
     * 屏幕位置变换
     */
    public void setScreenLocation(float[] locArray) {
        // At least two values are required, matching the screen x and y named by the native
        // parameter. Shorter input is dropped.
        if (locArray == null || locArray.length < 2) {
            return;
        }
        nativeSetScreenLocation(nativePtr, locArray);
    }

    /**
     * 按 x 轴旋转
     */
    public void roatteX(float r) {
        // Delegates to a static native method, which still receives this element's nativePtr to
        // select the target.
        nativeRotateX(nativePtr, r);
    }

    /**
     * 按 y 轴旋转
     */
    public void roatteY(float r) {
        nativeRotateY(nativePtr, r);
    }

    /**
     * 按 z 轴旋转
     */
    public void roatteZ(float r) {
        nativeRotateZ(nativePtr, r);
    }

    /**
     * 获取对象的名字
     */
    public String getElementName() {
        return nativeGetElementName(nativePtr);
    }

    /**
     * 删除ar element
     */
    public static void deleteElement(XEArElement arElement){
        // Does nothing while the engine is stopped, or for a null element or a non-positive
        // handle.
        if (!XE3DEngine.getInstance().isRunning()) {
            return;
        }
        if (arElement == null || arElement.nativePtr <= 0) {
            return;
        }

        nativeDeleteElement(arElement.nativePtr);
    }

    //=========================================================================
    //private

    private static native void nativeSetCameraDir(float[] dirArray);

    private static native float[] nativeGetMatrix(float[] objEuler, float[] cameraEuler, float cameraDistance, float[] cameraPos);

    private static native long nativeCreateModelElement(String path);

    private static native long nativeCreateParticleElement(String path);

    private static native void nativeDeleteElement(long ptr);

    private native void nativePlay(long nativePtr);

    private native void nativeSetHidden(long nativePtr, boolean hidden);

    private native boolean nativeIsHidden(long nativePtr);

    private native float[] nativeGetElementLocation(long nativePtr);

    private native void nativeSetElementLocation(long nativePtr, float[] arElementLoc);

    private native void nativeSetElementMatrix(long nativePtr, float[] matrixArray);

    private native void nativeSetElementScale(long nativePtr, float[] arElementScale);


    //========================== 屏幕坐标系 =========================
    private native void nativeSetScreenLocation(long nativePtr, float[] arElementScreenPosXY);


    //=================== Rotate =======================

    // rx 按 x 轴
    private static native void nativeRotateX(long nativePtr, float rx);

    // ry 按 y 轴
    private static native void nativeRotateY(long nativePtr, float ry);

    // rz 按 z轴
    private static native void nativeRotateZ(long nativePtr, float rz);

    private native String nativeGetElementName(long nativePtr);

    private static native String nativeInitScene(boolean useCache);

    private static native void natvieDestroyScene();
}
