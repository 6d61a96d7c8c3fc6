/*
 * VideoInfo plus a map of per-face results; the map field is null until something assigns it.
 */
package com.welnotec.facescanner;

import com.welnotec.videoprocessor.VideoInfo;

import java.util.HashMap;

public class ScannerInfo extends VideoInfo {
    /**
     * Per-face results keyed by tracking id; empty when no face was found.
     */
    public HashMap<Integer, SingleScannerInfo> scanner_infos_;
}
