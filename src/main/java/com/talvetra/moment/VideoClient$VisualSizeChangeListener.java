package com.talvetra.moment;

public abstract interface VideoClient$VisualSizeChangeListener
{
  /**
   * updateVisualSize's surface-changed callback calls this after the render surface changes, with
   * the rescaled camera size.
   */
  public abstract void onVisualSizeChanged(int width, int height);
}
