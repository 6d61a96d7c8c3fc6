/*
 * Runs a local face platform server and checks that a register answer of false reaches the
 * callback as a failure, even though the presenter was built without a view.
 */
package com.dorviria.e30_func.presenter.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorviria.e30_func.listener.IRegisterSucCallback;
import com.dorviria.scan.net.FacePlatformServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterLayoutPrensenterImplTest {

    @Test
    public void registerSucAnsweredFalseIsAFailureEvenAfterTheScreenIsGone() throws Exception {
        FacePlatformServer platform = new FacePlatformServer(0);
        platform.start();
        // Must be set before registerSuc so the presenter's request goes to the local server.
        System.setProperty("face.platform.url", platform.url());
        try {
            // The register screen is already gone when the answer comes.
            RegisterLayoutPrensenterImpl presenter = new RegisterLayoutPrensenterImpl(null);
            final List<String> got = new ArrayList<>();
            presenter.setRegisterSucCallback(new IRegisterSucCallback() {
                @Override
                public void onSucess() {
                    got.add("success");
                }

                @Override
                public void onFailed() {
                    got.add("failed");
                }
            });
            // The platform knows no such person, so it answers {"data": false}.
            presenter.registerSuc("nobody", "type");
            // Waits up to 1500 × 20 ms = 30 s, idling the main looper each time so callbacks
            // posted there can run.
            for (int i = 0; i < 1500 && got.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Exactly one callback, and it is the failure.
            assertEquals(List.of("failed"), got);
        } finally {
            // Cleared in finally so the property can't reach other tests.
            System.clearProperty("face.platform.url");
            platform.stop();
        }
    }
}
