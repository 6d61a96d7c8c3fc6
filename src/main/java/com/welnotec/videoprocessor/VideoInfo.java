/*
 * Base result type for the face processors; subclasses add their own fields.
 */
package com.welnotec.videoprocessor;

import com.welnotec.SingleFaceInfo;

public class VideoInfo {
    /**
     * Never null: empty until a processor finds faces.
     */
    public SingleFaceInfo[] facesinfo_ = new SingleFaceInfo[0];
}
