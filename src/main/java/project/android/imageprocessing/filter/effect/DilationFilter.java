/*
 * Replaces each pixel with the largest red value among 2*radius+1 samples. The samples are spaced
 * one step apart along the direction given by texelWidthOffset and texelHeightOffset. That maximum
 * is written as grey with alpha 1.
 */
package project.android.imageprocessing.filter.effect;

import project.android.imageprocessing.filter.TexelOffsetFilter;

public class DilationFilter extends TexelOffsetFilter {

    private int radius;

    public DilationFilter(int radius) {
        super();
        this.radius = radius;
    }

    @Override
    protected String getFragmentShader() {
        // The radius is baked into the shader source as constants, so the sample array's size is
        // fixed when the program compiles. Radius 2 gives dilationSize 5, with samples at step
        // multiples -2, -1, 0, 1 and 2. Radius 0 copies red alone.
        return "" +
                "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float texelWidthOffset;\n" +
                "uniform float texelHeightOffset;\n" +

                "const int dilationSize = " + (radius * 2 + 1) + ";\n" +
                "const int dilationRadius = " + radius + ";\n" +
                "void main(){\n" +
                "   vec2 step = vec2(texelWidthOffset, texelHeightOffset);\n" +
                "   float stepIntensity[dilationSize];\n" +

                "   for(int i = 0; i < dilationSize; i++) {\n" +
                "     stepIntensity[i] = texture2D(inputImageTexture0, " +
                "textureCoordinate + step * float(i - dilationRadius)).r;\n" +
                "   }\n" +

                "   float maxValue = 0.0;\n" +
                "   for(int i = 0; i < dilationSize; i++) {\n" +
                "     maxValue = max(maxValue, stepIntensity[i]);\n" +
                "   }\n" +

                "   gl_FragColor = vec4(vec3(maxValue), 1.0);\n" +
                "}\n";
    }
}
