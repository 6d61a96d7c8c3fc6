/*
 * Renders one face through a group of face filters, a sticker filter and a page curl on a tiny 8
 * by 6 frame, with GLES20 replaced by a recorder. It checks the face data each filter uploads and
 * where the 3D layer is placed in the engine. It also checks how draws and uploads change when
 * stickers are cleared, smoothing is turned off and the face goes away. Every step reuses the same
 * pipeline, so the steps must stay in this order.
 */
package com.dorviria.mcamera.mask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.core.glcore.cv.MMCVInfo;
import com.dorviria.mcamera.filtermanager.filterext.DetectSingleLineGroupFilter;
import com.dorviria.mcamera.mask.skin.AISkinChooseFilter;
import com.dorviria.xeengine.XE3DEngine;
import com.dorviria.xeengine.standin.XEEngineStandIn;
import com.welnotec.SingleFaceInfo;
import com.welnotec.videoprocessor.VideoInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import project.android.imageprocessing.RecordingGLES20;
import project.android.imageprocessing.a.RenderPipeline;
import project.android.imageprocessing.d.GLTextureOutputRenderer;
import project.android.imageprocessing.d.NV21PreviewInput;
import project.android.imageprocessing.f.GLTextureInputRenderer;
import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.effect.PageCurlFilter;

