/*
 * Slides two halves of the input in opposite directions with wrap-around. When direction is 1, the
 * left and right halves scroll vertically in opposite directions; otherwise the top and bottom
 * halves scroll horizontally. passShaderValues advances the offset by a fixed 0.02 per frame, so
 * scroll speed depends on the frame rate. The axis switches each time the offset nears half the
 * image.
 */
package project.android.imageprocessing.filter.effect;

import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;

public class ScrollFilter extends BasicFilter {

    private static final String POSITION_UNIFORM = "position";
    private static final String DIRECTION_UNIFORM = "direction";

    private int positionHandle;
    private int directionHandle;

    /**
     * The current scroll offset in texture units, kept between 0 and about 0.5.
     */
    private float positionValue = 0.0f;
    private float offsetValue = 0.0f;
    /**
     * Chooses the axis: true sends direction 1 (a vertical scroll), and false sends 0 (a
     * horizontal scroll).
     */
    private boolean forward = true;

    public ScrollFilter() {
        super();
    }

    @Override
    protected String getFragmentShader() {
        return "precision highp float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float position;\n" +
                "uniform float direction;\n" +

                "void main(){\n" +
                    "vec4 color;\n" +
                    "if (direction == 1.0){\n" +
                    " float y;\n" +
                    " if (textureCoordinate.x < 0.5) {\n" +
                    "    y = mod(textureCoordinate.y -position, 1.0);\n" +
                    " } else {\n" +
                    "    y = mod(textureCoordinate.y +position, 1.0);\n" +
                    " }\n" +
                    "    color = texture2D(inputImageTexture0, vec2(textureCoordinate.x,y));\n" +
                    "} else {\n" +
                    " float x;\n" +
                    " if (textureCoordinate.y < 0.5) {\n" +
                    "    x = mod(textureCoordinate.x -position, 1.0);\n" +
                    " } else {\n" +
                    "    x = mod(textureCoordinate.x +position, 1.0);\n" +
                    " }\n" +
                    "    color = texture2D(inputImageTexture0, vec2(x,textureCoordinate.y));\n" +
                    "}\n" +
                    "gl_FragColor = color;\n" +
                "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        positionHandle = GLES20.glGetUniformLocation(programHandle, POSITION_UNIFORM);
        directionHandle = GLES20.glGetUniformLocation(programHandle, DIRECTION_UNIFORM);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();

        // Once the offset is within 0.02 of 0.5, it restarts at zero and the axis flips. So each
        // pass lasts about two dozen frames, and the first frame of each pass sends 0.02.
        if (0.5 - positionValue < 0.02) {
            positionValue = 0.0f;
            forward = !forward;
        }
        positionValue += 0.02f;

        if (forward) {
            GLES20.glUniform1f(directionHandle, 1.0f);

        } else {
            GLES20.glUniform1f(directionHandle, 0.f);

        }
        GLES20.glUniform1f(positionHandle, positionValue);
    }
}
