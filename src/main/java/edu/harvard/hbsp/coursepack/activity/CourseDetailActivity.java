/*
 * Shows one course's line items in a list and lets the user sort, refresh, download everything,
 * search, and open the edit screen. onCreate reads the course id from the launch intent, builds a
 * tablet or handset adapter, queries the items in the background through reloadFromDatabase, and
 * starts a CourseLoader whose completion only hides the refresh spinner. The list is queried again
 * only when the sort changes or a database-update broadcast for this course arrives. The saved
 * sort mode and scroll position are restored in onCreate, and the scroll position is applied once
 * the first query result lands. The download button follows the adapter's download state and is
 * refreshed from the service connection, query results and download broadcasts.
 */
package edu.harvard.hbsp.coursepack.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.SelectListTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;

import edu.harvard.hbsp.coursepack.HbpApp;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.adapter.CourseDetailAdapter;
import edu.harvard.hbsp.coursepack.adapter.CourseDetailHandsetAdapter;
import edu.harvard.hbsp.coursepack.adapter.CourseDetailTabletAdapter;
import edu.harvard.hbsp.coursepack.adapter.DividerDecoration;
import edu.harvard.hbsp.coursepack.api.model.Course;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.loader.CourseLoader;
import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.service.DownloadService;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;
import edu.harvard.hbsp.coursepack.util.Broadcast;
import edu.harvard.hbsp.coursepack.util.DbUtil;
import edu.harvard.hbsp.coursepack.util.NetworkUtil;

import java.util.List;

import javax.inject.Inject;

import oak.Result;

public class CourseDetailActivity extends BaseCourseDetailActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        LoaderManager.LoaderCallbacks<Result<Boolean, Exception>> {

    /**
     * The only loader id. onRefresh restarts this same loader, which replaces the one started in
     * onCreate.
     */
    private static final int LOADER_ID_COURSES = 1;

    private static final String EXTRA_RECYCLER_STATE = "CourseDetailActivity.extras.RecyclerState";
    private static final String EXTRA_COURSE_ID = "CourseDetailActivity.extras.CourseId";
    private static final String EXTRA_SORT_MODE_ID = "CourseDetailActivity.extras.SortModeId";

    /**
     * Read once in onCreate from the intent's id. The loader arguments, the broadcast filtering
     * and the edit and search launches all use its courseId, so it must be non-null after
     * onCreate.
     */
    private Course mCourse;
    private RecyclerView mRecycler;
    private CourseDetailAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefresh;
    private View mDownloadButton;
    private TextView mDownloadLabel;
    private View mEditButton;
    /**
     * Set only on tablets, in onCreateOptionsMenu. setEditEnabled uses it only when the layout has
     * no edit button.
     */
    private MenuItem mEditMenuItem;
    /**
     * Id of the checked sort menu item. reloadFromDatabase turns it into an ORDER BY, and
     * onCreateOptionsMenu looks it up with findItem, so it must be one of the four sort ids
     * present in the menu.
     */
    private int mSortModeId = R.id.sort_date_added;
    /**
     * Scroll position from saved state. It is held until the first query result has filled the
     * adapter, then cleared so later reloads keep the user's current position.
     */
    private Parcelable mRecyclerState;

    @Inject
    AnalyticsHelper mAnalytics;

    @Inject
    DataStore mDataStore;

    /**
     * The course id travels as a long extra, and onCreate reads it with getLong, which yields 0
     * when the extra is absent.
     */
    public static void launch(Context context, long courseId) {
        context.startActivity(
                new Intent(context, CourseDetailActivity.class)
                        .putExtra(EXTRA_COURSE_ID, courseId)
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before the adapters are built, because they receive mAnalytics and
        // mDataStore.
        HbpApp.graph(this).inject(this);

        //setup action bar
        ActionBar ab = getSupportActionBar();
        ab.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO |
                             ActionBar.DISPLAY_SHOW_HOME |
                             ActionBar.DISPLAY_HOME_AS_UP);
        ab.setLogo(R.drawable.hbp_logo);

        setContentView(R.layout.activity_course_detail);
        mRecycler = (RecyclerView) findViewById(R.id.course_detail_recycler);
        mDownloadLabel = (TextView) findViewById(R.id.download_button_label);
        mDownloadButton = findViewById(R.id.download_button);
        mEditButton = findViewById(R.id.course_detail_edit_button);
        // Only some layouts have this button. It stays disabled until a query result shows at
        // least one downloaded item.
        if (mEditButton != null) {
            mEditButton.setEnabled(false);
        }

        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setSize(SwipeRefreshLayout.LARGE);
        mSwipeRefresh.setColorSchemeColors(getResources().getColor(R.color.hbp_primary));
        mSwipeRefresh.setOnRefreshListener(this);

        Bundle extras = getIntent().getExtras();
        long courseId = extras.getLong(EXTRA_COURSE_ID);
        mCourse = DbUtil.getCourse(courseId);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(layoutManager);
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        // Tablets get CourseDetailTabletAdapter with no dividers; handsets get divider decoration
        // and CourseDetailHandsetAdapter.
        if (isTablet) {
            mAdapter = new CourseDetailTabletAdapter(this, mAnalytics, mDataStore, mCourse);
        }
        else {
            mRecycler.addItemDecoration(new DividerDecoration(this));
            mAdapter = new CourseDetailHandsetAdapter(this, mAnalytics, mDataStore, mCourse);
        }
        mRecycler.setAdapter(mAdapter);
        mAdapter.onActivityCreate();

        // Restored before reloadFromDatabase, so the first query already uses the saved sort order
        // and its result can apply the saved scroll position.
        if (savedInstanceState != null) {
            mSortModeId = savedInstanceState.getInt(EXTRA_SORT_MODE_ID);
            mRecyclerState = savedInstanceState.getParcelable(EXTRA_RECYCLER_STATE);
            mAdapter.onRestoreInstanceState(savedInstanceState);
        }

        reloadFromDatabase();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Broadcast.ACTION_DB_UPDATED);
        filter.addAction(Broadcast.ACTION_DOWNLOAD_CONTENT_FINISHED);
        filter.addAction(Broadcast.ACTION_DOWNLOAD_ADDED);
        filter.addAction(Broadcast.ACTION_DOWNLOAD_REMOVED);
        // Registered here and unregistered in onDestroy, so broadcasts are still handled while the
        // activity is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

