/*
 * Surface-change listener that forwards the width and height of the size captured at construction
 * to the visual-size listener, if one is set.
 */
package com.talvetra.moment;

import com.core.glcore.config.Size;
import com.talvetra.moment.render.BasicRender;

class VideoClient$5
  implements BasicRender.SurfaceChangedListener
{
  final VideoClient client;
  final Size size;

  VideoClient$5(VideoClient client, Size size)
  {
    this.client = client;
    this.size = size;
  }
  
  public void onSurfaceChanged(Size visualSize)
  {
    if (this.client.visualSizeChangeListener != null) {
      this.client.visualSizeChangeListener.onVisualSizeChanged(size.getWidth(), size.getHeight());
    }
  }
}
