/*
 * Prepares MediaDecoderWrapper twice, with a release between, both on a registered video-only file
 * and on its own render surface. Each second round must work like the first. The timeouts fail any
 * step that blocks.
 */
package com.talvetra.moment.mediautils;

import static org.junit.Assert.*;

import android.media.MediaFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaDecoderWrapperTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test(timeout = 30000)
    public void preparesVideoWithoutASharedContext() throws Exception {
        File f = dir.newFile("v.mp4");
        // A 32x48 AVC track rotated 90 degrees. The extractor gets one 4096-byte track of data and
        // no sound track.
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 32, 48);
        video.setInteger("rotation-degrees", 90);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), video, new byte[4096]);
        MediaDecoderWrapper source = new MediaDecoderWrapper();
        assertTrue(source.prepare(f.getPath(), MediaSource.MEDIA_VA));
        // A file without sound is a video-only source, so its ranges complete on video alone.
        assertEquals(MediaSource.MEDIA_VIDEO, source.getSourceType());
        // The rotation is read from the track's "rotation-degrees" key.
        assertEquals(90, source.getRotation());
        // A positive id shows a texture was made to receive decoded frames.
        assertTrue(source.getOutputSurfaceTextureId() > 0);
        source.release();
        // Released and prepared again, it takes its track and makes its surface anew.
        assertTrue(source.prepare(f.getPath(), MediaSource.MEDIA_VA));
        assertTrue(source.getOutputSurfaceTextureId() > 0);
        source.release();
    }

    @Test(timeout = 30000)
    public void makesItsSurfaceAgainAfterRelease() {
        MediaDecoderWrapper source = new MediaDecoderWrapper();
        assertTrue(source.createRenderSurface());
        source.release();
        assertTrue(source.createRenderSurface());
        // The field is read directly, so this test depends on mRenderSurface being visible within
        // the package.
        assertNotNull(source.mRenderSurface);
        source.release();
    }
}
