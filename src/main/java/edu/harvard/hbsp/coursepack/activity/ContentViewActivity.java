/*
 * Shows one course line item in a PDF, EPUB, web HTML or embedded HTML fragment, chosen by the
 * item's format. The launch intent carries the course id and item id. onCreate shows the item
 * unless a fragment survived recreation. On tablets a left drawer lists the course's viewable
 * items. Picking a different item removes the current fragment while the drawer closes, and
 * onDrawerClosed then adds the fragment for the checked row. onSaveInstanceState records the shown
 * item id on tablets so the same item returns after recreation.
 */
package edu.harvard.hbsp.coursepack.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import edu.harvard.hbsp.coursepack.HbpApp;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.adapter.ContentNavigationAdapter;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.fragment.ContentViewFragment;
import edu.harvard.hbsp.coursepack.fragment.EmbeddedHtmlFragment;
import edu.harvard.hbsp.coursepack.fragment.EpubViewFragment;
import edu.harvard.hbsp.coursepack.fragment.EpubViewFragment2;
import edu.harvard.hbsp.coursepack.fragment.PdfViewFragment;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;
import edu.harvard.hbsp.coursepack.util.ContentUtil;
import edu.harvard.hbsp.coursepack.util.DbUtil;

import java.util.List;

import javax.inject.Inject;

