/*
 * Reads a mask model from the stub pet folder and checks that an empty folder, a truncated
 * params.txt and a missing folder each give null rather than an error.
 */
package com.dorviria.e30_func.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorviria.mcamera.mask.MaskModel;
import com.dorviria.scan.app.MAppContext;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaskModelUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsThePetsLayersAndNothingFromAFolderWithoutParams() throws Exception {
        // Initialised first, so the reads below run with the app context in place.
        MAppContext.init(RuntimeEnvironment.getApplication());
        // Relative, so it resolves against the test's working directory.
        File pet = new File("stubs/pets/chr1");
        MaskModel model = MaskModelUtil.readMaskModel(RuntimeEnvironment.getApplication(), pet);
        // The model keeps the absolute form of the folder path.
        assertEquals(pet.getAbsolutePath(), model.getDirPath());
        assertEquals(1, model.getItemList().size());
        assertEquals("3d", model.getItemList().get(0).getLayerType());
        assertEquals("pet3d", model.getItemList().get(0).getFolder());

        assertNull(MaskModelUtil.readMaskModel(RuntimeEnvironment.getApplication(), tmp.newFolder()));
        File broken = tmp.newFolder();
        try (FileWriter w = new FileWriter(new File(broken, "params.txt"))) {
            // Cut-off JSON, which must fail to parse.
            w.write("{\"itemList\":");
        }
        assertNull(MaskModelUtil.readMaskModel(RuntimeEnvironment.getApplication(), broken));
        assertNull(MaskModelUtil.readMaskModel(RuntimeEnvironment.getApplication(), new File(pet, "missing")));
    }
}
