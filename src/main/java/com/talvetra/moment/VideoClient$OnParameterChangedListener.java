/*
 * Callback interface with a single no-argument parameter-change notification.
 */
package com.talvetra.moment;

public abstract interface VideoClient$OnParameterChangedListener
{
  public abstract void onParameterChanged();
}
