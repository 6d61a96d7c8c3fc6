/*
 * Builds one pass of a minimum filter: each pixel becomes the smallest red value among 2·radius+1
 * samples centred on it and spaced by the texel offset uniforms. The radius is fixed at
 * construction.
 */
package project.android.imageprocessing.filter.effect;

import project.android.imageprocessing.filter.TexelOffsetFilter;

/**
 * One pass of a grey min filter along the texel offset direction. It reads only the red channel
 * and writes opaque grey.
 */
public class ErodeFilter extends TexelOffsetFilter {

    /**
     * Also sets the loop bound; radius 0 gives a single sample, so the output is just the red
     * channel in grey.
     */
    private int radius;

    public ErodeFilter(int radius) {
        super();
        this.radius = radius;
    }

    @Override
    protected String getFragmentShader() {
        // GLSL ES 2.0 loops need constant bounds, so the radius is written into the source as text
        // rather than passed as a uniform. Radius 2 gives five samples at -2 to 2 steps, and
        // minValue starts at 1.0 so the first sample always replaces it.
        return "" +
                "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float texelWidthOffset;\n" +
                "uniform float texelHeightOffset;\n" +
                "const int erodeSize = " + (radius * 2 + 1) + ";\n" +
                "const int erodeRadius = " + radius + ";\n" +
                "void main(){\n" +
                "   vec2 step = vec2(texelWidthOffset, texelHeightOffset);\n" +
                "   float minValue = 1.0;\n" +
                "   for(int i = 0; i < erodeSize; i++) {\n" +
                "     minValue = min(minValue, texture2D(inputImageTexture0, " +
                "textureCoordinate + step * float(i - erodeRadius)).r);\n" +
                "   }\n" +
                "   gl_FragColor = vec4(vec3(minValue), 1.0);\n" +
                "}\n";
    }
}
