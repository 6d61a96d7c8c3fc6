package com.talvetra.moment;

import android.hardware.Camera;

class VideoClient$1
  implements Camera.ErrorCallback
{
  final VideoClient this$0;

  VideoClient$1(VideoClient client)
  {
    this.this$0 = client;
  }
  
  /**
   * Reports camera errors as -303 with the camera's code and marks the camera failed.
   */
  public void onError(int error, Camera camera)
  {
    if (this.this$0.mOnErrorListener != null) {
      this.this$0.mOnErrorListener.onError(null, -303, error);
    }
    this.this$0.isCameraError = true;
  }
}
