package com.core.glcore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.core.glcore.config.Size;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class CameraHelperTest {
    private final List<Size> sizes = Arrays.asList(new Size(640, 480), new Size(1920, 1080),
            new Size(1280, 720), new Size(960, 720), new Size(864, 480));

    @Test
    public void picksTheSizeNearestTheTargetAtTheRatioAsked() {
        assertEquals(new Size(1280, 720), CameraHelper.seletecMatchSize(sizes, new Size(1280, 720), 0, 1.7777778f));
        assertEquals(new Size(864, 480), CameraHelper.seletecMatchSize(sizes, new Size(900, 500), 0, 1.7777778f));
        assertEquals(new Size(960, 720), CameraHelper.seletecMatchSize(sizes, new Size(1280, 720), 0, 4 / 3f));
    }

    @Test
    public void uprightTargetIsTurnedAndNoSizeAtTheRatioGivesNull() {
        assertEquals(new Size(1920, 1080), CameraHelper.seletecMatchSize(sizes, new Size(1080, 1920), 90, 1.7777778f));
        assertNull(CameraHelper.seletecMatchSize(sizes, new Size(1280, 720), 0, 1.0f));
        assertNull(CameraHelper.seletecMatchSize(null, new Size(1280, 720), 0, 1.7777778f));
    }
}
