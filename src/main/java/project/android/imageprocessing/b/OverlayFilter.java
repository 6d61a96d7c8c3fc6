/*
 * Stamps its input texture as a textured quad at several places in one frame. Each
 * setOverlayPosition call queues a model matrix. drawQuad multiplies the projection, a fixed
 * look-at view and each model into one MVP matrix per copy, and draws the quad once per matrix.
 * The queue is shared with other threads under listLock, and drawQuad works on a copy of it.
 * mProjectionMatrix stays identity unless a subclass changes it.
 */
package project.android.imageprocessing.b;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Draws its input as a quad of the given aspect ratio, once for each queued position, on a
 * transparent background. mProjectionMatrix maps the scene (camera at z = 5 looking at the origin)
 * to the output.
 */
public class OverlayFilter extends BasicFilter {

    protected static final String UNIFORM_MVP = "u_MVPMatrix";

    protected List<float[]> mvpLists = new ArrayList<float[]>();
    protected float[] mProjectionMatrix = new float[16];

    private final float[] viewMatrix = new float[16];
    private int mvpHandle;

    protected OverlayFilter(float aspectRatio) {
        super();
        // The quad is 2 units wide and 2 / aspectRatio tall. For example, aspectRatio 2 puts the
        // corners at y ±0.5. aspectRatio must not be zero.
        renderVertices = toBuffer(new float[]{-1f, -1f / aspectRatio, 1f, -1f / aspectRatio,
                -1f, 1f / aspectRatio, 1f, 1f / aspectRatio});
        Matrix.setIdentityM(mProjectionMatrix, 0);
        // The view is fixed: eye at (0, 0, 5), target at the origin, up along +y. It is built once
        // and used for every copy.
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 5f, 0f, 0f, 0f, 0f, 1f, 0f);
    }

    /**
     * Queues one copy for the next frame: its centre at position, its size x by y (in the quad's
     * units), times scale.
     */
    public void setOverlayPosition(float x, float y, PointF position, float scale) {
        // A fresh array is made per call because the list keeps a reference to it.
        float[] model = new float[16];
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, position.x, position.y, 0f);
        // Translating before scaling leaves the position unscaled. For example, position (0.5, 0)
        // with x 1, y 1 and scale 0.5 gives a half-size quad centred at x 0.5.
        Matrix.scaleM(model, 0, x * scale, y * scale, 1f);
        synchronized (listLock) {
            mvpLists.add(model);
        }
    }

    @Override
    protected String getVertexShader() {
        return "attribute vec4 " + ATTRIBUTE_POSITION + ";\n"
                + "attribute vec2 " + ATTRIBUTE_TEXCOORD + ";\n"
                + "uniform mat4 " + UNIFORM_MVP + ";\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  " + VARYING_TEXCOORD + " = " + ATTRIBUTE_TEXCOORD + ";\n"
                + "  gl_Position = " + UNIFORM_MVP + " * " + ATTRIBUTE_POSITION + ";\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        mvpHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MVP);
    }

    @Override
    protected void drawQuad() {
        List<float[]> models;
        synchronized (listLock) {
            models = new ArrayList<float[]>(mvpLists);
        }
        float[] viewProjection = new float[16];
        float[] mvp = new float[16];
        // The view-projection is the same for every copy, so it is computed once per draw. mvp is
        // reused because each value is uploaded before the next multiply overwrites it.
        Matrix.multiplyMM(viewProjection, 0, mProjectionMatrix, 0, viewMatrix, 0);
        for (float[] model : models) {
            Matrix.multiplyMM(mvp, 0, viewProjection, 0, model, 0);
            // passShaderValues runs again for every copy, before that copy's matrix is uploaded.
            passShaderValues();
            GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvp, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }
}
