package project.android.imageprocessing.f;

import project.android.imageprocessing.d.b_2;

/**
 * A renderer that takes textures from sources.
 */
public interface c {
    /**
     * @param newData false when the source hands on the output it drew before
     */
    void newTextureReady(int texture, b_2 source, boolean newData);
}
