/*
 * Lazily creates a single Handler on the main Looper and routes immediate posts, delayed posts and
 * removals through it. Because the same Handler is reused, removeCallbacksFromMainThread can
 * cancel Runnables posted by the two post methods.
 */
package edu.harvard.hbsp.coursepack.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static Handler mainThreadHandler;

    public static Handler getMainThreadHandler() {
        if (mainThreadHandler == null) {
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }

        return mainThreadHandler;
    }

    public static void postOnMainThread(Runnable r) {
        getMainThreadHandler().post(r);
    }

    public static void postOnMainThreadDelayed(Runnable r, long delay) {
        getMainThreadHandler().postDelayed(r, delay);
    }

    public static void removeCallbacksFromMainThread(Runnable r) {
        getMainThreadHandler().removeCallbacks(r);
    }
}
