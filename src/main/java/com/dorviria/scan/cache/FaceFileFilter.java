/*
 * Accepts only non-empty file names ending in the face cache suffix, so directory listings return
 * just serialized face entries.
 */
package com.dorviria.scan.cache;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

final class FaceFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String filename) {
        return !TextUtils.isEmpty(filename) && filename.endsWith(FeaturesCacheImpl.CACHE_FACE_END_WITH);
    }
}
