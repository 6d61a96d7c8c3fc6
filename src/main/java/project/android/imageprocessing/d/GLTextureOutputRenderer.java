/*
 * Base for every stage that renders off screen. drawFrame draws only when the renderer is marked
 * dirty or has no frame buffer yet, creating the buffer lazily at the current size. It then hands
 * the texture to a copy of the targets, with a newData flag. Each target calls unlockRenderBuffer
 * when it is done, and lockCount counts the calls still outstanding, so releaseFrameBuffer can
 * wait for the last one. A size change frees the buffer so that the next draw recreates it.
 */
package project.android.imageprocessing.d;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.f.GLTextureInputRenderer;
import project.android.imageprocessing.GLFrameBuffer;

/**
 * A renderer that draws into its own frame buffer and hands the frame buffer's texture to its
 * targets. It redraws only when marked dirty; otherwise targets get the last output again.
 */
public abstract class GLTextureOutputRenderer extends GLRenderer {

    protected GLFrameBuffer glFrameBuffer;
    protected List<GLTextureInputRenderer> targets = new ArrayList<GLTextureInputRenderer>();
    /**
     * Guards targets. It is exposed through getLockObject, and subclasses use it for their own
     * lists as well.
     */
    protected Object listLock = new Object();

    private boolean dirty;
    /**
     * Targets that still draw from the output; the frame buffer is freed only once none does.
     */
    private int lockCount;
    private boolean releasePending;

    public void addTarget(GLTextureInputRenderer target) {
        synchronized (listLock) {
            if (!targets.contains(target)) {
                targets.add(target);
            }
        }
    }

    public void removeTarget(GLTextureInputRenderer target) {
        synchronized (listLock) {
            targets.remove(target);
        }
    }

    public void clearTarget() {
        synchronized (listLock) {
            targets.clear();
        }
    }

    public Object getLockObject() {
        return listLock;
    }

    public void markAsDirty() {
        dirty = true;
    }

    public int getTextOutID() {
        // Returns 0 when there is no frame buffer: before the first draw, or after a size change
        // or a release.
        return glFrameBuffer == null ? 0 : glFrameBuffer.getTextureIds()[0];
    }

    @Override
    protected void handleSizeChange() {
        // The buffer is freed rather than resized. The next drawFrame builds one at the new size
        // and, being dirty, draws into it.
        freeFrameBuffer();
        dirty = true;
    }

    @Override
    protected void drawFrame() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // A missing buffer forces a draw even when the renderer is clean, so targets never receive
        // a texture that was never drawn.
        boolean newData = dirty || glFrameBuffer == null;
        if (newData) {
            dirty = false;
            if (glFrameBuffer == null) {
                glFrameBuffer = new GLFrameBuffer(getWidth(), getHeight());
            }
            glFrameBuffer.activate();
            super.drawFrame();
            glFrameBuffer.deactivate();
        }
        synchronized (listLock) {
            List<GLTextureInputRenderer> current = new ArrayList<GLTextureInputRenderer>(targets);
            // The count is set before any target is called, because a target unlocks from inside
            // newTextureReady. Setting it afterwards would overwrite those decrements.
            lockCount = current.size();
            for (GLTextureInputRenderer target : current) {
                target.newTextureReady(glFrameBuffer.getTextureIds()[0], this, newData);
            }
        }
    }

    /**
     * Called by a target once it has drawn from this renderer's output.
     */
    public void unlockRenderBuffer() {
        // The count stops at 0, so an extra unlock cannot drive it negative.
        if (lockCount > 0) {
            lockCount--;
        }
        if (lockCount == 0 && releasePending) {
            freeFrameBuffer();
        }
    }

    /**
     * Frees the output frame buffer now, or once the targets drawing from it are done.
     */
    public void releaseFrameBuffer() {
        // While a target still holds the output, the release is only marked; the last
        // unlockRenderBuffer frees the buffer.
        if (lockCount > 0) {
            releasePending = true;
        } else {
            freeFrameBuffer();
        }
    }

    private void freeFrameBuffer() {
        releasePending = false;
        if (glFrameBuffer != null) {
            glFrameBuffer.destroy();
            glFrameBuffer = null;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        freeFrameBuffer();
    }
}
