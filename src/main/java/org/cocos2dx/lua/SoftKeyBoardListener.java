/*
 * Detects the soft keyboard by measuring the window's visible frame on each global layout pass,
 * and reports changes in shown, hidden and height to one listener. setListener creates the
 * detector and attaches the listener, and the layout observer stays registered on the decor view.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyBoardListener {

    /**
     * Keyboard height last reported; it changes only when a report is sent.
     */
    int visiableHeightForLast = 0;

    boolean isVisiableForLast = false;

    public interface OnSoftKeyBoardChangeListener {
        void onSoftKeyBoardVisible(boolean isVisible, int heightOverlay);
    }
    private View rootView;//activity的根视图
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;
    public SoftKeyBoardListener(Activity activity) {
        //获取activity的根视图
        rootView = activity.getWindow().getDecorView();

        //监听视图树中全局布局发生改变或者视图树中的某个视图的可视状态发生改变
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {


                //获取当前根视图在屏幕上显示的大小
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.bottom - r.top;
                int rootHeight = rootView.getHeight();
                int keyboardHeight = rootHeight - visibleHeight;

                // The keyboard counts as shown when less than 80% of the root height is visible.
                // For example, root 2000 and visible 1200 give 0.6, so it is shown with height
                // 800.
                boolean isVisiable = (((double)visibleHeight / (double)rootHeight) < 0.8);


                // Reports a switch between shown and hidden, or a new height while shown; repeated
                // layouts with no change are skipped.
                if (isVisiable !=isVisiableForLast || (isVisiable && (visiableHeightForLast != keyboardHeight))) {
                    Log.d("TAG", "visible"+ "visible: " + isVisiable);
                    Log.d("TAG", "keyboardHeight: " + keyboardHeight);
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.onSoftKeyBoardVisible(isVisiable, keyboardHeight);
                    }
                    visiableHeightForLast = keyboardHeight;
                }
                isVisiableForLast = isVisiable;
            }
        });
    }

    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
        this.onSoftKeyBoardChangeListener = listener;
    }

    /**
     * The detector isn't returned; only the layout observer keeps it alive.
     */
    public static void setListener (Activity activity, OnSoftKeyBoardChangeListener listener) {
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(listener);
    }
}
