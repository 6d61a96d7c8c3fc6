/*
 * Animates a page curl over the input as a curl line sweeps along the diagonal over time. Pixels
 * before the line keep the input. Pixels inside the curl show the folded back of the page with
 * lighter shading, and pixels past it show the input darkened by a shadow. Time comes from the
 * wall clock until setTimeStamp supplies a fixed value. passShaderValues uploads that time as
 * iTime on each frame.
 */
package project.android.imageprocessing.filter.effect;

import android.opengl.GLES20;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.time.TimeStampSettable;

public class PageCurlFilter extends BasicFilter implements TimeStampSettable {

    /**
     * Must match the iTime uniform declared in the shader. Otherwise the location lookup returns
     * -1 and time uploads are ignored.
     */
    public static final String TIME_UNIFORM = "iTime";

    private float timeValue = 0L;
    private int timeHandle;

    private boolean autoTime = true;
    private long timePeriod = 100000L;

    public PageCurlFilter() {
        super();
    }

    @Override
    protected String getFragmentShader() {
        // The curl direction is always (0.7071, 0.7071), because both mouse components are equal;
        // only the distance cyl[DIST] moves. At iTime 0, mouse is (0.45, 0.45) and cyl[DIST] is
        // about 0.69. Pixel (0.2, 0.2) projects to 0.28, which is below 0.59, so it is unchanged.
        // Pixel (0.9, 0.9) projects to 1.27, which is past 0.79, so it draws the shadowed next
        // page. Between those two, curlFun maps the projection onto the cylinder, and a negative
        // cf.y marks the back face.
        return "" +
                "precision highp float;\n" +
                "uniform sampler2D inputImageTexture0;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float iTime;\n" +

                " #define PI 3.141592\n" +

                "const float radius = 0.1;\n" +

                "#define DIST 2\n" +
                "vec3 cyl = vec3(0.0);\n" +

                "vec2 curlFun(float t, float maxt)" +
                "{\n" +
                "vec2 ret = vec2(t, 1.0);    \n" +
                "    if (t < cyl[DIST] - radius)\n" +
                "        return ret;\t\t\t\t\n" +      //there is no curl, page stands.
                "if (t > cyl[DIST] + radius)\n" +
                "        return vec2(-1.0);\n" +
                "    float a = asin((t - cyl[DIST]) / radius);\n" +
                "    float ca = -a + PI;\n" +
                "    ret.x = cyl[DIST] + ca * radius;\n" +
                "    ret.y = cos(ca);\n" +
                "    if (ret.x < maxt)  \n" +
                "        return ret;\n" +
                "    if (t < cyl[DIST])\n" +
                "        return vec2(t, 1.0);\n" +
                "    ret.y = cos(a);\n" +
                "    ret.x = cyl[DIST] + a * radius;\n" +
                "    return ret.x < maxt ? ret : vec2(-1.0);\n" +
                "}\n" +

                "void main(){\n" +
                "    vec2 uv = textureCoordinate;\n" +
                "    vec2 ur = vec2(1.0, 1.0);\n" +
                "    vec2 mouse = vec2(0.5,0.5)*(sin(iTime*0.6)*0.8+0.9);\n" +

                "    float d = length(mouse * (1.0 + 4.0*radius)) - 2.0*radius;\n" +
                "    cyl = vec3(normalize(mouse), d);\n" +

                "    d = dot(uv, cyl.xy);\n" +
                "    vec2 end = abs((ur - uv) / cyl.xy);\n" +
                "    float maxt = d + min(end.x, end.y);\n" +

                "    vec2 cf = curlFun(d, maxt);\n" +
                "    vec2 tuv = uv + cyl.xy * (cf.x - d);    \n" +

                "    float shadow = 1.0 - smoothstep (0.0, radius * 2.0, -(d - cyl[DIST]));\n" +
                "    shadow *= (smoothstep(-radius, radius, (maxt - (cf.x + 1.5 * PI * radius + radius))));\n" +

                "    vec4 curr = texture2D(inputImageTexture0, tuv / ur);\n" +
                "    curr = cf.y > 0.0 ? curr * cf.y  * (1.0 - shadow): (curr * 0.25 + 0.75) * (-cf.y);\n" +

                "    shadow = smoothstep (0.0, radius * 2.0, (d - cyl[DIST]));\n" +
                "    vec4 next = texture2D(inputImageTexture0, uv / ur) * shadow;\n" +

                "    gl_FragColor = cf.x > 0.0 ? curr : next;" +
                "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        timeHandle = GLES20.glGetUniformLocation(programHandle, TIME_UNIFORM);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();

        // Uses the same 100000 ms wrap as the timestamp path, which keeps iTime between 0 and just
        // under 100 seconds.
        if (autoTime) {
            timeValue = (System.currentTimeMillis() % timePeriod) / 1000.0f;
        }
        GLES20.glUniform1f(timeHandle, timeValue);
    }

    @Override
    public void setTimeStamp(long t) {
        // After this call the clock is no longer read; for example, t = 250000 gives iTime 50.0.
        timeValue = (t % timePeriod) / 1000.0f;
        autoTime = false;
    }
}
