/*
 * Exercises FeaturesCacheImpl's on-disk store of faces. cache writes one file per face, named by
 * its feature id plus "_face", under the MDir.mn_faces directory. readCached rebuilds every cached
 * face and clear empties the store. MAppContext is set up with the Robolectric application before
 * each test, ahead of any cache call. The second test shows that readCached is all or nothing.
 */
package com.dorviria.scan.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorviria.scan.app.MAppContext;
import com.dorviria.scan.bean.MNFace;
import com.dorviria.scan.utils.FileUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeaturesCacheImplTest {

    @Before
    public void setUp() {
        MAppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void cachedFaceReadsBackFromDisk() {
        FeaturesCacheImpl cache = new FeaturesCacheImpl();
        MNFace face = new MNFace();
        face.featureId = cache.generateFeatureId();
        face.personId = Arrays.asList("person1");
        face.features = new byte[]{1, 2, 3, 4};
        face.feas = new float[]{0.5f, 0.25f};

        assertTrue(cache.cache(face));
        assertTrue(new File(FileUtil.getDir(MDir.mn_faces), face.featureId + "_face").isFile());

        // A fresh instance does the reading, so the data must come back from the files and not
        // from state held by the instance that wrote them.
        List<MNFace> read = new FeaturesCacheImpl().readCached();
        assertEquals(1, read.size());
        assertEquals(face.personId, read.get(0).personId);
        assertArrayEquals(face.features, read.get(0).features);
        assertArrayEquals(face.feas, read.get(0).feas, 0f);

        assertTrue(cache.clear());
        // Once cleared, readCached returns null rather than an empty list.
        assertNull(cache.readCached());
    }

    @Test
    public void oneUnreadableFileDropsTheWholeCache() {
        FeaturesCacheImpl cache = new FeaturesCacheImpl();
        MNFace face = new MNFace();
        face.featureId = 7;
        face.features = new byte[]{9};
        assertTrue(cache.cache(face));
        // Three arbitrary bytes written under the same naming pattern, next to the valid file for
        // id 7, give a file that cannot be parsed.
        FileUtil.writeBytes(new byte[]{1, 2, 3}, FileUtil.getFile(MDir.mn_faces, "8_face"));

        // The valid face for id 7 is lost as well: one bad file makes the whole read return null
        // instead of a partial list.
        assertNull(cache.readCached());
    }
}
