package project.android.imageprocessing.f;

import project.android.imageprocessing.d.GLTextureOutputRenderer;

/**
 * A renderer that takes textures from sources.
 */
public interface GLTextureInputRenderer {
    /**
     * @param newData false when the source hands on the output it drew before
     */
    void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData);
}
