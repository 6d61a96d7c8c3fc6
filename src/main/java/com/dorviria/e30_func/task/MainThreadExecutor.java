/*
 * Queues runnables on the main looper. Tagged ones are kept in a shared map from each tag to its
 * pending wrappers, so they can be removed later.
 */
package com.dorviria.e30_func.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs work on the main thread. Every post goes through the main looper, never inline, so a
 * caller already on the main thread still gets its runnable later. Runnables posted under a tag
 * can be cancelled together; tags are compared with equals().
 */
public class MainThreadExecutor {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps each tag to the wrappers still waiting to run. Every access holds this map's monitor,
     * because posts and cancels come from any thread while wrappers run on the main thread.
     */
    private static final Map<Object, List<Runnable>> sTagged = new HashMap<>();

    public static void post(Runnable r) {
        sHandler.post(r);
    }

    /**
     * A tagged post with no delay. A null tag works like any other, since HashMap accepts a null
     * key.
     */
    public static void post(Object tag, Runnable r) {
        postDelayed(tag, r, 0);
    }

    public static void postDelayed(final Object tag, final Runnable r, long delayMillis) {
        // The handler holds the wrapper, not r. The same runnable posted twice therefore gets two
        // entries, and each can be removed on its own.
        final Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (sTagged) {
                    List<Runnable> list = sTagged.get(tag);
                    if (list != null) {
                        // The wrapper drops itself before running r, and it removes an emptied
                        // list so that finished tags leave no entry behind.
                        list.remove(this);
                        if (list.isEmpty()) sTagged.remove(tag);
                    }
                }
                r.run();
            }
        };
        synchronized (sTagged) {
            List<Runnable> list = sTagged.get(tag);
            if (list == null) {
                list = new ArrayList<>();
                sTagged.put(tag, list);
            }
            list.add(wrapper);
        }
        // The post comes after the map update, so a wrapper never runs before the entry it removes
        // exists.
        sHandler.postDelayed(wrapper, delayMillis);
    }

    /**
     * Removes the runnables still waiting under this tag; those already run are untouched.
     */
    public static void cancelAllRunnables(Object tag) {
        List<Runnable> list;
        synchronized (sTagged) {
            // The list is taken out under the lock, and its wrappers are then removed from the
            // handler outside the lock.
            list = sTagged.remove(tag);
        }
        if (list != null) {
            for (Iterator<Runnable> it = list.iterator(); it.hasNext(); ) {
                sHandler.removeCallbacks(it.next());
            }
        }
    }
}
