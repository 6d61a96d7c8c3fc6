/*
 * Adds nothing to NV21PreviewInput; all its behaviour is inherited.
 */
package project.android.imageprocessing.d;

/**
 * The camera input the camera renderer builds.
 */
public class CameraPreviewInput extends NV21PreviewInput {

    public CameraPreviewInput() {
        super();
    }
}
