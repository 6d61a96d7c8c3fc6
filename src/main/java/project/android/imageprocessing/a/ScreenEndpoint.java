/*
 * Puts a source's texture on the display. newTextureReady takes the texture and the source's size,
 * draws into the default frame buffer and only then unlocks the source. When keepAspect is set,
 * passShaderValues swaps in a quad that reaches past the screen edges, so the picture is centred
 * and cropped. That quad is rebuilt only when the source or screen size changes. readBitmap reads
 * the screen back into a Bitmap that is flipped upright and rotated.
 */
package project.android.imageprocessing.a;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.d.GLTextureOutputRenderer;
import project.android.imageprocessing.f.GLTextureInputRenderer;

/**
 * Draws the texture it is handed onto the screen (frame buffer 0) at its render size, or at the
 * source's size while none is set.
 */
public class ScreenEndpoint extends GLRenderer implements GLTextureInputRenderer {

    /**
     * Crop the picture about its centre to the screen's aspect instead of stretching it.
     */
    private boolean keepAspect;
    private int sourceWidth;
    private int sourceHeight;
    private String croppedSizes;

    public ScreenEndpoint() {
        super();
    }

    public void setKeepAspect(boolean keepAspect) {
        this.keepAspect = keepAspect;
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        texture_in = texture;
        sourceWidth = source.getWidth();
        sourceHeight = source.getHeight();
        setWidth(sourceWidth);
        setHeight(sourceHeight);
        onDrawFrame();
        // Unlocking after onDrawFrame keeps the source's frame buffer counted as in use until this
        // endpoint has sampled it.
        source.unlockRenderBuffer();
    }

    @Override
    protected void drawFrame() {
        // Nothing is drawn before a source has reported a positive size.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Frame buffer 0 is the window surface. Binding it here makes the draw land on screen
        // whatever an earlier stage left bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        super.drawFrame();
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        if (keepAspect && sourceWidth > 0 && sourceHeight > 0) {
            // The size string is a cache key, for example "1920x1080:1080x1920". The cropped quad
            // is rebuilt only when this string changes.
            String sizes = sourceWidth + "x" + sourceHeight + ":" + getWidth() + "x" + getHeight();
            if (!sizes.equals(croppedSizes)) {
                croppedSizes = sizes;
                renderVertices = toBuffer(cropVertices());
            }
            // This runs after super.passShaderValues, so this position pointer, read from the
            // start of the buffer, is the one the draw uses.
            renderVertices.position(0);
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, renderVertices);
        }
    }

    /**
     * Stretches the quad past the screen on the axis where the source is relatively longer.
     */
    private float[] cropVertices() {
        float sourceAspect = (float) sourceWidth / sourceHeight;
        float screenAspect = (float) getWidth() / getHeight();
        float x = 1f;
        float y = 1f;
        // Example: a 1920x1080 source (aspect 1.78) on a 1080x1920 screen (aspect 0.5625) is
        // relatively wider. So x = 1.78 / 0.5625 ≈ 3.16 and y stays 1, and only the middle third
        // of the quad's width is visible.
        if (sourceAspect > screenAspect) {
            x = sourceAspect / screenAspect;
        } else {
            y = screenAspect / sourceAspect;
        }
        return new float[]{-x, -y, x, -y, -x, y, x, y};
    }

    /**
     * Reads back what was last drawn on the screen, turned clockwise by the given degrees.
     * Must run on the GL thread.
     */
    public Bitmap readBitmap(int rotation) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Four bytes per pixel for RGBA. The buffer is direct so GL can write into it.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        pixels.position(0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        // GL rows run bottom-up.
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // The flip comes before the rotation, so the rotation applies to the already upright
        // picture.
        matrix.postScale(1f, -1f);
        matrix.postRotate(rotation);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        // createBitmap may hand back its input unchanged. The intermediate bitmap is recycled only
        // when it is a different object from the result.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
