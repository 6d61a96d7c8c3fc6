/*
 * Tracks playback status: status 0 sets the freezing flag, -1 clears it, and other statuses leave
 * it unchanged.
 */
package com.talvetra.moment;

import project.android.imageprocessing.e.PlayStatusChangeListener;

class VideoClient$4
  implements PlayStatusChangeListener
{
  final VideoClient client;

  VideoClient$4(VideoClient client)
  {
    this.client = client;
  }
  
  public void onPlayStatusChanged(int status)
  {
    if (status == 0) {
      this.client.isFreezingFrame = true;
    } else if (status == -1) {
      this.client.isFreezingFrame = false;
    }
  }
}
