/*
 * Checks that a presenter built without a view copes with frames and cancel calls. It also checks
 * that a scan bitmap reaches listeners registered in the static DispatchScannListener registry.
 */
package com.dorviria.e30_func.presenter.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorviria.e30_func.dispatch.DispatchScannListener;
import com.dorviria.scan.bean.MNImage;
import com.dorviria.scan.listener.OnScanListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanViewPresenterImpl2Test {

    @Test
    public void framesAndProgressAfterTheViewIsGoneDoNotCrash() {
        ScanViewPresenterImpl2 presenter = new ScanViewPresenterImpl2(null);
        presenter.onScanner(null);
        presenter.onScanner(new MNImage());
        presenter.cancelProgress();
        // Runs whatever the calls posted to the main looper, so posted work is exercised too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aScanBitmapReachesTheRegisteredListeners() {
        final List<MNImage> got = new ArrayList<>();
        OnScanListener listener = new OnScanListener() {
            @Override
            public void onScanner(MNImage result) {
            }

            @Override
            public void onScanBitmap(MNImage result) {
                got.add(result);
            }
        };
        // The registry is static, so the listener is removed in finally to keep it out of other
        // tests.
        DispatchScannListener.addScanListener(listener);
        try {
            MNImage image = new MNImage();
            new ScanViewPresenterImpl2(null).onScanBitmap(image);
            // The same instance arrives once, through onScanBitmap.
            assertEquals(List.of(image), got);
        } finally {
            DispatchScannListener.removeScanListener(listener);
        }
    }
}
