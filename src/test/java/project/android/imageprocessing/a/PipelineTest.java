/*
 * Runs NV21 frames through a RenderPipeline into chains of filters and uses RecordingGLES20 to
 * check which programs are linked, which uniforms each filter sets on each frame and what reaches
 * the raw-data endpoint. The first test follows frames from the input through a two-pass group,
 * two animated effects and a pass-through to the endpoint. It then checks that destroying the
 * pipeline stops further output. The second test checks that a timed glitch filter repeats its
 * burst.
 */
package project.android.imageprocessing.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import project.android.imageprocessing.RecordingGLES20;
import project.android.imageprocessing.b.b.PassThroughFilter;
import project.android.imageprocessing.d.NV21PreviewInput;
import project.android.imageprocessing.f.RawDataEndpoint;
import project.android.imageprocessing.f.RawDataListener;
import project.android.imageprocessing.filter.effect.DilateGroupFilter;
import project.android.imageprocessing.filter.effect.GlitchFilter;
import project.android.imageprocessing.filter.effect.PageCurlFilter;
import project.android.imageprocessing.filter.effect.ScrollFilter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class PipelineTest {

    @Before
    public void setUp() {
        // The shadow's records are static, so each test starts them empty; without this, counts
        // from another test would add in.
        RecordingGLES20.reset();
    }

    @Test
    public void framesRunFromInputThroughGroupAndEffectsToEndpoints() {
        NV21PreviewInput input = new NV21PreviewInput();
        DilateGroupFilter group = new DilateGroupFilter(1);
        ScrollFilter scroll = new ScrollFilter();
        PageCurlFilter curl = new PageCurlFilter();
        PassThroughFilter tail = new PassThroughFilter();
        RawDataEndpoint raw = new RawDataEndpoint();
        final List<Integer> frameSizes = new ArrayList<>();
        raw.listener = new RawDataListener() {
            @Override
            public void outputData(ByteBuffer buffer, long timeUs) {
                frameSizes.add(buffer.capacity());
            }
        };
        input.addTarget(group);
        group.addTarget(scroll);
        scroll.addTarget(curl);
        curl.addTarget(tail);
        tail.addTarget(raw);

        RenderPipeline pipeline = new RenderPipeline();
        pipeline.setDefaultRenderSize(8, 4);
        pipeline.addRootRenderer(input);
        pipeline.startRendering();
        curl.setTimeStamp(250500L);
        for (int frame = 0; frame < 30; frame++) {
            // The two buffers are sized for the 8x4 render size: 8 * 4 = 32 bytes, and half of
            // that, 16.
            input.setFrame(ByteBuffer.allocateDirect(32), ByteBuffer.allocateDirect(16));
            pipeline.onDrawFrame();
        }

        // Input, the group's two passes, scroll, curl, tail and endpoint: one program each.
        assertEquals(7, RecordingGLES20.linked.size());
        // Seven distinct ids mean that no two stages share a program.
        assertEquals(7, new HashSet<>(RecordingGLES20.linked).size());
        assertEquals(30, frameSizes.size());
        // Four bytes for each of the 8x4 pixels gives 128 bytes per frame.
        assertEquals(8 * 4 * 4, (int) frameSizes.get(0));
        assertEquals(8, raw.getWidth());

        List<Float> position = RecordingGLES20.values("position");
        List<Float> direction = RecordingGLES20.values("direction");
        assertEquals(30, position.size());
        // The scroll position grows by 0.02 each frame: frame 0 sends 0.02 and frame 23 sends 24 *
        // 0.02 = 0.48.
        assertEquals(0.02f, position.get(0), 1e-6);
        assertEquals(0.48f, position.get(23), 1e-5);
        // After 0.48 the sweep restarts and the direction flips.
        assertEquals(0.02f, position.get(24), 1e-6);
        assertEquals(1f, direction.get(23), 0f);
        assertEquals(0f, direction.get(24), 0f);

        List<Float> time = RecordingGLES20.values("iTime");
        // The timestamp is set once before the loop, so every frame sends the same iTime.
        assertEquals(30, time.size());
        for (float t : time) {
            assertEquals(50.5f, t, 1e-4);
        }
        // The dilation group makes a horizontal then a vertical pass.
        List<Float> widthOffsets = RecordingGLES20.values("texelWidthOffset");
        List<Float> heightOffsets = RecordingGLES20.values("texelHeightOffset");
        // 60 = 30 frames * 2 passes, since both passes set texelWidthOffset on every frame.
        assertEquals(60, widthOffsets.size());
        // One texel is 1/8 of the 8-wide frame and 1/4 of the 4-high frame.
        assertTrue(widthOffsets.contains(1f / 8) && heightOffsets.contains(1f / 4));

        pipeline.onDestroy();
        pipeline.onDrawFrame();
        // A frame drawn after onDestroy reaches no endpoint, so the count stays at 30.
        assertEquals(30, frameSizes.size());
    }

    @Test
    public void glitchBurstComesBackEveryCycle() throws Exception {
        NV21PreviewInput input = new NV21PreviewInput();
        GlitchFilter glitch = new GlitchFilter(40);
        input.addTarget(glitch);
        RenderPipeline pipeline = new RenderPipeline();
        pipeline.setDefaultRenderSize(8, 4);
        pipeline.addRootRenderer(input);
        pipeline.startRendering();
        for (int frame = 0; frame < 20; frame++) {
            input.setFrame(ByteBuffer.allocateDirect(32), ByteBuffer.allocateDirect(16));
            pipeline.onDrawFrame();
            Thread.sleep(10);
        }
        // About 200 ms of 40 ms cycles, threshold 0: three glitch frames in each cycle.
        assertTrue(Collections.frequency(RecordingGLES20.values("isStart"), 1f) > 3);
    }
}
