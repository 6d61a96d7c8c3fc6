/*
 * Builds a fixed chromatic aberration. Each output pixel takes red from the input shifted by
 * +0.003 in both texture coordinates, green from the pixel itself and blue shifted by -0.003, with
 * alpha forced to 1. The output depends only on the input frame, because no uniform besides the
 * input texture is set.
 */
package project.android.imageprocessing.filter.effect;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.time.TimeStampSettable;

public class ChromaticAberrationFilter extends BasicFilter implements TimeStampSettable {

    public ChromaticAberrationFilter() {
        super();
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
    }

    /**
     * Accepts a timestamp but stores nothing, so calling it leaves the output unchanged.
     */
    @Override
    public void setTimeStamp(long timeStamp) {

    }

    @Override
    protected String getFragmentShader() {
        // The offsets are in normalized texture units, so the split in pixels scales with size: on
        // a 1000-pixel-wide input, 0.003 moves red 3 pixels one way and blue 3 the other.
        return "" +
                "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying  vec2 textureCoordinate;\n" +

                "void main() {\n" +
                "vec4 color = texture2D(inputImageTexture0,vec2(textureCoordinate) + vec2(0.003,0.003)).rgba;\n" +
                "vec4 color1 = texture2D(inputImageTexture0,vec2(textureCoordinate)).rgba;\n" +
                "vec4 color2 = texture2D(inputImageTexture0,vec2(textureCoordinate - vec2(0.003,0.003))).rgba;\n" +
                "    gl_FragColor = vec4(color.r,color1.g,color2.b,1.0);\n" +
                "}\n";
    }

}
