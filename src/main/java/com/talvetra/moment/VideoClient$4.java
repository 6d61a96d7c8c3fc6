package com.talvetra.moment;

import project.android.imageprocessing.e.PlayStatusChangeListener;

class VideoClient$4
  implements PlayStatusChangeListener
{
  final VideoClient this$0;

  VideoClient$4(VideoClient client)
  {
    this.this$0 = client;
  }
  
  /**
   * 0 freezes the frame, -1 unfreezes it; other values change nothing.
   */
  public void onPlayStatusChanged(int status)
  {
    if (status == 0) {
      this.this$0.isFreezingFrame = true;
    } else if (status == -1) {
      this.this$0.isFreezingFrame = false;
    }
  }
}
