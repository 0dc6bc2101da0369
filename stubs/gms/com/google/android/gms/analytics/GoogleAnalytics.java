// Stand-in for the Google Analytics service entry point: hits are logged, never sent anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class GoogleAnalytics {
    static final String TAG = "Analytics";

    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** Logs each activity start and stop. */
    public void enableAutoActivityReports(Application app) {
        // Only logs starts and stops; Google Analytics instead reports them as screen views
        // through trackers that enable activity tracking, and trackers here never hear of them.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(Activity activity) {
                Log.i(TAG, "activity start " + activity.getClass().getSimpleName());
            }

            @Override public void onActivityStopped(Activity activity) {
                Log.i(TAG, "activity stop " + activity.getClass().getSimpleName());
            }

            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
