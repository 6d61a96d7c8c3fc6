/*
 * A callback interface; statuses arrive as plain ints, and no constants are defined here.
 */
package project.android.imageprocessing.e;

/**
 * Told when a playing source changes status (0 stopped, -1 playing again).
 */
public interface PlayStatusChangeListener {
    void onPlayStatusChanged(int status);
}
