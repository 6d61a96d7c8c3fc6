/*
 * Per-frame camera data task: it drops the frame while an earlier frame is still pending,
 * otherwise it passes the raw bytes to the data callback and the processed bytes to processFrame.
 */
package com.talvetra.moment;

class VideoClient$3
  implements Runnable
{
  final VideoClient client;
  final byte[] data;

  VideoClient$3(VideoClient client, byte[] data)
  {
    this.client = client;
    this.data = data;
  }
  
  public void run()
  {
    // A pending frame means the render thread has not consumed the last one, so this frame is
    // skipped.
    if (!this.client.mFrameAvailable)
    {
      if (this.data == null) {
        return;
      }
      byte[] processedData = this.client.rawDataProcess(this.data);
      if (this.client.mCameraDataCallback != null) {
        this.client.mCameraDataCallback.onData(this.data);
      }
      this.client.processFrame(processedData);
      return;
    }
  }
}
