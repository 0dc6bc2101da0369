/*
 * Base adapter for lists of courses: it holds the course list and shared resources, and it decides
 * what happens when a course is tapped. onCourseClick follows a fixed chain. An unpurchased course
 * only gets an explanatory dialog, a purchased course not yet viewed must first accept the terms,
 * and a viewed course goes straight to goToDetail. goToDetail warns about unpurchased items before
 * launching CourseDetailActivity and recording the open in analytics. Subclasses supply the views
 * and read mCourses, mDataStore and mAllLabel while binding.
 */
package edu.harvard.hbsp.coursepack.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.activity.CourseDetailActivity;
import edu.harvard.hbsp.coursepack.api.model.Course;
import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;
import edu.harvard.hbsp.coursepack.util.Broadcast;

import java.util.ArrayList;
import java.util.List;

public abstract class CoursepackAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    protected final Context mContext;
    protected final DataStore mDataStore;
    protected final AnalyticsHelper mAnalytics;
    protected final Resources mRes;
    protected final LocalBroadcastManager mBroadcastManager;
    protected final String mAllLabel;
    
    protected List<Course> mCourses;
    
    public CoursepackAdapter(Context context, DataStore dataStore, AnalyticsHelper analytics) {
        this(context, dataStore, analytics, new ArrayList<Course>());
    }
    
    public CoursepackAdapter(Context context, DataStore dataStore, AnalyticsHelper analytics, List<Course> courses) {
        // A null list becomes an empty one, so the adapter starts with zero rows instead of
        // failing.
        mCourses = (courses != null) ? courses : new ArrayList<Course>();
        mContext = context;
        mDataStore = dataStore;
        mAnalytics = analytics;
        mRes = context.getResources();
        mBroadcastManager = LocalBroadcastManager.getInstance(context);
        mAllLabel = mRes.getString(R.string.all);
    }
    
    @Override
    public int getItemCount() {
        // Guards against the null that setData can store, and reports zero rows for it.
        return (mCourses == null) ? 0 : mCourses.size();
    }
    
    public void setData(List<Course> courses) {
        mCourses = courses;
        // Replaces the list reference without copying it and redraws every row, since no per-row
        // change information is available.
        notifyDataSetChanged();
    }
    
    public List<Course> getData() {
        return mCourses;
    }
    
    public void onCourseClick(final Course course) {
        // Eligibility only picks which explanation is shown; neither unpurchased branch opens the
        // course.
        if (!course.isMobilePurchased()) {
            if (!course.isMobileEligible()) {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.mobile_access)
                        .setMessage(R.string.coursepack_unavailable_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.mobile_access)
                        .setMessage(R.string.coursepack_not_purchased_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        } else if (!mDataStore.getHasViewedCourse(course.courseId)) {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.terms_and_conditions)
                    .setMessage(R.string.content_terms)
                    .setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The course is marked viewed before the broadcast and the navigation,
                            // so later binds in the subclasses no longer show its new ribbon.
                            // Choosing disagree records nothing, so the terms dialog appears again
                            // on the next tap.
                            mDataStore.setHasViewedCourse(course.courseId);
                            mBroadcastManager.sendBroadcast(new Intent(Broadcast.ACTION_COURSEPACK_OPENED)
                                    .putExtra(Broadcast.EXTRA_COURSE_ID, course.courseId));
                            goToDetail(course);
                        }
                    })
                    .setNegativeButton(R.string.disagree, null)
                    .show();
        } else {
            goToDetail(course);
        }
    }
    
    protected final void goToDetail(final Course course) {
        if (course.unpurchasedItems > 0) {
            // e.g. with 3 unpurchased items, the message is formatted with the number 3 and the
            // plural form of the item string chosen for quantity 3.
            String message = String.format(mRes.getString(R.string.unpurchased_items_message),
                    course.unpurchasedItems, mRes.getQuantityString(R.plurals.item, course.unpurchasedItems));
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.unpurchased_items)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The launch and the analytics call happen only on OK; dismissing the
                            // dialog any other way leaves the user on the list.
                            CourseDetailActivity.launch(mContext, course.courseId);
                            mAnalytics.trackEventCoursepackOpen(course.title);
                        }
                    })
                    .show();
        } else {
            // With no unpurchased items, the course opens and is tracked at once, using the same
            // two calls as the dialog path.
            CourseDetailActivity.launch(mContext, course.courseId);
            mAnalytics.trackEventCoursepackOpen(course.title);
        }
    }
}
