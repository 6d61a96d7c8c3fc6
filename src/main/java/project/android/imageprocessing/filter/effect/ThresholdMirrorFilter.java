/*
 * Mirrors the input horizontally. Pixels whose luminance falls in a band that moves over time are
 * replaced by a tinted, 4-by-4 tiled copy of the image. iTime comes from the wall clock until
 * setTimeStamp fixes it, and passShaderValues uploads it on each frame.
 */
package project.android.imageprocessing.filter.effect;

import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.time.TimeStampSettable;

public class ThresholdMirrorFilter extends BasicFilter implements TimeStampSettable {

    public static final String TIME_UNIFORM = "iTime";

    private float timeValue = 0L;
    private int timeHandle;

    private boolean autoTime = true;
    private long timePeriod = 100000L;

    public ThresholdMirrorFilter() {
        super();
    }

    @Override
    protected String getFragmentShader() {
        // The band centre is 0.5 + 0.5 sin(2 iTime), which ranges from 0 to 1, and the band
        // extends 0.2 to each side. At iTime 0 the band is (0.3, 0.7), so a mid grey of 0.5 is
        // replaced. Tiling takes mod(4x, 1), so a mirrored x of 0.3 samples x 0.2. The tile is
        // tinted by the mirrored uv and by a blue term that pulses with sin(4 iTime).
        return "precision highp float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float iTime;\n" +

                "void main(){\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    uv.x = 1.0 - uv.x;\n" +
                "    vec3 col = texture2D(inputImageTexture0,uv).xyz;\n" +
                "    vec3 greyMul = vec3(0.2989, 0.5870, 0.1140);\n" +
                "    vec3 greyCol = col * greyMul;\n" +
                "    float grey = greyCol.x + greyCol.y + greyCol.z;\n" +
                "    float threshold = 0.5 + 0.5 * sin(iTime * 2.0);\n" +
                "    if ( grey > threshold - 0.2 && grey < threshold + 0.2 )\n" +
                "    {\n" +
                "        float u = mod(uv.x * 4.0, 1.0);\n" +
                "        float v = mod(uv.y * 4.0, 1.0);\n" +
                "        col = texture2D(inputImageTexture0,vec2(u,v)).xyz * vec3(uv,0.5+0.5*sin(iTime * 4.0));\n" +
                "    }\n" +
                "        \n" +
                "    gl_FragColor = vec4(col,1.0);\n" +
                "}";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        timeHandle = GLES20.glGetUniformLocation(programHandle, TIME_UNIFORM);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();

        if (autoTime) {
            timeValue = (System.currentTimeMillis() % timePeriod) / 1000.0f;
        }
        GLES20.glUniform1f(timeHandle, timeValue);
    }

    @Override
    public void setTimeStamp(long t) {
        // The clock is no longer read. The 100000 ms wrap keeps iTime under 100 seconds; for
        // example, t = 150500 gives 50.5.
        timeValue = (t % timePeriod) / 1000.0f;
        autoTime = false;
    }
}
