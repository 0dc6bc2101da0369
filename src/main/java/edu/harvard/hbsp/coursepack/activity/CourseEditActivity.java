/*
 * Lists the course's downloaded line items, those with a non-null downloadFile, and after
 * confirmation deletes the files of every listed item or of only the checked ones. onCreate
 * queries the items directly, hands them to CourseEditAdapter, and starts the archive-selected
 * button at a count of zero. On confirmation each file is deleted, its downloadFile is cleared and
 * saved, an analytics event is logged, and ACTION_DB_UPDATED is broadcast with the course id.
 * CourseDetailActivity then re-queries its list, and this activity finishes.
 */
package edu.harvard.hbsp.coursepack.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import edu.harvard.hbsp.coursepack.HbpApp;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.adapter.CourseEditAdapter;
import edu.harvard.hbsp.coursepack.adapter.DividerDecoration;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;
import edu.harvard.hbsp.coursepack.util.Broadcast;
import edu.harvard.hbsp.coursepack.util.FileHelper;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

public class CourseEditActivity extends BaseActivity {

    /**
     * The same key string as CourseDetailActivity's extra; launch and onCreate here both use this
     * constant.
     */
    private static final String EXTRA_COURSE_ID = "CourseDetailActivity.extras.CourseId";

    @Inject
    AnalyticsHelper mAnalytics;

    private CourseEditAdapter mAdapter;
    private TextView mArchiveSelectedBtn;
    private long mCourseId;
    private LocalBroadcastManager mBroadcastManager;

    public static void launch(Context context, long courseId) {
        context.startActivity(
                new Intent(context, CourseEditActivity.class)
                        .putExtra(EXTRA_COURSE_ID, courseId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HbpApp.graph(this).inject(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_course_edit);
        mBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Defaults to -1 when the extra is missing, so the query then matches only items whose
        // courseId is -1.
        mCourseId = getIntent().getLongExtra(EXTRA_COURSE_ID, -1);

        // queryList runs synchronously on the calling thread before the views are set up.
        List<LineItem> items = new Select().from(LineItem.class)
                .where(Condition.column("courseId").eq(mCourseId))
                .and(Condition.column("downloadFile").isNotNull())
                .queryList();

        mArchiveSelectedBtn = (TextView) findViewById(R.id.archive_selected_btn);

        RecyclerView recycler = (RecyclerView) findViewById(R.id.course_edit_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        mAdapter = new CourseEditAdapter(this, items);
        recycler.setAdapter(mAdapter);

        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        if (!isTablet) {
            recycler.addItemDecoration(new DividerDecoration(this));
        }

        // Starting at zero shows a count of 0 and disables archive-selected until items are
        // checked.
        setSelectedCount(0);
    }

    /**
     * Both archive buttons share this handler. The archive-all button's id selects every listed
     * item; any other view archives only the checked items.
     */
    public void onArchiveClicked(View view) {
        final List<LineItem> archiveItems;
        final boolean archiveAll;
        if (view.getId() == R.id.archive_all_btn) {
            archiveItems = mAdapter.getItems();
            archiveAll = true;
        } else {
            archiveItems = mAdapter.getCheckedItems();
            archiveAll = false;
        }

        // The plural form follows the number of items. For example, 1 item picks the singular
        // quantity string and 3 picks the plural.
        String message = String.format(getString(R.string.archive_confirm_message),
                getResources().getQuantityString(R.plurals.item_capitalized, archiveItems.size()));

        new AlertDialog.Builder(this).setTitle(R.string.archive_confirm_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File courseDir = FileHelper.getCourseDirectory(CourseEditActivity.this,
                                mCourseId);
                        // A file that is already gone is skipped, but the item's downloadFile is
                        // still cleared and saved, so the record no longer counts as downloaded.
                        for (LineItem item : archiveItems) {
                            File file = new File(courseDir, item.downloadFile);
                            if (file.exists()) {
                                file.delete();
                            }
                            item.downloadFile = null;
                            item.save();
                        }

                        if (archiveAll) {
                            mAnalytics.trackEventArchiveAll();
                        } else {
                            mAnalytics.trackEventArchive();
                        }

                        // CourseDetailActivity listens for this action and reloads its list when
                        // the course id matches.
                        mBroadcastManager.sendBroadcast(
                                new Intent(Broadcast.ACTION_DB_UPDATED)
                                        .putExtra(Broadcast.EXTRA_COURSE_ID, mCourseId)
                        );
                        CourseEditActivity.this.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * For example, a count of 3 formats the label with 3 and enables the button, while 0 disables
     * it.
     */
    public void setSelectedCount(int count) {
        mArchiveSelectedBtn.setText(String.format(getString(R.string.btn_archive_selected), count));
        mArchiveSelectedBtn.setEnabled(count > 0);
    }
}
