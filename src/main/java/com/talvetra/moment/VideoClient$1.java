/*
 * Camera error callback: reports the camera's error code to the error listener as a camera init
 * error, then marks the client as having a camera error.
 */
package com.talvetra.moment;

import android.hardware.Camera;

class VideoClient$1
  implements Camera.ErrorCallback
{
  final VideoClient client;

  VideoClient$1(VideoClient client)
  {
    this.client = client;
  }
  
  public void onError(int error, Camera camera)
  {
    // The flag is set even when no listener is registered.
    if (this.client.mOnErrorListener != null) {
      this.client.mOnErrorListener.onError(null, -this.client.CAMERA_INIT_ERR, error);
    }
    this.client.isCameraError = true;
  }
}
