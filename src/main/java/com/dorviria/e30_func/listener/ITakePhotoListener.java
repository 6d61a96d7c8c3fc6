package com.dorviria.e30_func.listener;

public interface ITakePhotoListener {

    /**
     * Delivers the saved photo path together with the pet's location frame {x, y, width, height}
     * (null when there is none).
     */
    public void onPhotoReady(String path, float[] petFrame);
}
