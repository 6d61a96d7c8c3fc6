/*
 * Passes a renderer the current frame's time as a long.
 */
package project.android.imageprocessing.time;

/**
 * A renderer whose output depends on the time of the frame it draws.
 */
public interface TimeStampSettable {
    void setTimeStamp(long timeStamp);
}
