/*
 * Renders a periodic glitch. For a few frames in each cycle, the shader bends lookups sideways
 * with a wave along y and shifts the image by 0.025; on other frames it passes the input through.
 * On every frame, passShaderValues increments a frame counter that picks one of three wave shapes.
 * It also chooses a cut or wrapping shift from the output aspect ratio and times the glitch bursts
 * against the wall clock from when initShaderHandles ran. setTimeStamp replaces only the value
 * sent as iTime; burst timing still follows the system clock.
 */
package project.android.imageprocessing.filter.effect;

import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.time.TimeStampSettable;

public class GlitchFilter extends BasicFilter implements TimeStampSettable {

    private static final String TIME_UNIFORM = "iTime";
    private static final String COUNT_UNIFORM = "count";
    private static final String CUT_UNIFORM = "cut";
    private static final String START_UNIFORM = "isStart";

    private int timeHandle;
    private int countHandle;
    private int cutHandle;
    private int startHandle;

    /**
     * This counter is sent as count. The shader uses the first wave when the count is even, the
     * second when it is odd and a multiple of 3, and the third otherwise. So counts 4, 5, 6 and 9
     * pick the first, third, first and second waves.
     */
    private float timeValue = 0L;
    private float countValue = 0L;
    private long startTimeMillis = 0;
    private long elapsedMillis = 0;
    private long threshold = 0;
    private int cutCount = 0;
    private long cycle = 0;

    private boolean autoTime = true;
    private long timePeriod = 100000L;
    /**
     * One glitch cycle in milliseconds. Elapsed time is divided by it, so zero would throw
     * ArithmeticException.
     */
    private long cutInterval = 10000L;

    public GlitchFilter(long cutInterval) {
        super();
        this.cutInterval = cutInterval;
    }

    @Override
    protected String getFragmentShader() {
        // When isStart is 1, x is offset by a product of sines and cosines of y, by at most 0.03.
        // With cut 1, x in [0.190, 0.24375) jumps right by 0.555, then the whole lookup moves left
        // by 0.025 without wrapping. With cut 0, x moves left by 0.025 and wraps through mod.
        return "" +
                "precision highp float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float iTime;\n" +
                "uniform float count;\n" +
                "uniform float cut;\n" +
                "uniform float isStart;\n" +
                "void main(){\n" +
                "vec2 uv = textureCoordinate;\n" +
                " if (isStart == 1.0) {" +
                "if (mod(count,2.0) == 0.0) {\n" +
                "  uv.x += sin(150.0*uv.y )*cos(100.0*uv.y)*cos(50.0*uv.y)*1.0*0.03;\n" +
                "} else if (mod(count,3.0) == 0.0){\n" +
                "  uv.x += sin(150.0*uv.y )*cos(10.0*uv.y)*cos(50.0*uv.y)*1.0*0.02;\n" +
                "} else {" +
                "  uv.x += sin(150.0*uv.y )*cos(100.0*uv.y)*cos(40.0*uv.y)*1.0*0.03;\n" +
                "}\n" +
                "if (cut == 1.0) {\n" +
                " if (uv.x >= 0.190 && uv.x < 0.24375) {" +
                "   uv.x = 0.5 + uv.x + 0.025*2.2;\n" +
                " }\n" +
                " uv = uv - vec2(0.025,0.0);\n" +
                "} else {\n" +
                "uv.x = mod(uv.x - 0.025, 1.0);\n" +
                "}\n" +
                "}" +
                "vec4 color = texture2D(inputImageTexture0, vec2(uv.x,uv.y));\n" +
                "gl_FragColor = color;\n" +
                "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        startTimeMillis = System.currentTimeMillis();
        timeHandle = GLES20.glGetUniformLocation(programHandle, TIME_UNIFORM);
        countHandle = GLES20.glGetUniformLocation(programHandle, COUNT_UNIFORM);
        cutHandle = GLES20.glGetUniformLocation(programHandle, CUT_UNIFORM);
        startHandle = GLES20.glGetUniformLocation(programHandle, START_UNIFORM);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();

        countValue += 1.0f;
        if (autoTime) {
            // The clock wraps every 100000 ms, so iTime stays below 100 seconds; for example,
            // 1234567 ms gives 34.567.
            timeValue = (System.currentTimeMillis() % timePeriod) / 1000.0f;
        }
        GLES20.glUniform1f(timeHandle, timeValue);
        GLES20.glUniform1f(countHandle, countValue);

        // This is an exact float comparison: only a ratio equal to 9/16 as a float, such as 720 by
        // 1280, sends cut 0. A zero height yields infinity or NaN, which sends cut 1.
        if (((float)getWidth()/getHeight()) != (9f/16f)) {//true unless the aspect ratio is 9:16
            GLES20.glUniform1f(cutHandle, 1.0f);
        } else {
            GLES20.glUniform1f(cutHandle, 0.0f);
        }

        // Splits the time since initShaderHandles into a cycle index and an offset within that
        // cycle. With cutInterval 10000 and 23500 ms elapsed, noCycle is 2 and elapsedMillis
        // becomes 3500.
        elapsedMillis = System.currentTimeMillis() - startTimeMillis;
        long noCycle = elapsedMillis / cutInterval;
        elapsedMillis -= noCycle * cutInterval;

        // cutCount is reset while the cycle time is below threshold and when a new cycle begins,
        // so each cycle shows its three glitch frames even with threshold 0.
        if (noCycle != cycle) {
            cycle = noCycle;
            cutCount = 0;
        }
        // With threshold 2000, the first three frames at or after 2000 ms into a cycle send
        // isStart 1. Later frames in that cycle send 0. Earlier frames send 0 and clear the count.
        if (elapsedMillis >= threshold && cutCount < 3) {
            GLES20.glUniform1f(startHandle, 1.0f);
            cutCount++;

        } else if (elapsedMillis >= threshold && cutCount >= 3) {
            GLES20.glUniform1f(startHandle, 0.0f);

        } else {
            GLES20.glUniform1f(startHandle, 0.0f);
            cutCount = 0;

        }
    }

    @Override
    public void setTimeStamp(long t) {
        // Stops reading the clock for iTime. Later frames reuse this value until the next call;
        // for example, t = 123456 gives 23.456.
        timeValue = (t % timePeriod) / 1000.0f;
        autoTime = false;
    }

    /**
     * Any value at or above cutInterval is never reached by the reduced elapsedMillis, so no
     * glitch frames are sent.
     */
    public void setThreshold(long threshold) {
        this.threshold = threshold;
    }
}
