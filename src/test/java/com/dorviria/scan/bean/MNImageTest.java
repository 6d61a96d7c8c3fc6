/*
 * Checks that MNImage.generateCommonPB turns a map from step number to captured image into a Batch
 * message. Each reading must carry the image's id as its label and its bitmap's width and height
 * as x and y. The reading for key 0 must come first even though key 2 is put into the map before
 * it.
 */
package com.dorviria.scan.bean;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import app.measurement.Batch;
import app.measurement.Reading;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MNImageTest {

    /**
     * Each image gets a blank ARGB_8888 bitmap of the requested size and exactly one face with two
     * feature bytes, so every image has a face to encode.
     */
    private static MNImage image(String id, int width, int height) {
        MNImage image = new MNImage();
        image.imgId = id;
        image.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        MNFace face = new MNFace();
        face.features = new byte[]{1, 2};
        image.faces = new ArrayList<>(Arrays.asList(face));
        return image;
    }

    @Test
    public void readingsCarryBitmapWidthAndHeightWithTheFrontImageFirst() throws Exception {
        HashMap<Integer, MNImage> images = new HashMap<>();
        images.put(2, image("right", 30, 20));
        images.put(0, image("front", 40, 50));

        // The message is serialized and parsed back, so the checks read the encoded form rather
        // than the builder.
        Batch batch = Batch.fromBytes(MNImage.generateCommonPB(images).toByteArray());

        Reading front = batch.getReadings(0);
        assertEquals("front", front.getLabel());
        assertEquals(40f, front.getX(), 0f);
        assertEquals(50f, front.getY(), 0f);
        assertEquals("right", batch.getReadings(1).getLabel());
        assertEquals(2, batch.getReadingsCount());
    }
}
