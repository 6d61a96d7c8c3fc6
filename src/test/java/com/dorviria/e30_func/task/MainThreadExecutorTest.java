/*
 * Checks that posts never run inline, that delayed posts run once their time passes, and that
 * cancelling by tag drops only runnables whose tag equals it.
 */
package com.dorviria.e30_func.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainThreadExecutorTest {

    @Test
    public void postsRunLaterAndAnEqualTagCancelsOnlyItsOwn() {
        final List<String> ran = new ArrayList<>();
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                ran.add("untagged");
            }
        });
        MainThreadExecutor.post("presenter#1", new Runnable() {
            @Override
            public void run() {
                ran.add("tagged");
            }
        });
        MainThreadExecutor.postDelayed("presenter#2", new Runnable() {
            @Override
            public void run() {
                ran.add("other tag");
            }
        }, 10);
        // Even on the main thread nothing runs inline.
        assertEquals(0, ran.size());
        // A distinct String with equal text, so the match is by equals rather than identity.
        MainThreadExecutor.cancelAllRunnables(new String("presenter#1"));
        // 20 ms covers the 10 ms delay; the untagged post runs first because it was posted first.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        assertEquals(java.util.Arrays.asList("untagged", "other tag"), ran);
    }
}
