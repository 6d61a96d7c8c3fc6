package com.talvetra.moment;

class VideoClient$3
  implements Runnable
{
  final VideoClient this$0;
  final byte[] val$data;

  VideoClient$3(VideoClient client, byte[] data)
  {
    this.this$0 = client;
    this.val$data = data;
  }
  
  public void run()
  {
    // Runs only when no frame is pending. Null data is dropped. The callback gets the raw bytes
    // and processFrame gets the processed ones.
    if (!this.this$0.mFrameAvailable)
    {
      if (this.val$data == null) {
        return;
      }
      byte[] processedData = this.this$0.rawDataProcess(this.val$data);
      if (this.this$0.mCameraDataCallback != null) {
        this.this$0.mCameraDataCallback.onData(this.val$data);
      }
      this.this$0.processFrame(processedData);
      return;
    }
  }
}