/**
 * RecordingGLES20 records draw calls and uniform values that the assertions read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class MaskFiltersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Textures reaching the end of the chain, one per completed frame.
     */
    private final List<Integer> frames = new ArrayList<>();

    @Before
    public void setUp() {
        // Both recorders are static, so they are reset to keep counts from earlier tests out.
        RecordingGLES20.reset();
        XEEngineStandIn.reset();
        // Gives the application a native library directory before any filter is built.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = "/data/lib";
    }

    /**
     * A face spanning pixels 20 to 60 across and 10 to 50 down in an 80 by 60 analysis image, with
     * one warp point moved 4 pixels right.
     */
    private static MMCVInfo oneFace() {
        SingleFaceInfo face = new SingleFaceInfo();
        face.face_rect_ = new float[]{20f, 10f, 60f, 50f};
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.facesinfo_ = new SingleFaceInfo[]{face};
        MMCVInfo info = new MMCVInfo();
        info.setWidth(80);
        info.setHeight(60);
        info.setVideoInfo(videoInfo);
        info.setSrcWarpPoints(new float[]{40f, 30f});
        info.setDstWarpPoints(new float[]{44f, 30f});
        return info;
    }

    private int drawFrame(NV21PreviewInput input, RenderPipeline pipeline) {
        int before = RecordingGLES20.draws;
        // 48 bytes of luminance for 8 × 6 pixels plus 24 bytes of chroma, matching the render size
        // set below.
        input.setFrame(ByteBuffer.allocateDirect(48), ByteBuffer.allocateDirect(24));
        pipeline.onDrawFrame();
        // Counts only the draws of this frame, whatever ran before.
        return RecordingGLES20.draws - before;
    }

    @Test
    public void maskFiltersTakeFaceDataThroughFaceDetectInterface() throws Exception {
        File petDir = folder.newFolder("pet");
        File ear = new File(petDir, "ear");
        ear.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(ear, "0.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File pet3d = new File(petDir, "model");
        pet3d.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pet3d, "params.json"))) {
            out.write("{\"models\":[{\"name\":\"pet\"}]}".getBytes("UTF-8"));
        }
        // A 2D layer holding one 4 by 4 PNG, and a 3D layer whose params name the model pet.
        MaskModel model = new MaskModel(petDir.getPath());
        model.addItem("2d", "ear");
        model.addItem(MaskModel.LAYER_3D, "model");

        FaceLightingFilter lighting = new FaceLightingFilter(FaceLightingFilter.WhiteningVersionEnum._8version);
        lighting.setSkinLightingScale(0.7f);
        AISkinChooseFilter smooth = new AISkinChooseFilter(0.25f);
        StickerAdjustFilter sticker = new StickerAdjustFilter(RuntimeEnvironment.getApplication());
        sticker.setDefaultCameraDirection(true);
        sticker.addMaskModel(model);
        PageCurlFilter curl = new PageCurlFilter();
        List<BasicFilter> list = new ArrayList<>(Arrays.asList(new FaceWarpFilter(), lighting, smooth, sticker, curl));
        DetectSingleLineGroupFilter group = new DetectSingleLineGroupFilter(list);
        group.addTarget(new GLTextureInputRenderer() {
            @Override
            public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
                frames.add(texture);
                source.unlockRenderBuffer();
            }
        });
        NV21PreviewInput input = new NV21PreviewInput();
        input.addTarget(group);
        RenderPipeline pipeline = new RenderPipeline();
        pipeline.setDefaultRenderSize(8, 6);
        pipeline.addRootRenderer(input);
        pipeline.startRendering();

        group.setMMCVInfo(oneFace());
        // The stamp of 3000 reaches the shader as iTime 3.
        group.setTimeStamp(3000L);
        int withSticker = drawFrame(input, pipeline);
        // The 3D layer is the engine's scene under its model's name, placed on the face (pixels).
        assertArrayEquals(new float[]{2f, 1f, 4f, 4f}, XE3DEngine.getInstance().getActorLocationFrame("pet"), 1e-5f);

        // The rect is sent normalized as x, y, width, height: 20/80 = 0.25, 10/60, 40/80 = 0.5 and
        // 40/60. Scaled to the 8 by 6 render, the same rect is 2, 1, 4, 4, the actor frame checked
        // above.
        assertArrayEquals(new float[]{0.25f, 1f / 6, 0.5f, 2f / 3},
                Arrays.copyOf(RecordingGLES20.arrays.get("faceRects"), 4), 1e-6f);
        assertEquals(1f, RecordingGLES20.values("faceCount").get(0), 0f);
        assertArrayEquals(new float[]{0.5f, 0.5f}, Arrays.copyOf(RecordingGLES20.arrays.get("srcPoints"), 2), 1e-6f);
        // The moved warp point: 44/80 = 0.55, with 30/60 = 0.5.
        assertArrayEquals(new float[]{0.55f, 0.5f}, Arrays.copyOf(RecordingGLES20.arrays.get("dstPoints"), 2), 1e-6f);
        assertEquals(1f, RecordingGLES20.values("pointCount").get(0), 0f);
        assertEquals(0.7f, RecordingGLES20.values("lightingScale").get(0), 0f);
        assertEquals(0.25f, RecordingGLES20.values("smoothLevel").get(0), 0f);
        assertEquals(3f, RecordingGLES20.values("iTime").get(0), 0f);

        // Raising the level reaches the smoothing; without stickers one quad fewer is drawn.
        smooth.setSkinLevel(0.6f);
        sticker.clearMaskFilters();
        int withoutSticker = drawFrame(input, pipeline);
        assertNull(XE3DEngine.getInstance().getActorLocationFrame("pet"));
        // Clearing the masks removes both the engine actor and exactly one draw.
        assertEquals(withSticker - 1, withoutSticker);
        List<Float> levels = RecordingGLES20.values("smoothLevel");
        assertEquals(0.6f, levels.get(levels.size() - 1), 0f);

        // At level 0 the smoothing is taken out of the chain; frames still come through.
        smooth.setSkinLevel(0f);
        drawFrame(input, pipeline);
        // No further smoothLevel upload happens at level 0.
        assertEquals(2, levels.size());
        // One texture per frame drawn so far, so the chain still completes without smoothing.
        assertEquals(3, frames.size());

        // A frame without faces leaves the faces alone.
        group.setMMCVInfo(new MMCVInfo());
        drawFrame(input, pipeline);
        List<Float> counts = RecordingGLES20.values("faceCount");
        // The empty info is uploaded as a face count of 0.
        assertEquals(0f, counts.get(counts.size() - 1), 0f);
    }
}
