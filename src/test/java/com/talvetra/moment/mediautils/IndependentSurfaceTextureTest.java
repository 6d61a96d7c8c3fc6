/*
 * An IndependentSurfaceTexture built with null must make a surface texture, release it and make
 * one again. The timeout fails the test if a creation blocks instead of returning.
 */
package com.talvetra.moment.mediautils;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndependentSurfaceTextureTest {
    @Test(timeout = 30000)
    public void makesATextureAgainAfterRelease() {
        IndependentSurfaceTexture texture = new IndependentSurfaceTexture(null);
        assertNotNull(texture.createSurfaceTexture());
        texture.releaseSurfaceTexture();
        assertNotNull(texture.createSurfaceTexture());
        texture.releaseSurfaceTexture();
    }
}
