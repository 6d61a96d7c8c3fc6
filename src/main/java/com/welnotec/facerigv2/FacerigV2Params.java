/*
 * Adds nothing to VideoParams and carries the same settings.
 */
package com.welnotec.facerigv2;

import com.welnotec.videoprocessor.VideoParams;

public class FacerigV2Params extends VideoParams {
}
