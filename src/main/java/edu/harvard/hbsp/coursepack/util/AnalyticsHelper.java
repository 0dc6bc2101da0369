/*
 * Wraps one analytics tracker so that screens and user actions are reported with fixed view names,
 * categories and action strings. Each public method picks a set of these constants and hands it to
 * one of three senders: trackEvent for events, trackPageView for screen views, or the timing hit
 * built in trackContentViewTime. Every sender checks isTracking first and then sends through the
 * single tracker made in the constructor. Screen views set the screen name on that shared tracker
 * before sending, so a hit can leave the tracker changed for the hits after it.
 */
package edu.harvard.hbsp.coursepack.util;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import javax.inject.Singleton;

/**
 * Marked for single-instance injection so all callers share the one tracker and its screen name.
 */
@Singleton
public class AnalyticsHelper {
    private static final String TRACKING_ID = "UA-XXXXXXXX-X";

    /**
     * Screen names passed to trackPageView, which sets them as the tracker's screen name.
     */
    private static final String VIEW_SIGN_IN = "Sign In";
    private static final String VIEW_COURSEPACK_LIST = "Coursepack List";
    private static final String VIEW_COURSEPACK = "Coursepack";
    private static final String VIEW_COURSEPACK_ITEM = "Coursepack Item";
    private static final String VIEW_FORGOT_PASSWORD = "Forgot Password";
    private static final String VIEW_SETTINGS = "Settings";

    /**
     * Event categories group actions by the screen they happen on; CATEGORY_CONTENT_VIEW is also
     * used as the timing category.
     */
    private static final String CATEGORY_SIGN_IN = "Sign In View";
    private static final String CATEGORY_COURSEPACKS = "Coursepacks View";
    private static final String CATEGORY_COURSEPACK_DETAIL = "Coursepack Detail View";
    private static final String CATEGORY_ARCHIVE = "Archive View";
    private static final String CATEGORY_CONTENT_VIEW = "Content View";

    private static final String ACTION_SIGN_IN = "Sign In";
    private static final String ACTION_SEARCH = "Search";
    private static final String ACTION_COURSEPACK_OPEN = "Opened Coursepack";
    private static final String ACTION_COURSEPACKS_TOGGLE_OPEN = "Toggle Open Coursepacks Tap";
    private static final String ACTION_COURSEPACKS_TOGGLE_ALL = "Toggle All Coursepacks Tap";
    private static final String ACTION_ITEM_LAUNCH = "Item Launch";
    private static final String ACTION_ARCHIVE = "Archive Tap";
    private static final String ACTION_ARCHIVE_ALL = "Archive All Tap";
    private static final String ACTION_TIME_IN_CONTENT = "Time in Content";
    private static final String ACTION_OPEN_IN = "Item Open in";

    /**
     * Created once in the constructor and reused for every hit; trackPageView changes its screen
     * name.
     */
    private Tracker mTracker;

    /**
     * Gets the library's shared analytics instance for the application, turns on its automatic
     * activity reports, and builds the tracker from the tracking id.
     */
    public AnalyticsHelper(Application app) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
        analytics.enableAutoActivityReports(app);
        mTracker = analytics.newTracker(TRACKING_ID);
    }

    public void trackAppLaunch() {
        if (isTracking()) {
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public void trackEventSignIn(String userId) {
        trackEvent(CATEGORY_SIGN_IN, ACTION_SIGN_IN, userId, null);
    }

    public void trackEventSearch(String searchTerm) {
        trackEvent(CATEGORY_COURSEPACKS, ACTION_SEARCH, searchTerm, null);
    }

    public void trackEventCoursepackOpen(String name) {
        trackEvent(CATEGORY_COURSEPACKS, ACTION_COURSEPACK_OPEN, name, null);
    }

    public void trackEventCoursepackOpenToggle() {
        trackEvent(CATEGORY_COURSEPACKS, ACTION_COURSEPACKS_TOGGLE_OPEN, null, null);
    }

    public void trackEventCoursepackAllToggle() {
        trackEvent(CATEGORY_COURSEPACKS, ACTION_COURSEPACKS_TOGGLE_ALL, null, null);
    }

    /**
     * The three item launch methods send the same category and action and differ only in the
     * label, so a report can tell a product type from a format or an availability id only by the
     * label text.
     */
    public void trackEventItemLaunchWithProductType(String productType) {
        trackEvent(CATEGORY_COURSEPACK_DETAIL, ACTION_ITEM_LAUNCH, productType, null);
    }

    public void trackEventItemLaunchWithFormat(String format) {
        trackEvent(CATEGORY_COURSEPACK_DETAIL, ACTION_ITEM_LAUNCH, format, null);
    }

    public void trackEventItemLaunchWithAvailabilityId(String availabilityId) {
        trackEvent(CATEGORY_COURSEPACK_DETAIL, ACTION_ITEM_LAUNCH, availabilityId, null);
    }

    public void trackEventArchive() {
        trackEvent(CATEGORY_ARCHIVE, ACTION_ARCHIVE, null, null);
    }

    public void trackEventArchiveAll() {
        trackEvent(CATEGORY_ARCHIVE, ACTION_ARCHIVE_ALL, null, null);
    }

    /**
     * Sends a timing hit under the content view category, with the product type as label and the
     * elapsed time in milliseconds as value, e.g. 90000 for a minute and a half.
     */
    public void trackContentViewTime(long milliseconds, String productType) {
        if (isTracking()) {
            HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder().setCategory(CATEGORY_CONTENT_VIEW);
            builder.setLabel(productType);
            builder.setValue(milliseconds);
            mTracker.send(builder.build());
        }
    }

    public void trackContentOpenIn() {
        trackEvent(CATEGORY_CONTENT_VIEW, ACTION_OPEN_IN, null, null);
    }

    public void trackSignInView() {
        trackPageView(VIEW_SIGN_IN);
    }

    public void trackCoursepackListView() {
        trackPageView(VIEW_COURSEPACK_LIST);
    }

    public void trackCoursepackView() {
        trackPageView(VIEW_COURSEPACK);
    }

    public void trackCoursepackItemView() {
        trackPageView(VIEW_COURSEPACK_ITEM);
    }

    public void trackForgotPasswordView() {
        trackPageView(VIEW_FORGOT_PASSWORD);
    }

    public void trackSettingsView() {
        trackPageView(VIEW_SETTINGS);
    }

    /**
     * Builds an event from category and action. The value is attached only when a label is
     * present, so a value passed with a null label is dropped; every caller in this class passes a
     * null value.
     */
    private void trackEvent(String category, String action, String label, Long value) {
        if (isTracking()) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action);
            if (label != null) {
                builder.setLabel(label);
                if (value != null) {
                    builder.setValue(value);
                }
            }
            mTracker.send(builder.build());
        }
    }

    /**
     * The screen name is set first because the screen view builder carries no name of its own; the
     * tracker keeps that name for later hits.
     */
    private void trackPageView(String name) {
        if (isTracking()) {
            mTracker.setScreenName(name);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Returns true, so every tracking method sends its hit.
     */
    private static boolean isTracking() {
        return true;
    }
}
