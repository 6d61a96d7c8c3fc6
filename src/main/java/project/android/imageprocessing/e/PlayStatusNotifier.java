/*
 * Lets a caller give a filter the listener that receives its play status changes.
 */
package project.android.imageprocessing.e;

/**
 * A filter that plays something of its own and tells a listener its play status.
 */
public interface PlayStatusNotifier {

    void setPlayStatusChangeListener(PlayStatusChangeListener listener);
}
