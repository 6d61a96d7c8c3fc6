/*
 * Checks how getPersonId gives returned image ids to a map of images whose keys have a gap.
 */
package com.dorviria.e30_func.utils;

import static org.junit.Assert.assertEquals;

import com.dorviria.scan.bean.MNImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestUtilTest {

    @Test
    public void registerIdsFollowTheUploadedImagesWhenAKeyIsMissing() {
        // Key 1 is missing, so the upload sent key 0 then key 2 and got two ids back.
        MNImage front = new MNImage();
        MNImage right = new MNImage();
        Map<Integer, MNImage> images = new HashMap<>();
        images.put(0, front);
        images.put(2, right);
        // Set only for this call and cleared in finally so other tests don't see it.
        System.setProperty("face.platform.url", "http://127.0.0.1:1/");
        try {
            RequestUtil.getPersonId("type", List.of("img1", "img2"), images, null);
        } finally {
            System.clearProperty("face.platform.url");
        }
        // Ids go by ascending key, 0 then 2, rather than by key value, so no id is lost to the
        // gap.
        assertEquals("img1", front.imgId);
        assertEquals("img2", right.imgId);
    }
}
