/*
 * Records what filters send to OpenGL ES 2.0 under Robolectric. glGetUniformLocation hands out a
 * new 1-based location on every call and keeps the name asked for, so later glUniform calls can be
 * filed under that name. Float uniforms gather in call order, vector uniforms keep only their
 * latest value, and linked program ids and draw calls are tallied. All state is static and shared
 * by every test, so the tests that use it call reset in @Before.
 */
package project.android.imageprocessing;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's GLES20 shadow, which also notes the programs linked and the float uniforms set,
 * by uniform name, so a test can see what each filter passes its shader.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {

    public static final List<Integer> linked = new ArrayList<>();
    public static final Map<String, List<Float>> uniforms = new HashMap<>();
    public static final Map<String, float[]> arrays = new HashMap<>();
    public static int draws;
    private static final List<String> locations = new ArrayList<>();

    public static void reset() {
        linked.clear();
        uniforms.clear();
        arrays.clear();
        draws = 0;
        locations.clear();
    }

    public static List<Float> values(String name) {
        List<Float> values = uniforms.get(name);
        // A name that was never set gives a fresh empty list that is not stored, so adding to it
        // records nothing.
        return values == null ? new ArrayList<Float>() : values;
    }

    @Implementation
    protected static void glLinkProgram(int program) {
        linked.add(program);
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        locations.add(name);
        // Every call, even for a name already asked for, gets the next number starting at 1, so
        // index location - 1 of locations gives the name back.
        return locations.size();
    }

    @Implementation
    protected static void glUniform1f(int location, float value) {
        // A location of 0 or below is never handed out by this shadow, and its value is not
        // recorded.
        if (location > 0) {
            String name = locations.get(location - 1);
            if (!uniforms.containsKey(name)) {
                uniforms.put(name, new ArrayList<Float>());
            }
            uniforms.get(name).add(value);
        }
    }

    @Implementation
    protected static void glUniform2fv(int location, int count, float[] value, int offset) {
        arrays.put(locations.get(location - 1), java.util.Arrays.copyOfRange(value, offset, offset + count * 2));
    }

    @Implementation
    protected static void glUniform4fv(int location, int count, float[] value, int offset) {
        arrays.put(locations.get(location - 1), java.util.Arrays.copyOfRange(value, offset, offset + count * 4));
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        draws++;
    }
}
