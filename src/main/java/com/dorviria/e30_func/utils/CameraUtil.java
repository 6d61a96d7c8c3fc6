package com.dorviria.e30_func.utils;

import android.hardware.Camera;

public class CameraUtil {
    /**
     * detect if the device has at least two cameras
     */
    public static boolean isSupportFrontCamera(){
        // Only the number of cameras is checked, not which way each one faces.
        return Camera.getNumberOfCameras()>=2;
    }
}
