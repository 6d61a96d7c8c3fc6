/*
 * Feeds one input to two filters and merges their outputs in an inner SplitFilter. SplitFilter
 * takes a texture from each filter and, per fragment, picks one by comparing the x texture
 * coordinate with split. It tells the two inputs apart by checking the source against the first
 * filter, takes its size from the first, and draws only after both have arrived. setSplit may be
 * called from another thread: split is volatile, and markAsDirty makes the next frame redraw with
 * the new value.
 */
package project.android.imageprocessing.b.c;

import android.opengl.GLES20;

import project.android.imageprocessing.d.GLTextureOutputRenderer;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.GroupFilter;

/**
 * Runs the input through two filters and shows them side by side: the second left of the split
 * position, the first right of it. At 0 the whole frame comes from the first.
 */
public class SplitChangeFilter extends GroupFilter {

    private final SplitFilter splitFilter;

    public SplitChangeFilter(BasicFilter first, BasicFilter second) {
        super();
        splitFilter = new SplitFilter(first);
        // Both filters feed the inner filter, and the inner filter feeds the group. Its output
        // therefore reaches the group's newTextureReady from a terminal source and goes on to the
        // group's targets.
        first.addTarget(splitFilter);
        second.addTarget(splitFilter);
        splitFilter.addTarget(this);
        // As initial members, the two filters each receive every texture the group gets from
        // outside.
        registerInitialFilter(first);
        registerInitialFilter(second);
        registerTerminalFilter(splitFilter);
    }

    /**
     * @param split the x (0 left edge, 1 right edge) where the first filter's part starts
     */
    public void setSplit(float split) {
        // There is no range check. Values at or below 0 show only the first filter, and values
        // above 1 show only the second. For example, 0.3 shows the second filter on the left 30
        // percent.
        splitFilter.split = split;
        splitFilter.markAsDirty();
    }

    private static class SplitFilter extends BasicFilter {

        private final GLTextureOutputRenderer first;
        private volatile float split;
        private int secondTexture;
        /**
         * There is one flag per input. Both are cleared when the pair draws, so the next draw
         * waits for a fresh texture from each.
         */
        private boolean hasFirst;
        private boolean hasSecond;
        private int secondHandle;
        private int splitHandle;

        SplitFilter(GLTextureOutputRenderer first) {
            super();
            this.first = first;
        }

        @Override
        protected String getFragmentShader() {
            return "precision mediump float;\n"
                    + "uniform sampler2D inputImageTexture0;\n"
                    + "uniform sampler2D inputImageTexture1;\n"
                    + "uniform float split;\n"
                    + "varying vec2 textureCoordinate;\n"
                    + "void main() {\n"
                    + "  if (textureCoordinate.x < split) {\n"
                    + "    gl_FragColor = texture2D(inputImageTexture1, textureCoordinate);\n"
                    + "  } else {\n"
                    + "    gl_FragColor = texture2D(inputImageTexture0, textureCoordinate);\n"
                    + "  }\n"
                    + "}\n";
        }

        @Override
        protected void initShaderHandles() {
            super.initShaderHandles();
            secondHandle = GLES20.glGetUniformLocation(programHandle, "inputImageTexture1");
            splitHandle = GLES20.glGetUniformLocation(programHandle, "split");
        }

        @Override
        protected void passShaderValues() {
            super.passShaderValues();
            // The second input goes on texture unit 1, and its sampler uniform is set to 1 to
            // match.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTexture);
            GLES20.glUniform1i(secondHandle, 1);
            GLES20.glUniform1f(splitHandle, split);
        }

        /**
         * Draws once both filters have handed in their frame.
         */
        @Override
        public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
            if (newData) {
                // New data from either input is enough to force a redraw. The dirty flag stays set
                // until the pair actually draws.
                markAsDirty();
            }
            // The source is compared by identity with the filter given at construction. Any other
            // source counts as the second input and overwrites secondTexture.
            if (source == first) {
                texture_in = texture;
                hasFirst = true;
                setWidth(source.getWidth());
                setHeight(source.getHeight());
            } else {
                secondTexture = texture;
                hasSecond = true;
            }
            if (hasFirst && hasSecond) {
                hasFirst = false;
                hasSecond = false;
                onDrawFrame();
            }
            // The source is unlocked on every call, whether or not this call drew.
            source.unlockRenderBuffer();
        }
    }
}
