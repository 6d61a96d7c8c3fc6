package com.welnotec.facerigv2;

import com.welnotec.videoprocessor.VideoInfo;

/**
 * The face the rig tracked, as the detector reports faces.
 */
public class FacerigV2Info extends VideoInfo {
}
