/*
 * Lists the user's courses from the local database and keeps the list current. onCreate fills the
 * adapter from a DBFlow query at once, then starts CourseLoader with the swipe spinner showing,
 * and onLoadFinished hides the spinner. Local broadcasts for database updates and opened
 * coursepacks rebuild the list from the database. An invalidation broadcast or a pull to refresh
 * restarts the loader with a forced reload. mShowOpenOnly filters the query, is changed by the
 * radio buttons and is kept across recreation through the saved state.
 */
package edu.harvard.hbsp.coursepack.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import com.raizlabs.android.dbflow.sql.language.Select;

import edu.harvard.hbsp.coursepack.HbpApp;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.adapter.CoursepackAdapter;
import edu.harvard.hbsp.coursepack.adapter.CoursepackCardAdapter;
import edu.harvard.hbsp.coursepack.adapter.CoursepackGridAdapter;
import edu.harvard.hbsp.coursepack.adapter.CoursepackListAdapter;
import edu.harvard.hbsp.coursepack.api.model.Course;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.loader.CourseLoader;
import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;
import edu.harvard.hbsp.coursepack.util.Broadcast;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import oak.Result;

/**
 * The user's coursepacks, shown from the local database at once and then synced through
 * CourseLoader. The layout follows the device: cards on handsets, a list on tablets in portrait and
 * a grid in landscape.
 */
public class CoursesActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        LoaderManager.LoaderCallbacks<Result<Boolean, Exception>> {

    /**
     * initLoader and restartLoader both use this id, so a refresh replaces the running load
     * instead of adding a second one.
     */
    private static final int LOADER_ID_COURSES = 1;
    /**
     * onActivityResult checks this code, and only a signed-out result from settings is acted on.
     */
    private static final int REQUEST_CODE_SETTINGS = 1;
    /**
     * The number of columns in the landscape tablet grid.
     */
    private static final int GRID_SPAN_COUNT = 3;

    /**
     * The key for the filter in the saved instance bundle.
     */
    private static final String EXTRA_SHOW_OPEN_ONLY = "CoursesActivity.extras.ShowOpenOnly";

    @Inject DataStore mDataStore;
    @Inject AnalyticsHelper mAnalytics;

