/*
 * Provides the shared drawing path for image filters. The program is compiled and linked lazily on
 * the first onDrawFrame, and size changes are recorded by resize and handled once before the next
 * draw. Each draw clears to the background colour and renders a full-viewport triangle-strip quad
 * that samples texture_in. Subclasses may override the shader sources, initShaderHandles and
 * passShaderValues to add their own uniforms while keeping the names declared here. All GL work
 * happens inside onDrawFrame and destroy, so both must run on the thread that owns the GL context.
 */
package project.android.imageprocessing;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Base of every renderer: builds its program once on the GL thread, then on each frame sets up the
 * viewport, passes its shader values and draws one textured quad. Subclasses choose the shaders
 * and where the quad goes (a frame buffer or the screen).
 */
public abstract class GLRenderer {

    /**
     * initShaderHandles looks these names up in the linked program, so custom shaders must declare
     * them under exactly these names.
     */
    public static final String ATTRIBUTE_POSITION = "position";
    public static final String ATTRIBUTE_TEXCOORD = "inputTextureCoordinate";
    public static final String VARYING_TEXCOORD = "textureCoordinate";
    public static final String UNIFORM_TEXTURE0 = "inputImageTexture0";

    /**
     * 0 until the program is built, and again after destroy or a failed link.
     */
    protected int programHandle;
    protected int positionHandle;
    protected int texCoordHandle;
    protected int textureHandle;
    /**
     * Texture id sampled on texture unit 0 at every draw.
     */
    protected int texture_in;
    protected FloatBuffer renderVertices;
    /**
     * Index i samples the input turned by i quarter turns; odd indices swap the axes.
     */
    protected FloatBuffer[] textureVertices;
    /**
     * Must stay in 0..3, or passShaderValues throws ArrayIndexOutOfBoundsException.
     */
    protected int curRotation;

    private int width;
    private int height;
    /**
     * Once set it is never cleared, so setWidth and setHeight are ignored for the renderer's whole
     * life.
     */
    private boolean customSizeSet;
    /**
     * Set by resize and destroy, and cleared by onDrawFrame just before handleSizeChange.
     */
    private boolean sizeChanged;
    private boolean initialized;
    /**
     * All start at 0, so the clear colour is transparent black.
     */
    private float red;
    private float green;
    private float blue;
    private float alpha;

    public GLRenderer() {
        // Corners in clip space, in the order bottom-left, bottom-right, top-left, top-right,
        // which a four-vertex triangle strip needs to cover the square.
        renderVertices = toBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
        textureVertices = new FloatBuffer[4];
        // Texture corners line up one-to-one with renderVertices; in index 1 the bottom-left
        // corner samples (0,1) and the bottom-right samples (0,0), a quarter turn.
        textureVertices[0] = toBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
        textureVertices[1] = toBuffer(new float[]{0f, 1f, 0f, 0f, 1f, 1f, 1f, 0f});
        textureVertices[2] = toBuffer(new float[]{1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f});
        textureVertices[3] = toBuffer(new float[]{1f, 0f, 1f, 1f, 0f, 0f, 0f, 1f});
    }

    protected static FloatBuffer toBuffer(float[] values) {
        // Four bytes per float; direct memory in native order because GL reads the buffer itself.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end, so it is reset to 0 for GL to read from the first
        // value.
        buffer.put(values).position(0);
        return buffer;
    }

    protected String getVertexShader() {
        return "attribute vec4 " + ATTRIBUTE_POSITION + ";\n"
                + "attribute vec2 " + ATTRIBUTE_TEXCOORD + ";\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  " + VARYING_TEXCOORD + " = " + ATTRIBUTE_TEXCOORD + ";\n"
                + "  gl_Position = " + ATTRIBUTE_POSITION + ";\n"
                + "}\n";
    }

    protected String getFragmentShader() {
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "varying vec2 " + VARYING_TEXCOORD + ";\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(" + UNIFORM_TEXTURE0 + ", " + VARYING_TEXCOORD + ");\n"
                + "}\n";
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // On failure the shader is deleted and the info log goes into the exception.
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader: " + log);
        }
        return shader;
    }

    protected void initWithGLContext() {
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, getVertexShader());
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, getFragmentShader());
        programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, vertexShader);
        GLES20.glAttachShader(programHandle, fragmentShader);
        GLES20.glLinkProgram(programHandle);
        int[] status = new int[1];
        GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, status, 0);
        // Deleting attached shaders only flags them, so they are freed together with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(programHandle);
            GLES20.glDeleteProgram(programHandle);
            // initialized is still false, so after the exception leaves onDrawFrame the next call
            // tries to build the program again.
            programHandle = 0;
            throw new RuntimeException("Could not link program: " + log);
        }
        initShaderHandles();
    }

    protected void initShaderHandles() {
        // Locations are -1 for any name the linked program doesn't use.
        textureHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXTURE0);
        positionHandle = GLES20.glGetAttribLocation(programHandle, ATTRIBUTE_POSITION);
        texCoordHandle = GLES20.glGetAttribLocation(programHandle, ATTRIBUTE_TEXCOORD);
    }

    protected void passShaderValues() {
        renderVertices.position(0);
        // Two floats per vertex, so the stride is 2*4 = 8 bytes.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, renderVertices);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // The rotation is read on every draw, so changing curRotation takes effect on the next
        // frame.
        FloatBuffer coordinates = textureVertices[curRotation];
        coordinates.position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, coordinates);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
        // The sampler gets 0 to match texture unit 0 activated above.
        GLES20.glUniform1i(textureHandle, 0);
    }

    /**
     * Runs on the GL thread before the first draw after the size changed.
     */
    protected void handleSizeChange() {
    }

    /**
     * Draws the quad into whatever frame buffer is bound.
     */
    protected void drawFrame() {
        // Before any size is set the viewport is 0 by 0, and nothing is visible.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(programHandle);
        GLES20.glClearColor(red, green, blue, alpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // drawQuad is separate so subclasses can draw more quads without clearing again.
        drawQuad();
    }

    protected void drawQuad() {
        passShaderValues();
        // Four vertices as a strip make two triangles covering the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void onDrawFrame() {
        if (!initialized) {
            initWithGLContext();
            // Set only after initWithGLContext returns, so a failed build is retried on the next
            // frame.
            initialized = true;
        }
        if (sizeChanged) {
            // Cleared before the handler runs, so a resize made inside handleSizeChange is handled
            // on the following frame.
            sizeChanged = false;
            handleSizeChange();
        }
        drawFrame();
    }

    /**
     * Fixes the output size; sizes taken from sources are ignored from then on.
     */
    public void setRenderSize(int width, int height) {
        customSizeSet = true;
        resize(width, height);
    }

    private void resize(int width, int height) {
        // Example: 640x480 followed by 640x480 sets nothing, while a later 640x360 sets
        // sizeChanged.
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
        }
    }

    protected void setWidth(int width) {
        if (!customSizeSet) {
            // Passes the current height so only the width changes.
            resize(width, height);
        }
    }

    protected void setHeight(int height) {
        if (!customSizeSet) {
            resize(width, height);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getBackgroundRed() {
        return red;
    }

    public float getBackgroundGreen() {
        return green;
    }

    public float getBackgroundBlue() {
        return blue;
    }

    public float getBackgroundAlpha() {
        return alpha;
    }

    /**
     * Frees the program; the next draw builds it again.
     */
    public void destroy() {
        if (initialized) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = 0;
            initialized = false;
            // Setting sizeChanged makes handleSizeChange run again after the program is rebuilt.
            sizeChanged = true;
        }
    }
}
