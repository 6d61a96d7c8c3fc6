/*
 * Fans scanned images out to OnScanListener objects in a static copy-on-write list, with
 * synchronized add and remove that ignore null and duplicates.
 */
package com.dorviria.e30_func.dispatch;

import com.dorviria.scan.bean.MNImage;
import com.dorviria.scan.listener.OnScanListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DispatchScannListener {


    private static List<OnScanListener> onScanListeners = new CopyOnWriteArrayList<>();

    public static synchronized void addScanListener(OnScanListener onScanListener) {
        if (onScanListener != null) {
            if (!onScanListeners.contains(onScanListener)) {
                onScanListeners.add(onScanListener);
            }
        }
    }

    public static synchronized void removeScanListener(OnScanListener onScanListener) {
        if (onScanListener != null) {
            onScanListeners.remove(onScanListener);
        }
    }

    /**
     * Unlike the register dispatcher, nothing here posts to the main thread, so listeners run on
     * the caller's thread and all receive the same MNImage.
     */
    public static void dispatchOnScanBitmap(MNImage image) {
        for (OnScanListener onScanListener : onScanListeners) {
            onScanListener.onScanBitmap(image);
        }
    }
}
