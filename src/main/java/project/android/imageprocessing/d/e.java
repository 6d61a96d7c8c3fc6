package project.android.imageprocessing.d;

/**
 * The camera input the camera renderer builds.
 */
public class e extends d {

    public e() {
        super();
    }
}
