/*
 * Moves network callback delivery onto the Android main thread. Each dispatch method wraps one
 * AbstractCallback hook (pre-task, error, cancel or success) in a Runnable and posts it through
 * one shared Handler bound to the main Looper. Worker threads can therefore report outcomes that
 * then run on the UI thread in the order they were posted.
 */
package com.dorviria.scan.net.http.utils;

import android.os.Handler;
import android.os.Looper;

import com.dorviria.scan.net.http.callback.AbstractCallback;
import okhttp3.Call;
import okhttp3.Request;

import java.io.IOException;

public class HttpUtils {


    private static Handler handler;

    /**
     * Creates the handler on first use; the second null check inside the lock keeps two racing
     * threads from each building one.
     */
    public static Handler getHandler() {

        if (handler == null) {

            synchronized (HttpUtils.class) {
                if (handler == null) {

                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }

        return handler;

    }

    /**
     * A null runnable is dropped rather than posted.
     */
    public static void post(Runnable runable) {
        if (runable != null) {

            getHandler().post(runable);
        }
    }

    public static void dispatchPreTask(final Request request, final AbstractCallback callback) {

        if (callback != null) {

            post(new Runnable() {
                @Override
                public void run() {
                    callback.onPreTask(request);
                }
            });
        }


    }
    /**
     * For a null callback nothing is posted, so the call and its IOException go unreported.
     */
    public static void diapatchFailured(final Call call, final AbstractCallback callback, final IOException e){

        if (callback != null) {

            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(call, e);
                }
            });
        }
    }
    public static void dispatchCanceled(final AbstractCallback callback){

        if (callback != null) {

            post(new Runnable() {
                @Override
                public void run() {
                    callback.onCanceled();
                }
            });
        }

    }

    public static <T> void dispatchSucessed(final T t, final AbstractCallback callback){

        if (callback != null) {

            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSucess(t);
                }
            });
        }

    }


}
