package com.dorviria.scan.cache;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

final class FaceFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String filename) {
        // The suffix must stay equal to CACHE_FACE_END_WITH, or saved faces are not found when
        // reading or clearing.
        return !TextUtils.isEmpty(filename) && filename.endsWith("_face");
    }
}
