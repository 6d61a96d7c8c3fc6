/*
 * Checks group filters. Frames from an NV21 input pass through MirrorGroupFilter, then a
 * SplitChangeFilter that joins two BasicFilters, and reach an endpoint that records every texture
 * and its sender. RecordingGLES20 shows which programs are linked and which uniforms the group's
 * filters receive. The test also checks that destroying the group makes the next frame link its
 * filters again.
 */
package project.android.imageprocessing.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.RecordingGLES20;
import project.android.imageprocessing.a.RenderPipeline;
import project.android.imageprocessing.b.c.SplitChangeFilter;
import project.android.imageprocessing.d.GLTextureOutputRenderer;
import project.android.imageprocessing.d.NV21PreviewInput;
import project.android.imageprocessing.f.GLTextureInputRenderer;
import project.android.imageprocessing.filter.effect.MirrorGroupFilter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class GroupFilterTest {

    private final List<Integer> received = new ArrayList<>();
    private final List<GLTextureOutputRenderer> senders = new ArrayList<>();
    /**
     * Notes each texture and its sender, then calls unlockRenderBuffer on the sender.
     */
    private final GLTextureInputRenderer endpoint = new GLTextureInputRenderer() {
        @Override
        public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
            received.add(texture);
            senders.add(source);
            source.unlockRenderBuffer();
        }
    };

    @Before
    public void setUp() {
        RecordingGLES20.reset();
    }

    private RenderPipeline pipelineFor(NV21PreviewInput input) {
        RenderPipeline pipeline = new RenderPipeline();
        // A 4x4 size matches the 16-byte and 8-byte buffers the test hands in (4 * 4 and half of
        // that).
        pipeline.setDefaultRenderSize(4, 4);
        pipeline.addRootRenderer(input);
        pipeline.startRendering();
        return pipeline;
    }

    @Test
    public void groupsHandFramesFromInitialToTerminalFiltersAndOnToTargets() {
        NV21PreviewInput input = new NV21PreviewInput();
        MirrorGroupFilter mirror = new MirrorGroupFilter(0.4f, 0.9f, 0.3f);
        BasicFilter first = new BasicFilter();
        BasicFilter second = new BasicFilter();
        SplitChangeFilter split = new SplitChangeFilter(first, second);
        // The split uniform's first recorded value is later checked against this 0.25.
        split.setSplit(0.25f);
        input.addTarget(mirror);
        mirror.addTarget(split);
        split.addTarget(endpoint);
        RenderPipeline pipeline = pipelineFor(input);

        for (int frame = 0; frame < 3; frame++) {
            input.setFrame(ByteBuffer.allocateDirect(16), ByteBuffer.allocateDirect(8));
            pipeline.onDrawFrame();
        }

        // The split draws once both of its filters handed in a frame, and the group is the sender.
        assertEquals(3, received.size());
        assertEquals(split, senders.get(0));
        assertEquals(4, split.getWidth());
        // Texture id 0 is no texture in OpenGL, so a nonzero id shows that a real texture was
        // handed on.
        assertNotEquals(0, (int) received.get(0));
        assertEquals(0.25f, RecordingGLES20.values("split").get(0), 0f);
        // The constructor arguments reach the shaders as threshold 0.4, vignetteEnd 0.9 and
        // vignetteStart 0.3.
        assertEquals(0.4f, RecordingGLES20.values("threshold").get(0), 0f);
        // The vignette fades from the zoom stop to the overlay stop.
        assertEquals(0.3f, RecordingGLES20.values("vignetteStart").get(0), 0f);
        assertEquals(0.9f, RecordingGLES20.values("vignetteEnd").get(0), 0f);
        // input, mirror's five, the two split filters and the split itself
        assertEquals(9, RecordingGLES20.linked.size());

        // Destroying the group frees its filters' programs: the next frame builds them again.
        mirror.destroy();
        input.setFrame(ByteBuffer.allocateDirect(16), ByteBuffer.allocateDirect(8));
        pipeline.onDrawFrame();
        // 9 + 5 = 14: only the mirror group's five programs are linked again, while the input and
        // the split keep theirs.
        assertEquals(14, RecordingGLES20.linked.size());
        // The frame after the rebuild still reaches the endpoint.
        assertEquals(4, received.size());
    }
}
