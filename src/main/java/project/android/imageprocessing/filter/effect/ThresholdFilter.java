/*
 * Converts each pixel to luminance with fixed weights, compares it with a constant threshold and
 * outputs pure black or white, keeping the input alpha.
 */
package project.android.imageprocessing.filter.effect;

import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Black and white: white where the luminance reaches the threshold, black elsewhere.
 */
public class ThresholdFilter extends BasicFilter {

    private static final String THRESHOLD_UNIFORM = "threshold";

    private final float threshold;
    /**
     * Uniform location, valid only after initShaderHandles has run; passShaderValues relies on it.
     */
    private int thresholdHandle;

    public ThresholdFilter(float threshold) {
        super();
        this.threshold = threshold;
    }

    @Override
    protected String getFragmentShader() {
        // step returns 1 when luminance is at least the threshold. At 0.5, pure red (0.2989) goes
        // black and pure green (0.587) goes white.
        return "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float threshold;\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(inputImageTexture0, textureCoordinate);\n" +
                "   float luminance = dot(color.rgb, vec3(0.2989, 0.5870, 0.1140));\n" +
                "   gl_FragColor = vec4(vec3(step(threshold, luminance)), color.a);\n" +
                "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // The name must match the shader's uniform, or the location is -1 and the later upload is
        // silently ignored.
        thresholdHandle = GLES20.glGetUniformLocation(programHandle, THRESHOLD_UNIFORM);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(thresholdHandle, threshold);
    }
}
