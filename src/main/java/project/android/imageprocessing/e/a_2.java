package project.android.imageprocessing.e;

/**
 * A filter that plays something of its own and says when it stops.
 */
public interface a_2 {

    void setPlayStatusChangeListener(OnPlayerListener listener);

    interface OnPlayerListener {
        void onPlayStop();
    }
}
