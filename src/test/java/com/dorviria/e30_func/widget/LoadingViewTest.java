/*
 * Binds a loading overlay to a live activity and checks that stopping it without a start leaves it
 * gone.
 */
package com.dorviria.e30_func.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    @Test
    public void anOverlayNeverStartedDoesNotCoverTheWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingView loading = LoadingView.bindActivity(activity);
        loading.stopLoading();
        assertEquals(View.GONE, loading.getVisibility());
        // Unbound at the end so the overlay does not stay attached to the activity.
        LoadingView.unBindActivity(activity);
    }
}
