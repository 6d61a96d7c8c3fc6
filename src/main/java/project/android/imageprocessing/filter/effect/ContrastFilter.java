/*
 * The fragment shader scales each colour channel's distance from 0.5 by 1.5, clamps the result to
 * 0..1 and keeps alpha. For example, 0.8 becomes 0.95, 0.2 becomes 0.05, and 0.9 gives 1.1, which
 * clamps to 1.0.
 */
package project.android.imageprocessing.filter.effect;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Raises the contrast by half: colours move away from mid grey by a factor of 1.5.
 */
public class ContrastFilter extends BasicFilter {

    public ContrastFilter() {
        super();
    }

    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main(){\n" +
                "   vec4 color = texture2D(inputImageTexture0, textureCoordinate);\n" +
                "   gl_FragColor = vec4(clamp((color.rgb - 0.5) * 1.5 + 0.5, 0.0, 1.0), color.a);\n" +
                "}\n";
    }
}
