/*
 * Callbacks a GL view sends when its surface appears and disappears.
 */
package com.dorviria.listener;

/**
 * Told when a GL view's surface becomes usable and when it goes away.
 */
public interface ISurfaceListener {

    void onSurfaceTextureAvailable();

    void onSurfaceTextureDestroyed();
}
