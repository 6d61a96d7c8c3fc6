/*
 * Smooths skin inside faces through one inner filter, which is both the first and last stage of
 * this compose filter and outputs back to it. The setters only store values on the inner filter,
 * and they reach the shader at its next draw. Per pixel, the shader averages a 5x5 grid of samples
 * spaced two texels apart and tests the colour for skin chroma. It then mixes toward the average
 * by level times skin test times face membership times mask value. The mask picture becomes a GL
 * texture lazily, the first time a draw sees a new path.
 */
package com.dorviria.mcamera.mask.skin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.core.glcore.cv.MMCVInfo;
import com.dorviria.mcamera.mask.BaseSkinComposeFilter;
import com.dorviria.mcamera.mask.FaceRegions;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Skin smoothing: within the faces, skin-coloured pixels are mixed with a blur of their
 * neighbourhood by the smoothing level (0 leaves them as they are).
 */
public class AIFaceSkinComposeFilter extends BaseSkinComposeFilter {

    private final SmoothFilter smoothFilter;

    public AIFaceSkinComposeFilter() {
        super();
        smoothFilter = new SmoothFilter();
        // The inner filter's output feeds back into this object, so the chain's result comes out
        // of this filter.
        smoothFilter.addTarget(this);
        registerInitialFilter(smoothFilter);
        registerTerminalFilter(smoothFilter);
    }

    @Override
    public void setSmoothLevel(float level) {
        // The shader multiplies the weight by this value, so 1 gives the full blur wherever every
        // other factor is 1.
        smoothFilter.level = level;
    }

    @Override
    public void setMMCVInfo(MMCVInfo mmcvInfo) {
        // The data is handed to the inner filter's FaceRegions, whose uniforms are passed during
        // its next draw.
        smoothFilter.faces.set(mmcvInfo);
    }

    /**
     * Weights the smoothing inside each face by a grey mask picture stretched over the face.
     */
    protected void setMaskPath(String maskPath) {
        // Only the path is stored here. The file is read at the next draw whose path differs from
        // the one last loaded.
        smoothFilter.maskPath = maskPath;
    }

    private static class SmoothFilter extends BasicFilter {

        private final FaceRegions faces = new FaceRegions();
        /**
         * Volatile so that each draw sees the latest value written by the setters. loadedMaskPath
         * is touched only in passShaderValues and destroy.
         */
        private volatile float level;
        private volatile String maskPath;
        private String loadedMaskPath;
        /**
         * Holds the GL name of the mask texture. 0 means none exists, and the shader then ignores
         * the mask.
         */
        private final int[] maskTexture = new int[1];
        private int levelHandle;
        private int texelHandle;
        private int maskHandle;
        private int useMaskHandle;