    /**
     * Holds one of the three adapters chosen in onCreate. reloadFromDatabase only calls setData,
     * so the common base type is enough.
     */
    private CoursepackAdapter<?> mAdapter;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Defaults to true, showing only open courses, when there is no saved state.
     */
    private boolean mShowOpenOnly = true;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, CoursesActivity.class));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come first, because the adapters created below take mDataStore and
        // mAnalytics.
        HbpApp.graph(this).inject(this);
        setContentView(R.layout.activity_courses);

        if (savedInstanceState != null) {
            // Restores the filter after recreation. A rotation also brings a fresh choice of
            // layout below.
            mShowOpenOnly = savedInstanceState.getBoolean(EXTRA_SHOW_OPEN_ONLY, true);
        }
        ((RadioGroup) findViewById(R.id.courses_filter)).check(
                mShowOpenOnly ? R.id.courses_filter_open : R.id.courses_filter_all);

        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setColorSchemeColors(getResources().getColor(R.color.hbp_primary));
        mSwipeRefresh.setOnRefreshListener(this);

        RecyclerView recycler = (RecyclerView) findViewById(R.id.courses_recycler);
        // is_tablet is a resource flag. Handsets always get cards, whatever the orientation.
        // Tablets choose between grid and list by the current orientation.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            recycler.setLayoutManager(new LinearLayoutManager(this));
            mAdapter = new CoursepackCardAdapter(this, mDataStore, mAnalytics);
        } else if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            recycler.setLayoutManager(new GridLayoutManager(this, GRID_SPAN_COUNT));
            mAdapter = new CoursepackGridAdapter(this, mDataStore, mAnalytics, null);
        } else {
            recycler.setLayoutManager(new LinearLayoutManager(this));
            mAdapter = new CoursepackListAdapter(this, mDataStore, mAnalytics, null);
        }
        // The adapter must be set before reloadFromDatabase, which pushes data into mAdapter.
        recycler.setAdapter(mAdapter);

        // Stored courses show right away; the loader then syncs them in the background.
        reloadFromDatabase();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Broadcast.ACTION_DB_UPDATED);
        filter.addAction(Broadcast.ACTION_COURSEPACK_OPENED);
        filter.addAction(Broadcast.ACTION_DB_INVALIDATED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

        // The spinner is shown before the loader starts, so the first sync is visible.
        setShowRefreshing(true);
        // The empty Bundle makes EXTRA_FORCE_RELOAD read as false, so the first load is not
        // forced. After a configuration change, initLoader reconnects to the existing loader
        // instead of creating a new one.
        getSupportLoaderManager().initLoader(LOADER_ID_COURSES, new Bundle(), this);
    }

    @Override protected void onResume() {
        super.onResume();
        mAnalytics.trackCoursepackListView();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        // The filter is written before calling super, so it is stored with the rest of the saved
        // state.
        outState.putBoolean(EXTRA_SHOW_OPEN_ONLY, mShowOpenOnly);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader<Result<Boolean, Exception>> onCreateLoader(int id, Bundle args) {
        // args is never null here: onCreate passes an empty Bundle and onRefresh passes one with
        // the flag set. A missing flag reads as false.
        return new CourseLoader(this, args.getBoolean(CourseLoader.EXTRA_FORCE_RELOAD));
    }

    @Override
    public void onLoadFinished(Loader<Result<Boolean, Exception>> loader,
            Result<Boolean, Exception> data) {
        // The result, whether a success or an exception, is not examined here. Only the spinner is
        // stopped.
        setShowRefreshing(false);
    }

    @Override
    public void onLoaderReset(Loader<Result<Boolean, Exception>> loader) {

    }

    /**
     * Runs on a swipe and on the invalidation broadcast. restartLoader drops any running load and
     * starts one that forces a reload.
     */
    @Override public void onRefresh() {
        Bundle loaderArgs = new Bundle();
        loaderArgs.putBoolean(CourseLoader.EXTRA_FORCE_RELOAD, true);
        getSupportLoaderManager().restartLoader(LOADER_ID_COURSES, loaderArgs, this);
    }

    public void onFilterClicked(View v) {
        // Any view other than the open-only button means "all courses".
        boolean showOpenOnly = v.getId() == R.id.courses_filter_open;
        // Tapping the filter that is already chosen changes nothing.
        if (showOpenOnly != mShowOpenOnly) {
            mShowOpenOnly = showOpenOnly;
            if (showOpenOnly) {
                mAnalytics.trackEventCoursepackOpenToggle();
            } else {
                mAnalytics.trackEventCoursepackAllToggle();
            }
            reloadFromDatabase();
        }
    }

    /**
     * Item counts are taken the way CourseDetailAdapter.setLineItems takes them: every stored item
     * counts toward the total, and only those not yet expired count as active.
     */
    private void reloadFromDatabase() {
        // A fresh list is built on every call. For example, a course with 3 stored items, one of
        // them expired, gets totalItems 3 and activeItems 2.
        List<Course> courses = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Course course : new Select().from(Course.class).queryList()) {
            // When the filter is on, closed courses are skipped before their items are loaded.
            if (mShowOpenOnly && !course.isOpen()) {
                continue;
            }
            List<LineItem> items = course.getLineItems();
            course.totalItems = items.size();
            for (LineItem item : items) {
                // The comparison is strict, so an item whose expiry equals now counts as inactive.
                // Both values are milliseconds since the epoch.
                if (now < item.expireDateTimestamp) {
                    course.activeItems++;
                }
            }
            courses.add(course);
        }
        // Replaces the adapter's data with the filtered, counted list.
        mAdapter.setData(courses);
    }

    private void setShowRefreshing(final boolean show) {
        // Posted so it also takes effect when called during onCreate, before layout.
        mSwipeRefresh.post(new Runnable() {
            @Override public void run() {
                mSwipeRefresh.setRefreshing(show);
            }
        });
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_courses, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                SearchActivity.launch(this);
                return true;
            case R.id.action_settings:
                // Started for a result, so that a sign-out inside settings comes back to
                // onActivityResult.
                startActivityForResult(new Intent(this, SettingsActivity.class),
                        REQUEST_CODE_SETTINGS);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On sign-out the sign-in screen opens and this one finishes, so going back does not
        // return to the course list.
        if (requestCode == REQUEST_CODE_SETTINGS && resultCode == SettingsActivity.RESULT_SIGNED_OUT) {
            SignInActivity.launch(this, false);
            finish();
        }
    }

    /**
     * Handles the three actions registered in onCreate.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (Broadcast.ACTION_DB_INVALIDATED.equals(intent.getAction())) {
                // The preferred format changed, so every course's items are fetched again.
                setShowRefreshing(true);
                onRefresh();
            } else {
                // DB_UPDATED and COURSEPACK_OPENED both just rebuild the list from the database,
                // with no network call.
                reloadFromDatabase();
            }
        }
    };
}
