/*
 * A static bridge that passes AR data from Java to native methods and returns hit test results.
 * The setters forward arrays only while XE3DEngine reports running and the array is long enough;
 * null or short arrays are dropped without notice. Listeners sit in a shared static list that
 * ignores duplicates. setHitPose flattens the first listener's results into one array and records
 * its length, and getHitTestLen returns that length and resets it to zero.
 */
package com.dorviria.xeengine.ar;

import com.dorviria.xeengine.XE3DEngine;

import java.util.ArrayList;
import java.util.List;

public class ARCore {

    private IARCoreListener arCoreListener;

    //将监听器存入list里面来管理
    private static List<IARCoreListener> listeners = new ArrayList<>();
    /**
     * Length in floats of the last array built by setHitPose. It is set only when an array is
     * built, and reset when getHitTestLen reads it.
     */
    private static int hitTestLen = 0;


    //设置view projection
    public static void setProjections(float[] viewMatrix) {
        if (!XE3DEngine.getInstance().isRunning())
            return;
        // A 4x4 matrix needs 16 floats; longer arrays are passed on whole.
        if (viewMatrix != null && viewMatrix.length >= 16) {
            nProjection(viewMatrix);
        }

    }

    //更新 Camera View Matrix
    public static void setCameraViewMatrix(float[] viewMatrix) {
        if (!XE3DEngine.getInstance().isRunning())
            return;
        if (viewMatrix != null && viewMatrix.length >= 16) {
            nCameraViewMatrix(viewMatrix);
        }


    }

    //更新 锚点位置信息，至少24个float
    public static void updateAnchors(float[] anchorArr) {
        if (!XE3DEngine.getInstance().isRunning())
            return;
        if (anchorArr != null && anchorArr.length >= 24) {
            nSetAnchorList(anchorArr);
        }

    }

    //注册AR监听器,若监听器已注册那就不用重新注册
    public static void addListener(IARCoreListener listener) {
        // contains compares with equals. Order of registration is kept, which matters because only
        // index 0 is used for hit tests.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    //通知native层设置hit test监听
    public static void setARHitTestListener() {
        // Unlike the setters, this does not check whether the engine is running.
        nSetListener();
    }

    //注销AR监听器
    public static void removeListener(IARCoreListener listener) {
        // Does nothing if the listener was never registered.
        listeners.remove(listener);
    }


    /**
     * hit pose回调函数，由 native 层调用。
     * 只使用第一个监听器，把它返回的各结果（每个17个float）合并成一个数组
     */
    private static float[] setHitPose(float x, float y) {
        float[] hitResult = null;
        if (listeners == null || listeners.isEmpty()) {
            return hitResult;
        }

        //调用第一个监听器的HitPose方法
        IARCoreListener listener = listeners.get(0);
        // Only the first listener is asked; any others are ignored.
        List<float[]> resultList = listener.onHitPose(x, y);
        if (resultList == null || resultList.isEmpty()) {
            return hitResult;
        }

        int resultLen = resultList.size();
        //每个结果占17个float
        hitResult = new float[resultLen * 17];
        for (int i = 0; i < resultLen; i++) {
            System.arraycopy(resultList.get(i), 0, hitResult, i * 17, 17);
        }

        hitTestLen = hitResult.length;
        return hitResult;
    }

    //返回上次hit test结果的长度并清零
    private static int getHitTestLen() {
        // Read and clear, so a second call without a new hit test returns 0.
        int len = hitTestLen;
        hitTestLen = 0;
        return len;
    }

    //获取实例对象地址
    public static long GetInstance() {
        return nGetInstance();
    }

    private static native long nGetInstance();

    private static native void nProjection(float[] viewMatrix);

    private static native void nCameraViewMatrix(float[] viewMatrix);

    private static native void nSetAnchorList(float[] tracks);

    private static native void nSetListener();

    //hit test 监听器，只在 java 层使用
    public interface IARCoreListener {

        /**
         * hit test 回调，可返回多个结果
         */
        List<float[]> onHitPose(float x, float y);

    }
}
