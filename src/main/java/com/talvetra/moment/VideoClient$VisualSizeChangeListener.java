package com.talvetra.moment;

public abstract interface VideoClient$VisualSizeChangeListener
{
  /**
   * VideoClient$5 calls this after the render surface changes, with the size it was given.
   */
  public abstract void onVisualSizeChanged(int width, int height);
}
