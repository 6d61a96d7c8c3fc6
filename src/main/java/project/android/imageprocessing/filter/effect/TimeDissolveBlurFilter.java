/*
 * Renders a pulsing zoom blur: each pixel averages 21 samples taken along the line toward the
 * image centre. The blur length swells and shrinks as iTime advances. iTime always follows the
 * wall clock, since nothing in this class clears autoTime, and passShaderValues uploads it on each
 * frame.
 */
package project.android.imageprocessing.filter.effect;

import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;

public class TimeDissolveBlurFilter extends BasicFilter {

    public static final String TIME_UNIFORM = "iTime";

    private float timeValue = 0L;
    private int timeHandle;

    private boolean autoTime = true;
    private long timePeriod = 100000L;

    public TimeDissolveBlurFilter() {
        super();
    }

    @Override
    protected String getFragmentShader() {
        // progress = 0.5 + 0.5 sin(2 iTime) lies in [0, 1], and Linear_ease with change 0 pins the
        // centre at (0.5, 0.5). The eased strength, whose initializer still reads the constant
        // 0.3, equals 0.15 (1 - cos(2 pi progress)). It is 0 at progress 0 or 1, so every sample
        // hits the pixel. It is 0.3 at progress 0.5, so samples reach 30% of the way to the
        // centre. Each sample is weighted by percent minus percent squared, which is largest near
        // the middle. A per-pixel random offset below 0.5 staggers the samples, and dividing by
        // total normalizes the sum.
        return "precision highp float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float iTime;\n" +

                " const float strength = 0.3;\n" +
                " const float PI = 3.141592653589793;\n" +

                " float Linear_ease(in float begin, in float change, in float duration, in float time) {\n" +
                "    return change * time / duration + begin;\n" +
                " }\n" +

                " float Exponential_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
                "    if (time == 0.0)\n" +
                "        return begin;\n" +
                "    else if (time == duration)\n" +
                "        return begin + change;\n" +
                "    time = time / (duration / 2.0);\n" +
                "    if (time < 1.0)\n" +
                "        return change / 2.0 * pow(2.0, 10.0 * (time - 1.0)) + begin;\n" +
                "    return change / 2.0 * (-pow(2.0, -10.0 * (time - 1.0)) + 2.0) + begin;\n" +
                " }\n" +

                " float Sinusoidal_easeInOut(in float begin, in float change, in float duration, in float time) {\n" +
                "    return -change / 2.0 * (cos(PI * time / duration) - 1.0) + begin;\n" +
                " }\n" +

                " float random(in vec3 scale, in float seed) {\n" +
                "    return fract(sin(dot(gl_FragCoord.xyz + seed, scale)) * 43758.5453 + seed);\n" +
                " }\n" +

                " vec3 crossFade(in vec2 uv, in float dissolve) {\n" +
                "    return mix(texture2D(inputImageTexture0, uv).rgb, texture2D(inputImageTexture0, uv).rgb, dissolve);\n" +
                " }" +

                "void main(){\n" +
                "    vec2 texCoord = textureCoordinate;\n" +

                "    float progress = sin(iTime*2.0) * 0.5 + 0.5;\n" +
                "    vec2 center = vec2(Linear_ease(0.5, 0.0, 1.0, progress),0.5);\n" +

                "    float dissolve = Exponential_easeInOut(0.0, 1.0, 1.0, progress);\n" +
                "    float strength = Sinusoidal_easeInOut(0.0, strength, 0.5, progress);\n" +

                "    vec3 color = vec3(0.0);\n" +
                "    float total = 0.0;\n" +
                "    vec2 toCenter = center - texCoord;\n" +

                "    float offset = random(vec3(12.9898, 78.233, 151.7182), 0.0)*0.5;\n" +

                "    for (float t = 0.0; t <= 20.0; t++) {\n" +
                "        float percent = (t + offset) / 20.0;\n" +
                "        float weight = 1.0 * (percent - percent * percent);\n" +
                "        color += crossFade(texCoord + toCenter * percent * strength, dissolve) * weight;\n" +
                "        total += weight;\n" +
                "    }" +

                "    gl_FragColor =vec4(color / total, 1.0);\n" +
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
            // The clock wraps every 100000 ms. When the clock reads 3000 ms past a wrap, progress
            // is 0.5 + 0.5 sin(6), about 0.36.
            timeValue = (System.currentTimeMillis() % timePeriod) / 1000.0f;
        }
        GLES20.glUniform1f(timeHandle, timeValue);
    }
}
