package project.android.imageprocessing.e;

/**
 * A filter that plays something of its own and tells a listener its play status.
 */
public interface a_2 {

    void setPlayStatusChangeListener(PlayStatusChangeListener listener);
}
