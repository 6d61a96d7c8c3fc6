/*
 * Shows short toasts and centred long toasts from any thread by posting to the main looper. Each
 * static call makes its own Toaster, so no toast is shared between calls.
 */
package com.dorviria.e30_func.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.dorviria.scan.app.MAppContext;

/**
 * Shows toasts on the app context. The static calls may come from any thread: the toast is built
 * and shown on the main looper.
 */
public class Toaster {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * makeNewToast creates this; setGravity needs it to exist first.
     */
    protected Toast toast;

    protected void makeNewToast() {
        toast = Toast.makeText(MAppContext.getContext(), "", Toast.LENGTH_SHORT);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void showMsg(String str, boolean cancel, int duration) {
        // With cancel, any toast this instance has on screen is hidden and replaced by a new one.
        // Without cancel, the existing toast is reused.
        if (cancel && toast != null) {
            toast.cancel();
        }
        if (cancel || toast == null) {
            makeNewToast();
        }
        toast.setText(str);
        toast.setDuration(duration);
        toast.show();
    }

    public static void show(final String msg) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // A new Toaster has no toast yet, so the cancel flag only leads to a fresh toast
                // being made.
                new Toaster().showMsg(msg, true, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * A warning: shown centred and for longer than show().
     */
    public static void showInvalidate(final String msg) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toaster toaster = new Toaster();
                // The toast is made here so that setGravity has one to act on. showMsg is told not
                // to cancel, so this centred toast is the one that is shown.
                toaster.makeNewToast();
                toaster.setGravity(Gravity.CENTER, 0, 0);
                toaster.showMsg(msg, false, Toast.LENGTH_LONG);
            }
        });
    }
}
