package project.android.imageprocessing.d;

/**
 * The camera input the camera renderer builds.
 */
public class e extends NV21PreviewInput {

    public e() {
        super();
    }
}
