package com.talvetra.moment;

import android.graphics.Bitmap;

class VideoClient$6
  implements Runnable
{
  final VideoClient this$0;
  final Bitmap map;

  VideoClient$6(VideoClient client, Bitmap map)
  {
    this.this$0 = client;
    this.map = map;
  }
  
  public void run()
  {
    // After a reset snapshot, rendering resumes and the listener gets the bitmap. Otherwise the
    // bitmap goes to access$3500 with snapPicturePath.
    if (this.this$0.resetNeedSnapPicture)
    {
      this.this$0.renderNeedPause = false;
      this.this$0.resetNeedSnapPicture = false;
      if (this.this$0.newTakePhotoListener != null) {
        this.this$0.newTakePhotoListener.onTakePhotoComplete(map);
      }
    }
    else
    {
      VideoClient.access$3500(this.this$0, map, this.this$0.snapPicturePath);
    }
  }
}
