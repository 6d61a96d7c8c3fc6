/*
 * Brightens skin within detected faces on the GPU. setMMCVInfo stores the faces in a FaceRegions,
 * which supplies the shader's inFace function and uploads the rectangles on each draw. The
 * per-pixel weight is the scale times inFace, so pixels outside every face keep their colour.
 */
package com.dorviria.mcamera.mask;

import android.opengl.GLES20;

import com.core.glcore.cv.FaceDetectInterface;
import com.core.glcore.cv.MMCVInfo;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Whitens the faces: within each face the colour moves toward a brightened one by the lighting
 * scale (0 leaves the picture as it is). Without faces it hands the input on unchanged.
 */
public class FaceLightingFilter extends BasicFilter implements FaceDetectInterface {

    /**
     * _8version brightens along log(1 + 7c) / log(8); originWhiten lifts every colour a third of
     * the way to white.
     */
    public enum WhiteningVersionEnum {
        _8version,
        originWhiten
    }

    private final WhiteningVersionEnum version;
    private final FaceRegions faces = new FaceRegions();
    /**
     * Volatile because it is set off the GL thread and read in passShaderValues. It is not
     * clamped, so values above 1 push past the brightened colour.
     */
    private volatile float lightingScale;
    private int scaleHandle;

    public FaceLightingFilter(WhiteningVersionEnum version) {
        super();
        this.version = version;
    }

    public void setSkinLightingScale(float scale) {
        lightingScale = scale;
    }

    @Override
    public void setMMCVInfo(MMCVInfo mmcvInfo) {
        faces.set(mmcvInfo);
    }

    @Override
    protected String getFragmentShader() {
        // Example for a channel of 0.5: _8version gives log(4.5)/log(8), about 0.72, and
        // originWhiten gives 0.5 + 0.5/3, about 0.67.
        String whiten = version == WhiteningVersionEnum._8version
                ? "log(color.rgb * 7.0 + 1.0) / log(8.0)"
                : "color.rgb + (1.0 - color.rgb) / 3.0";
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture0;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float lightingScale;\n"
                + FaceRegions.SHADER_FUNCTIONS
                + "void main() {\n"
                + "  vec4 color = texture2D(inputImageTexture0, textureCoordinate);\n"
                + "  vec3 white = " + whiten + ";\n"
                + "  float weight = lightingScale * inFace(textureCoordinate);\n"
                + "  gl_FragColor = vec4(mix(color.rgb, white, weight), color.a);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        scaleHandle = GLES20.glGetUniformLocation(programHandle, "lightingScale");
        // The face uniforms come from the shader text FaceRegions supplied, so they are looked up
        // on this program after linking.
        faces.initShaderHandles(programHandle);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform1f(scaleHandle, lightingScale);
        faces.passShaderValues();
    }
}