        @Override
        protected String getFragmentShader() {
            // The blur reaches four texels on each side. Skin requires -0.2<=cb<=0 and
            // 0.02<=cr<=0.2. For example, (0.8,0.6,0.5) gives cb -0.084 and cr 0.108, so it counts
            // as skin, while (0.2,0.3,0.8) gives cb 0.267 and does not. maskAt scans every face
            // slot but uses only those below faceCount. A later face containing the point
            // overrides an earlier one, and a point outside all faces gets weight 1.
            return "precision mediump float;\n"
                    + "uniform sampler2D inputImageTexture0;\n"
                    + "uniform sampler2D maskTexture;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "uniform float smoothLevel;\n"
                    + "uniform vec2 texel;\n"
                    + "uniform float useMask;\n"
                    + FaceRegions.SHADER_FUNCTIONS
                    + "float maskAt(vec2 uv) {\n"
                    + "  float weight = 1.0;\n"
                    + "  for (int i = 0; i < " + FaceRegions.MAX_FACES + "; i++) {\n"
                    + "    if (useMask > 0.5 && float(i) < faceCount) {\n"
                    + "      vec2 m = (uv - faceRects[i].xy) / faceRects[i].zw;\n"
                    + "      if (m.x >= 0.0 && m.x <= 1.0 && m.y >= 0.0 && m.y <= 1.0) {\n"
                    + "        weight = texture2D(maskTexture, m).r;\n"
                    + "      }\n"
                    + "    }\n"
                    + "  }\n"
                    + "  return weight;\n"
                    + "}\n"
                    + "void main() {\n"
                    + "  vec4 color = texture2D(inputImageTexture0, textureCoordinate);\n"
                    + "  vec3 sum = vec3(0.0);\n"
                    + "  for (int x = -2; x <= 2; x++) {\n"
                    + "    for (int y = -2; y <= 2; y++) {\n"
                    + "      sum += texture2D(inputImageTexture0, textureCoordinate + texel * vec2(float(x), float(y)) * 2.0).rgb;\n"
                    + "    }\n"
                    + "  }\n"
                    + "  vec3 blur = sum / 25.0;\n"
                    // Skin: red above green above blue, the chroma of skin in YCbCr terms.
                    + "  float cb = -0.169 * color.r - 0.331 * color.g + 0.5 * color.b;\n"
                    + "  float cr = 0.5 * color.r - 0.419 * color.g - 0.081 * color.b;\n"
                    + "  float skin = step(-0.2, cb) * step(cb, 0.0) * step(0.02, cr) * step(cr, 0.2);\n"
                    + "  float weight = smoothLevel * skin * inFace(textureCoordinate) * maskAt(textureCoordinate);\n"
                    + "  gl_FragColor = vec4(mix(color.rgb, blur, weight), color.a);\n"
                    + "}\n";
        }

        @Override
        protected void initShaderHandles() {
            super.initShaderHandles();
            levelHandle = GLES20.glGetUniformLocation(programHandle, "smoothLevel");
            texelHandle = GLES20.glGetUniformLocation(programHandle, "texel");
            maskHandle = GLES20.glGetUniformLocation(programHandle, "maskTexture");
            useMaskHandle = GLES20.glGetUniformLocation(programHandle, "useMask");
            // FaceRegions looks up its own uniforms in the same program.
            faces.initShaderHandles(programHandle);
        }

        @Override
        protected void passShaderValues() {
            super.passShaderValues();
            GLES20.glUniform1f(levelHandle, level);
            // One texel in texture coordinates. For a 720-pixel-wide frame it is 1/720
            // horizontally.
            GLES20.glUniform2f(texelHandle, 1f / getWidth(), 1f / getHeight());
            faces.passShaderValues();
            // Read once into a local, so the comparison and the load use the same value even if a
            // setter runs meanwhile.
            String path = maskPath;
            if (path != null && !path.equals(loadedMaskPath)) {
                // Recorded before loading, so a path that fails to decode is not retried every
                // frame, and the previous mask texture stays in use.
                loadedMaskPath = path;
                loadMask(path);
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture[0]);
            GLES20.glUniform1i(maskHandle, 1);
            // Without a created texture, useMask is 0, so maskAt returns 1 and only level, skin
            // and face weight the smoothing.
            GLES20.glUniform1f(useMaskHandle, maskTexture[0] != 0 ? 1f : 0f);
        }

        private void loadMask(String path) {
            // A file that cannot be decoded leaves the texture as it was.
            Bitmap mask = BitmapFactory.decodeFile(path);
            if (mask == null) {
                return;
            }
            // The texture name is created once, and each later mask overwrites its image.
            if (maskTexture[0] == 0) {
                GLES20.glGenTextures(1, maskTexture, 0);
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mask, 0);
            // The pixels now live in the texture, so the bitmap is released.
            mask.recycle();
        }

        @Override
        public void destroy() {
            // Clearing loadedMaskPath makes the first draw after re-creation load the mask again
            // from maskPath.
            if (maskTexture[0] != 0) {
                GLES20.glDeleteTextures(1, maskTexture, 0);
                maskTexture[0] = 0;
                loadedMaskPath = null;
            }
            super.destroy();
        }
    }
}
