/*
 * Converts camera frames to RGB on the GPU. setFrame stores the Y and VU planes, and the next draw
 * uploads them into two textures: one-byte luminance for Y, and two-byte luminance-alpha for VU at
 * half width and height. The fragment shader combines the two textures into RGB. Rotation is kept
 * as a quarter-turn count that swaps the plane size against the render size, and mirroring flips
 * the quad's x. Every setter marks the renderer dirty so that the frame buffer is redrawn.
 */
package project.android.imageprocessing.d;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Camera input: takes NV21 frames as a Y plane and an interleaved VU plane, turns them into RGB
 * and hands the picture to its targets. Its render size is the upright picture's size; with a
 * quarter-turn rotation the planes are that size turned.
 */
public class NV21PreviewInput extends GLTextureOutputRenderer {

    private static final String UNIFORM_UV = "inputImageTexture1";

    /**
     * Index 0 holds Y and index 1 holds VU. 0 means not yet created, or already deleted.
     */
    private final int[] planeTextures = new int[2];
    private ByteBuffer yBuffer;
    private ByteBuffer uvBuffer;
    private int uvHandle;
    private boolean mirror;

    public NV21PreviewInput() {
        super();
    }

    /**
     * Takes the next frame; the buffers are read on the next draw.
     */
    public void setFrame(ByteBuffer y, ByteBuffer uv) {
        yBuffer = y;
        uvBuffer = uv;
        // With either plane null, the upload is skipped and nothing is marked dirty, so the
        // textures keep their last upload.
        if (y != null && uv != null) {
            markAsDirty();
        }
    }

    /**
     * Clockwise rotation of the camera picture in degrees (multiples of 90, 360 = 0).
     */
    public void setRotation(int degrees) {
        // Normalises to a quarter-turn count from 0 to 3, including negative values. For example,
        // 270 gives 3, -90 gives (-1 % 4 + 4) % 4 = 3, and 450 gives 1. Degrees that are not
        // multiples of 90 are truncated toward zero, so 135 counts as 1.
        curRotation = ((degrees / 90) % 4 + 4) % 4;
        markAsDirty();
    }

    /**
     * 1 for the back camera, 2 for the front one, whose picture is mirrored.
     */
    public void setCameraFacing(int mode) {
        // Any mode other than 2 counts as not mirrored.
        boolean mirrored = mode == 2;
        if (mirrored != mirror) {
            mirror = mirrored;
            float x = mirror ? -1f : 1f;
            // Negating x swaps the left and right corners, which draws the picture flipped
            // horizontally. The quad is rebuilt only when the mirror state changes.
            renderVertices = toBuffer(new float[]{-x, -1f, x, -1f, -x, 1f, x, 1f});
            markAsDirty();
        }
    }

    /**
     * The colour math is the BT.601 full-range YUV to RGB conversion, with both chroma channels
     * centred on 0.5.
     */
    @Override
    protected String getFragmentShader() {
        // NV21 puts V before U, so V is the luminance and U the alpha of the second texture.
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "uniform sampler2D " + UNIFORM_UV + ";\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  float y = texture2D(" + UNIFORM_TEXTURE0 + ", " + VARYING_TEXCOORD + ").r;\n"
                + "  vec4 vu = texture2D(" + UNIFORM_UV + ", " + VARYING_TEXCOORD + ");\n"
                + "  float v = vu.r - 0.5;\n"
                + "  float u = vu.a - 0.5;\n"
                + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
                + "}\n";
    }

    @Override
    protected void initWithGLContext() {
        super.initWithGLContext();
        GLES20.glGenTextures(2, planeTextures, 0);
        for (int texture : planeTextures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // The Y texture becomes texture_in, the base renderer's input texture. The VU texture is
        // bound separately in passShaderValues.
        texture_in = planeTextures[0];
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        uvHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_UV);
    }

    @Override
    protected void passShaderValues() {
        // Odd quarter turns mean the camera planes are the render size turned. For example, a
        // 720x1280 render size at 90 degrees uploads a 1280x720 Y plane and a 640x360 VU plane.
        boolean turned = curRotation % 2 == 1;
        int planeWidth = turned ? getHeight() : getWidth();
        int planeHeight = turned ? getWidth() : getHeight();
        if (yBuffer != null && uvBuffer != null) {
            yBuffer.position(0);
            uvBuffer.position(0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planeTextures[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, planeWidth, planeHeight, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yBuffer);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planeTextures[1]);
            // VU is interleaved at two bytes per texel, at half the Y plane's width and height as
            // in NV21 subsampling. Odd sizes round down.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, planeWidth / 2, planeHeight / 2, 0,
                    GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, uvBuffer);
        }
        super.passShaderValues();
        // VU goes on texture unit 1, and the uniform is set to 1 to match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planeTextures[1]);
        GLES20.glUniform1i(uvHandle, 1);
    }

    @Override
    public void destroy() {
        // The guard keeps a second destroy from deleting the texture names again.
        if (planeTextures[0] != 0) {
            GLES20.glDeleteTextures(2, planeTextures, 0);
            planeTextures[0] = 0;
            planeTextures[1] = 0;
        }
        super.destroy();
    }
}
