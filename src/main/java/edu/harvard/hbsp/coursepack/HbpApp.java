/*
 * Sets up process-wide services in onCreate and holds the single dependency graph. graph() builds
 * the graph on first call from the application context. onCreate then uses it to inject the
 * analytics helper before recording a launch.
 */
package edu.harvard.hbsp.coursepack;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import com.bugsnag.android.Bugsnag;
import com.raizlabs.android.dbflow.config.FlowManager;

import edu.harvard.hbsp.coursepack.dagger.ApplicationModule;
import edu.harvard.hbsp.coursepack.dagger.DaggerGraph;
import edu.harvard.hbsp.coursepack.dagger.Graph;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;

import javax.inject.Inject;

import oak.util.PRNGFixes;

/**
 * Main Application class.
 */
public class HbpApp extends Application {
    /**
     * Built on the first graph() call and reused afterwards for the life of the process.
     */
    private static Graph sGraph;

    /**
     * Constructs and returns the dagger graph.
     */
    public static Graph graph(Context context) {
        if (sGraph == null) {
            // The application context is used even when an activity is passed in, so the cached
            // graph keeps no reference to that activity.
            sGraph = DaggerGraph.builder()
                    .applicationModule(new ApplicationModule(
                            (Application) context.getApplicationContext()))
                    .build();
        }
        return sGraph;
    }

    @Inject AnalyticsHelper mAnalytics;

    @Override public void onCreate() {
        super.onCreate();
        PRNGFixes.apply();
        FlowManager.init(this);
        Bugsnag.init(this);
        // Remote WebView debugging follows the build flag.
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);

        // Must run before the next line, which would otherwise find mAnalytics null.
        graph(this).inject(this);
        mAnalytics.trackAppLaunch();
    }
}
