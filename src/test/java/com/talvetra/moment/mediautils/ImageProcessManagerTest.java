/*
 * A manager that loaded a bareness model and was then released must still take frames without
 * throwing. doImageProcess is called BarenessCheckInterval + 1 times, so the call count goes past
 * that interval.
 */
package com.talvetra.moment.mediautils;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessManagerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void framesAfterReleaseWithABarenessModelLoadedAreSkipped() throws Exception {
        File model = dir.newFile("bareness.model");
        // One byte of content, so the model file is not empty.
        Files.write(model.toPath(), new byte[]{1});
        ImageProcessManager manager = new ImageProcessManager();
        assertTrue(manager.initBarenessDetect(model.getPath()));
        manager.release();
        for (int i = 0; i <= ImageProcessManager.BarenessCheckInterval; i++) {
            manager.doImageProcess(new byte[64]);
        }
    }
}
