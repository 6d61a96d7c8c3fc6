/*
 * Blurs along one direction by averaging five input samples with equal weight. The samples are the
 * pixel itself and pairs at plus and minus 1.5 and 3.5 times the step set through texelWidthOffset
 * and texelHeightOffset.
 */
package project.android.imageprocessing.filter.effect;

import project.android.imageprocessing.filter.TexelOffsetFilter;

public class FiveTapBlurFilter extends TexelOffsetFilter {

    public FiveTapBlurFilter() {
        super();
    }

    @Override
    protected String getFragmentShader() {
        // The five weights of 0.2 sum to 1.0, so flat areas keep their brightness. With a
        // horizontal step of 1/width and a zero vertical step, the samples sit 1.5 and 3.5 pixels
        // to each side of the pixel.
        return "" +
                "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float texelWidthOffset;\n" +
                "uniform float texelHeightOffset;\n" +
                "void main(){\n" +
                "   vec2 firstOffset = vec2(1.5 * texelWidthOffset, 1.5 * texelHeightOffset);\n" +
                "   vec2 secondOffset = vec2(3.5 * texelWidthOffset, 3.5 * texelHeightOffset);\n" +
                "   vec4 sum = vec4(0,0,0,0);\n" +
                "   sum += texture2D(inputImageTexture0, textureCoordinate) * 0.2;" +
                "   sum += texture2D(inputImageTexture0, textureCoordinate - firstOffset) * 0.2;" +
                "   sum += texture2D(inputImageTexture0, textureCoordinate + firstOffset) * 0.2;" +
                "   sum += texture2D(inputImageTexture0, textureCoordinate - secondOffset) * 0.2;" +
                "   sum += texture2D(inputImageTexture0, textureCoordinate + secondOffset) * 0.2;" +
                "   gl_FragColor = sum;\n" +
                "}\n";
    }
}