public class ContentViewActivity extends BaseActivity
        implements DrawerLayout.DrawerListener, AdapterView.OnItemClickListener {

    /**
     * Intent extra keys; the item key is also reused as the saved-state key.
     */
    private static final String EXTRA_COURSE_ID = "ContentViewActivity.extras.CourseId";
    private static final String EXTRA_ITEM_ID = "ContentViewActivity.extras.ItemId";

    /**
     * The course id feeds the tablet drawer query, and the user item id picks the item to show.
     */
    public static void launch(Context c, LineItem item) {
        c.startActivity(new Intent(c, ContentViewActivity.class)
                .putExtra(EXTRA_COURSE_ID, item.courseId)
                .putExtra(EXTRA_ITEM_ID, item.userItemId));
    }

    @Inject AnalyticsHelper mAnalytics;

    private final int frameId = R.id.content_view_frame;

    /**
     * Previous drawer slide offset, used to spot the step from fully closed (0) to starting to
     * open.
     */
    private float mLastDrawerSlideOffset = 0;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ContentNavigationAdapter mNavAdapter;

    @Override protected boolean supportsLandscape() {
        return true;
    }

    @Override @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects first so that mAnalytics is set before onResume uses it.
        HbpApp.graph(this).inject(this);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
        setContentView(R.layout.activity_content_view);

        Intent i = getIntent();
        // After recreation the item id comes from the saved state and the course id still comes
        // from the launch intent. Saved state holds the id only on tablets with a fragment shown;
        // if the key is absent, the launch extra's id is used.
        Bundle args = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // Example: on first launch args are the intent extras, so the launch id, say 42, is read.
        // After rotation on a phone nothing was saved, and the fallback also gives 42. If neither
        // source has the key, the id is 0.
        long itemId = args.getLong(EXTRA_ITEM_ID, i.getLongExtra(EXTRA_ITEM_ID, 0));

        // After recreation the fragment manager has already restored a fragment into the frame;
        // adding another would stack two.
        if (getContentFragment() == null) {
            showContentFragment(DbUtil.getLineItem(itemId));
        }

        if (getResources().getBoolean(R.bool.is_tablet)) {
            mDrawerLayout = (DrawerLayout) findViewById(R.id.content_drawer_layout);
            mDrawerLayout.setDrawerListener(this);

            mDrawerList = (ListView) findViewById(R.id.content_nav_drawer);

            // Videos, plus downloaded PDF and EPB items of this course
            List<LineItem> allAvailItems = new Select().from(LineItem.class)
                    .where(Condition.column("courseId").eq(i.getLongExtra(EXTRA_COURSE_ID, 0)))
                    .and(Condition.CombinedCondition.begin(Condition.column("format").is(ContentUtil.FORMAT_EMBEDDED_HTML))
                        .or(Condition.CombinedCondition.begin(Condition.column("downloadFile").isNotNull())
                            .and(Condition.CombinedCondition.begin(Condition.column("format").is(ContentUtil.FORMAT_PDF))
                                .or(Condition.column("format").is(ContentUtil.FORMAT_EPUB)))))
                    .queryList();

            // The header row cannot be selected and shifts every list position one past its
            // adapter position. This is the reason for the +1 and -1 below.
            mDrawerList.addHeaderView(
                    getLayoutInflater().inflate(R.layout.content_nav_header, mDrawerList, false),
                    null, false);
            mDrawerList.setAdapter(mNavAdapter = new ContentNavigationAdapter(this, allAvailItems));
            mDrawerList.setOnItemClickListener(this);

            // Example: an item at adapter position 2 is checked at list row 3, because row 0 is
            // the header. A result of -1 means the item is not in the drawer, so no row is
            // checked.
            int selected = mNavAdapter.getPositionForItemId(itemId);
            if (selected != -1) {
                mDrawerList.setItemChecked(selected + 1, true);
            }
        }
    }
    @Override protected void onResume() {
        super.onResume();
        mAnalytics.trackCoursepackItemView();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only tablets save the id; phones fall back to the launch extra in onCreate.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            ContentViewFragment f = getContentFragment();
            if (f != null) {
                outState.putLong(EXTRA_ITEM_ID, f.getItemId());
            }
        }
    }

    @Override public void onBackPressed() {
        // mDrawerLayout is set only on tablets. There, Back closes an open drawer instead of
        // leaving the screen.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    public void onDrawerHandleClick(View v) {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * A pick only removes the current fragment; the new one is added in onDrawerClosed. The drawer
     * stays locked closed until then so it cannot reopen during the switch. When the row id equals
     * the shown item's id, the fragment is kept and onDrawerClosed adds nothing.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
        ContentViewFragment f = getContentFragment();
        if (f != null && id != f.getItemId()) {
            removeContentFragment(f);
        }
    }

    @Override public void onDrawerSlide(View drawerView, float slideOffset) {
        // Show the action bar as soon as the drawer starts opening
        if (mLastDrawerSlideOffset == 0f && slideOffset > 0f) {
            ActionBar ab = getSupportActionBar();
            if (ab != null && !ab.isShowing()) {
                ab.show();
            }
        }
        mLastDrawerSlideOffset = slideOffset;
    }

    @Override public void onDrawerOpened(View drawerView) {}

    @Override public void onDrawerClosed(View drawerView) {
        // Releases the lock set in onItemClick.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
        // If there is no fragment, add one
        if (getContentFragment() == null) {
            // Subtracts one for the header row to turn the checked list row into an adapter
            // position.
            LineItem item = mNavAdapter.getItem(mDrawerList.getCheckedItemPosition() - 1);
            showContentFragment(item);
        }
    }

    @Override public void onDrawerStateChanged(int newState) {}

    /** Returns the current fragment in the content layout. */
    public ContentViewFragment getContentFragment() {
        // Null when the frame is empty, for example between a drawer pick and the drawer closing.
        return (ContentViewFragment) getSupportFragmentManager().findFragmentById(frameId);
    }

    /** Creates and displays the appropriate fragment for the given {@code LineItem}. */
    private ContentViewFragment showContentFragment(LineItem item) {
        ContentViewFragment f = null;
        // item.format is the receiver here, so a null format throws.
        if (item.format.equals(ContentUtil.FORMAT_PDF)) {
            f = PdfViewFragment.newInstance(item.userItemId);
        } else if (item.format.equals(ContentUtil.FORMAT_EPUB)) {
            f = EpubViewFragment.newInstance(item);
        } else if (item.format.equals(ContentUtil.FORMAT_WEB_BASED_HTML)) {
            f = EpubViewFragment2.newInstance(item);
        } else if (item.format.equals(ContentUtil.FORMAT_EMBEDDED_HTML)) {
            f = EmbeddedHtmlFragment.newInstance(item.userItemId);
        }

        // A format matching none of the four branches leaves the frame empty, and the method
        // returns null.
        if (f != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .add(frameId, f)
                    .commit();
        }

        return f;
    }

    /** Removes the current fragment from the content layout. */
    private void removeContentFragment(ContentViewFragment f) {
        // commit schedules the removal rather than running it at once.
        getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .remove(f)
                .commit();
    }
}
