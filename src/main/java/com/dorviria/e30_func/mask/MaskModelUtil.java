/*
 * Prepares the engine's resource folder and parses a pet mask folder into a MaskModel.
 * prepareForNewEngine relies on E30FileUtil and SPHelper using the same stored version key.
 * readMaskModel reads only the folder it is given.
 */
package com.dorviria.e30_func.mask;

import android.content.Context;

import com.dorviria.e30_func.utils.E30FileUtil;
import com.dorviria.e30_func.utils.Logger;
import com.dorviria.e30_func.utils.SPHelper;
import com.dorviria.mcamera.mask.MaskModel;
import com.dorviria.scan.utils.FileUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads pet masks from their folders and keeps the engine's internal resource folder installed.
 */
public class MaskModelUtil {

    /**
     * Installs the engine's internal resource folder once per version: when E30FileUtil does not
     * find the current version installed, the folder is made and the version is recorded. Cheap
     * when already installed, so it may be called before every filter set-up.
     */
    public static void prepareForNewEngine() {
        if (!E30FileUtil.isNewXEngineEsInstalled()) {
            File engineDir = new File(E30FileUtil.generateEnginePath());
            // The version is stored only once the folder exists. A failed mkdirs therefore leaves
            // the install unrecorded, and the next call tries again.
            if (engineDir.isDirectory() || engineDir.mkdirs()) {
                SPHelper.getInstance().putInt(E30FileUtil.KEY_INTERNAL_VERSION, E30FileUtil.VERSION_INTERNAL);
            }
        }
    }

    /**
     * Reads petDir/params.txt: {"itemList":[{"layerType":"3d"|..., "folder":"<sub>"}, ...]}.
     * Returns null when the folder or its params.txt is missing or unreadable, or lists no layer.
     */
    public static MaskModel readMaskModel(Context context, File petDir) {
        if (petDir == null || !petDir.isDirectory()) {
            return null;
        }
        File configFile = new File(petDir, "params.txt");
        if (!configFile.isFile()) {
            return null;
        }
        try {
            // A missing itemList, bad JSON or an unreadable file throws and ends in the catch
            // below, which logs the error and returns null.
            JSONArray items = new JSONObject(FileUtil.readStr(configFile)).getJSONArray("itemList");
            MaskModel model = new MaskModel(petDir.getAbsolutePath());
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // optString gives an empty string for a missing key, so an item without layerType
                // or folder is still passed to addItem.
                model.addItem(item.optString("layerType"), item.optString("folder"));
            }
            // When the model ends up with no items, the method returns null, the same result as a
            // missing file.
            return model.getItemList().isEmpty() ? null : model;
        } catch (Exception e) {
            Logger.e(e);
            return null;
        }
    }
}