        // initLoader reuses an existing loader with this id, for example after a rotation, instead
        // of starting a new load. onLoadFinished hides the spinner shown here.
        setShowRefreshing(true);
        Bundle loaderArgs = new Bundle();
        loaderArgs.putLong(CourseLoader.EXTRA_COURSE_ID, mCourse.courseId);
        getSupportLoaderManager().initLoader(LOADER_ID_COURSES, loaderArgs, this);
    }

    @Override
    public void onDownloadServiceConnectionChanged(@Nullable DownloadService.DownloadBinder binder) {
        super.onDownloadServiceConnectionChanged(binder);
        mAdapter.setDownloadBinder(binder);
        updateDownloadButtonState();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mAnalytics.trackCoursepackView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdapter.cancelOpenNextDownload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapter.onActivityDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The sort id, the layout manager's scroll state and the adapter's own state are all
        // saved, and onCreate reads each of them back from the same bundle.
        outState.putInt(EXTRA_SORT_MODE_ID, mSortModeId);
        outState.putParcelable(EXTRA_RECYCLER_STATE,
                mRecycler.getLayoutManager().onSaveInstanceState());
        mAdapter.onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader<Result<Boolean, Exception>> onCreateLoader(int id, Bundle args) {
        // The course id comes from the args bundle built in onCreate or onRefresh.
        return new CourseLoader(this, args.getLong(CourseLoader.EXTRA_COURSE_ID));
    }

    @Override
    public void onLoadFinished(Loader<Result<Boolean, Exception>> loader,
            Result<Boolean, Exception> data) {
        // The Result is not inspected, so success and failure end the same way: the spinner is
        // hidden.
        setShowRefreshing(false);
    }

    @Override
    public void onLoaderReset(Loader<Result<Boolean, Exception>> loader) {

    }

    @Override
    public void onRefresh() {
        Bundle loaderArgs = new Bundle();
        loaderArgs.putLong(CourseLoader.EXTRA_COURSE_ID, mCourse.courseId);
        getSupportLoaderManager().restartLoader(LOADER_ID_COURSES, loaderArgs, this);
    }

    /**
     * The layout's edit button takes priority. Otherwise the tablet menu item is used, which
     * exists only after onCreateOptionsMenu has run; with neither present the call does nothing.
     */
    private void setEditEnabled(boolean enabled) {
        if (mEditButton != null) {
            mEditButton.setEnabled(enabled);
        } else if (mEditMenuItem != null) {
            mEditMenuItem.setEnabled(enabled);
        }
    }

    /**
     * Builds the query for this course's line items, ordered by mSortModeId, and queues it on
     * DBFlow's transaction manager; the result arrives in mQueryListener. The default branch
     * covers sort_date_added and any other id, ordering ascending by addedDateTimestamp. Title
     * uses NOCASE, so "apple" and "Apple" sort together.
     */
    private void reloadFromDatabase() {
        Where<LineItem> query = new Select().from(LineItem.class).where(
                Condition.column("courseId").is(mCourse.courseId));
        switch (mSortModeId) {
            default:
                query.orderBy(true, "addedDateTimestamp");
                break;
            case R.id.sort_title:
                query.orderBy("title COLLATE NOCASE asc");
                break;
            case R.id.sort_type:
                query.orderBy(true, "format");
                break;
            case R.id.sort_author:
                query.orderBy(true, "author");
                break;
        }
        TransactionManager.getInstance()
                .addTransaction(new SelectListTransaction<>(query, mQueryListener));
    }

    private final TransactionListenerAdapter<List<LineItem>> mQueryListener =
            new TransactionListenerAdapter<List<LineItem>>() {
                @Override
                public void onResultReceived(List<LineItem> result) {
                    // The adapter gets the items before the button update, because
                    // updateDownloadButtonState reads the adapter's download state.
                    mAdapter.setLineItems(result);
                    updateDownloadButtonState();

                    // Applied only after the adapter has rows, so the saved position has rows to
                    // land on. Clearing the field makes this a one-time restore.
                    if (mRecyclerState != null) {
                        mRecycler.getLayoutManager().onRestoreInstanceState(mRecyclerState);
                        mRecyclerState = null;
                    }

                    // Edit is enabled when any item is downloaded. An empty result leaves it
                    // disabled.
                    boolean editEnabled = false;
                    for (LineItem item : result) {
                        if (item.isDownloaded(CourseDetailActivity.this)) {
                            editEnabled = true;
                            break;
                        }
                    }
                    setEditEnabled(editEnabled);
                }
            };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Tablets also inflate the extras menu, which supplies the edit action used when the
        // layout has no edit button.
        getMenuInflater().inflate(R.menu.menu_detail, menu);

        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        if (isTablet) {
            getMenuInflater().inflate(R.menu.menu_detail_extras, menu);
            mEditMenuItem = menu.findItem(R.id.action_edit);
        }

        // Marks the current sort as checked; this relies on mSortModeId being an item of the
        // inflated menu.
        menu.findItem(mSortModeId).setChecked(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                SearchActivity.launch(this, mCourse.courseId);
                break;
            case R.id.sort_date_added:
            case R.id.sort_title:
            case R.id.sort_type:
            case R.id.sort_author:
                // Choosing the sort that is already checked does nothing. Otherwise the new id is
                // stored and the list is queried again in that order.
                if (!item.isChecked()) {
                    item.setChecked(true);
                    mSortModeId = item.getItemId();
                    reloadFromDatabase();
                }
                break;
            case R.id.action_edit:
                goToEdit();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the item as handled; unknown items go to the superclass instead.
        return true;
    }

    private void setShowRefreshing(final boolean show) {
        // Posted to the view's queue rather than called directly, so a call from onCreate takes
        // effect after the layout exists.
        mSwipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefresh.setRefreshing(show);
            }
        });
    }

    /**
     * While downloading, the button stays enabled so the user can cancel, and its label switches
     * to cancel with no icon. Otherwise it is enabled only when the adapter reports something
     * downloadable, with the download-all label and icon.
     */
    private void updateDownloadButtonState() {
        boolean isDownloading = mAdapter.getIsDownloading();
        if (isDownloading) {
            mDownloadButton.setEnabled(true);
            mDownloadLabel.setText(R.string.cancel_download);
            mDownloadLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        else {
            mDownloadButton.setEnabled(mAdapter.getCanDownload());
            mDownloadLabel.setText(R.string.download_all);
            mDownloadLabel.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_download_all_sel, 0, 0, 0);
        }
    }

    /**
     * Clicks do nothing while no download service is bound (mDownloadBinder is null). The label is
     * switched right away without waiting for a broadcast. Starting downloads first checks the
     * network and shows a toast instead when it is unavailable.
     */
    public void onDownloadAllClicked(View v) {
        if (mDownloadBinder != null) {
            if (mAdapter.getIsDownloading()) {
                mAdapter.cancelDownloads();
                mDownloadLabel.setText(R.string.download_all);
                mDownloadLabel.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.ic_download_all_sel, 0, 0, 0);
            }
            else {
                if (NetworkUtil.isNetworkAvailable(this)) {
                    mAdapter.downloadAll();
                    mDownloadLabel.setText(R.string.cancel_download);
                    mDownloadLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                else {
                    Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void onEditClicked(View v) {
        goToEdit();
    }

    private void goToEdit() {
        CourseEditActivity.launch(this, mCourse.courseId);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every branch compares the broadcast's course id with this course and ignores other
            // courses; a missing id defaults to -1.
            switch (intent.getAction()) {
                // The re-query's result also recomputes the edit state and the download button.
                case Broadcast.ACTION_DB_UPDATED: {
                    long courseId = intent.getLongExtra(
                            Broadcast.EXTRA_COURSE_ID, -1);
                    if (mCourse.courseId == courseId) {
                        reloadFromDatabase();
                    }
                    break;
                }
                // A finished download enables edit, then falls through so the download button
                // state is refreshed too; the next case reads the same extra again.
                case Broadcast.ACTION_DOWNLOAD_CONTENT_FINISHED: {
                    long courseId = intent.getLongExtra(
                            Broadcast.EXTRA_COURSE_ID, -1);
                    if (mCourse.courseId == courseId) {
                        setEditEnabled(true);
                    }
                    // fall through
                }
                case Broadcast.ACTION_DOWNLOAD_ADDED:
                case Broadcast.ACTION_DOWNLOAD_REMOVED: {
                    long courseId = intent.getLongExtra(
                            Broadcast.EXTRA_COURSE_ID, -1);
                    if (mCourse.courseId == courseId) {
                        updateDownloadButtonState();
                    }
                    break;
                }
            }
        }
    };
}
