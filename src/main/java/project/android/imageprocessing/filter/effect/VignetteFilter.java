/*
 * Scales each pixel's colour by a factor that falls from 1 to 0 as its distance from the texture
 * centre grows between two radii fixed at construction; alpha is kept.
 */
package project.android.imageprocessing.filter.effect;

import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Darkens toward the edges: full picture within zoomStop of the centre, black from overlayStop
 * on (distances in texture units), a smooth fade between.
 */
public class VignetteFilter extends BasicFilter {

    private static final String START_UNIFORM = "vignetteStart";
    private static final String END_UNIFORM = "vignetteEnd";

    private final float zoomStop;
    /**
     * Must exceed zoomStop, since GLSL leaves smoothstep undefined when its edges are not in
     * increasing order.
     */
    private final float overlayStop;
    private int startHandle;
    private int endHandle;

    public VignetteFilter(float zoomStop, float overlayStop) {
        super();
        this.zoomStop = zoomStop;
        this.overlayStop = overlayStop;
    }

    @Override
    protected String getFragmentShader() {
        // Distance is in texture units, so on a non-square image the bright area is an ellipse in
        // pixels, and a corner lies about 0.707 from the centre. With stops 0.3 and 0.7, d = 0.5
        // gives smoothstep 0.5 and keep 0.5, halving the colour.
        return "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float vignetteStart;\n" +
                "uniform float vignetteEnd;\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(inputImageTexture0, textureCoordinate);\n" +
                "   float d = distance(textureCoordinate, vec2(0.5, 0.5));\n" +
                "   float keep = 1.0 - smoothstep(vignetteStart, vignetteEnd, d);\n" +
                "   gl_FragColor = vec4(color.rgb * keep, color.a);\n" +
                "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        startHandle = GLES20.glGetUniformLocation(programHandle, START_UNIFORM);
        endHandle = GLES20.glGetUniformLocation(programHandle, END_UNIFORM);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(startHandle, zoomStop);
        GLES20.glUniform1f(endHandle, overlayStop);
    }
}
