/*
 * A middle stage of a chain. newTextureReady records the source's texture and size and redraws
 * when there is news. It unlocks the source only after drawing.
 */
package project.android.imageprocessing.filter;

import project.android.imageprocessing.d.GLTextureOutputRenderer;
import project.android.imageprocessing.f.GLTextureInputRenderer;

/**
 * A filter: draws the texture its source hands it through its own shader into its frame buffer,
 * then hands the result to its targets. Its size follows the source unless a render size is set.
 */
public class BasicFilter extends GLTextureOutputRenderer implements GLTextureInputRenderer {

    public BasicFilter() {
        super();
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        // A changed texture name counts as new even when newData is false, since the source may
        // have rebuilt its frame buffer.
        if (newData || texture != texture_in) {
            markAsDirty();
        }
        texture_in = texture;
        setWidth(source.getWidth());
        setHeight(source.getHeight());
        onDrawFrame();
        source.unlockRenderBuffer();
    }
}
