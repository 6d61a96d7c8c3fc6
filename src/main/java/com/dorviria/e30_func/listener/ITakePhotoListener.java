package com.dorviria.e30_func.listener;

public interface ITakePhotoListener {

    /**
     * Delivers the saved photo path together with its transform matrix.
     */
    public void onPhotoReady(String path, float[] matrix);
}
