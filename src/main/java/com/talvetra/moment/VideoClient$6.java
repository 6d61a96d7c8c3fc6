package com.talvetra.moment;

import android.graphics.Bitmap;

class VideoClient$6
  implements Runnable
{
  final VideoClient client;
  final Bitmap map;

  VideoClient$6(VideoClient client, Bitmap map)
  {
    this.client = client;
    this.map = map;
  }
  
  public void run()
  {
    // After a reset snapshot, rendering resumes and the listener gets the bitmap. Otherwise the
    // bitmap goes to saveSnapPicture with snapPicturePath.
    if (this.client.resetNeedSnapPicture)
    {
      this.client.renderNeedPause = false;
      this.client.resetNeedSnapPicture = false;
      if (this.client.newTakePhotoListener != null) {
        this.client.newTakePhotoListener.onTakePhotoComplete(map);
      }
    }
    else
    {
      VideoClient.saveSnapPicture(this.client, map, this.client.snapPicturePath);
    }
  }
}
