package com.talvetra.moment.recorder;

/**
 * Callback registered through setPreviewInfoListener that receives preview statistics.
 */
public interface MultiRecorder$cameraPreviewInfo {
    void onCameraInfo(MultiRecorder$PreviewInfo info);
}
