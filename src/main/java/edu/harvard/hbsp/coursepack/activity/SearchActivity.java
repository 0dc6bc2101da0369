/*
 * Offers live search over stored line items from a SearchView placed in the action bar. Each text
 * change runs a DBFlow query matching the title or author as a substring, limited to one course
 * when a course id was passed to launch. The result list goes to a handset or tablet adapter,
 * chosen by a resource flag. The empty view appears only when a non-empty query finds nothing.
 * Lifecycle, saved-state and download-binder events are forwarded to the adapter, and submitting a
 * query only hides the keyboard and logs an analytics event.
 */
package edu.harvard.hbsp.coursepack.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;

import edu.harvard.hbsp.coursepack.HbpApp;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.adapter.CourseDetailAdapter;
import edu.harvard.hbsp.coursepack.adapter.CourseDetailHandsetAdapter;
import edu.harvard.hbsp.coursepack.adapter.CourseDetailTabletAdapter;
import edu.harvard.hbsp.coursepack.adapter.DividerDecoration;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.service.DownloadService;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;
import edu.harvard.hbsp.coursepack.util.DeviceUtil;

import java.util.List;

import javax.inject.Inject;

public class SearchActivity extends BaseCourseDetailActivity implements SearchView.OnQueryTextListener {

  /**
   * When this extra is missing, onCreate reads -1, which means search across all courses.
   */
  private static final String EXTRA_COURSE_ID = "SearchActivity.extras.CourseId";

  @Inject
  AnalyticsHelper mAnalytics;

  @Inject
  DataStore mDataStore;

  private SearchView mSearchView;
  private CourseDetailAdapter mAdapter;
  private long mCourseId;
  private View mEmptyView;

  public static void launch(Context context) {
    context.startActivity(new Intent(context, SearchActivity.class));
  }

  public static void launch(Context context, long courseId) {
    context.startActivity(new Intent(context, SearchActivity.class)
        .putExtra(EXTRA_COURSE_ID, courseId));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    HbpApp.graph(this).inject(this);

    final ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayShowCustomEnabled(true);

    // -1 is the all-courses marker, so a stored course id of -1 could not be told apart from it.
    mCourseId = getIntent().getLongExtra(EXTRA_COURSE_ID, -1);

    setContentView(R.layout.activity_search);

    // Inflated with no parent because it becomes the action bar's custom view, sized by the
    // MATCH_PARENT params set below.
    mSearchView = (SearchView) getLayoutInflater().inflate(R.layout.layout_search_view, null);
    mSearchView.setIconifiedByDefault(false);
    mSearchView.setQueryHint(getString(mCourseId == -1 ? R.string.search_all_hint : R.string.search_coursepack_hint));
    mSearchView.setOnQueryTextListener(this);
    mSearchView.requestFocus();
    actionBar.setCustomView(mSearchView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    mEmptyView = findViewById(android.R.id.empty);

    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.search_results_recycler);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    // Only the handset layout gets divider lines between rows.
    if (!getResources().getBoolean(R.bool.is_tablet)) {
      recyclerView.addItemDecoration(new DividerDecoration(this));
      mAdapter = new CourseDetailHandsetAdapter(this, mAnalytics, mDataStore, null);
    } else {
      mAdapter = new CourseDetailTabletAdapter(this, mAnalytics, mDataStore, null);
    }

    recyclerView.setAdapter(mAdapter);
    // The adapter's create hook runs before saved state is restored into it.
    mAdapter.onActivityCreate();

    if (savedInstanceState != null) {
      mAdapter.onRestoreInstanceState(savedInstanceState);
    }
  }

  @Override
  public void onDownloadServiceConnectionChanged(@Nullable DownloadService.DownloadBinder downloadBinder) {
    super.onDownloadServiceConnectionChanged(downloadBinder);
    // The binder may be null when the service disconnects, and the adapter receives that null as
    // well.
    mAdapter.setDownloadBinder(downloadBinder);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // The adapter writes its state into outState before the superclass saves its own.
    mAdapter.onSaveInstanceState(outState);
    super.onSaveInstanceState(outState);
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
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    DeviceUtil.hideKeyboard(this);
    mAnalytics.trackEventSearch(query);
    return true;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // A cleared box empties the list and hides the empty view, so no "no results" text appears
    // before the user types.
    if (newText == null || newText.isEmpty()) {
      mAdapter.clearData();
      mEmptyView.setVisibility(View.INVISIBLE);

    } else {
      // Wraps the text in wildcards for a substring match: "lead" matches a title "Leadership".
      // The text is used as typed, so % or _ entered by the user also act as wildcards.
      String like = "%" + newText + "%";
      Where<LineItem> where = new Select().from(LineItem.class)
          .where(Condition.CombinedCondition.begin(Condition.column("title").like(like))
              .or(Condition.column("author").like(like)));

      // Adds a course filter only when a real course id was passed in.
      if (mCourseId != -1) {
        where.and(Condition.column("courseId").eq(mCourseId));
      }

      // Runs at once on the calling thread, on every text change.
      List<LineItem> results = where.queryList();

      mAdapter.setLineItems(results);
      mEmptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    // Returns true to mark the change as handled.
    return true;
  }
}
