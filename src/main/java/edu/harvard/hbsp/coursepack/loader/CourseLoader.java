package edu.harvard.hbsp.coursepack.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import edu.harvard.hbsp.coursepack.HbpApp;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.api.HbpApi;
import edu.harvard.hbsp.coursepack.api.model.AuthTokenResponse;
import edu.harvard.hbsp.coursepack.api.model.Course;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.api.model.RefreshRequest;
import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.util.Broadcast;
import edu.harvard.hbsp.coursepack.util.DateUtil;
import edu.harvard.hbsp.coursepack.util.DbUtil;

import java.util.List;

import javax.inject.Inject;

import oak.Result;
import oak.util.OakAsyncLoader;

import retrofit.RetrofitError;

/**
 * Syncs courses and their line items from the API into the local database. With a course ID, only
 * that course's line items are refreshed; otherwise the whole course list is. The Result is
 * success(true) or the exception that ended the load.
 */
public class CourseLoader extends OakAsyncLoader<Result<Boolean, Exception>> {

    public static final String EXTRA_COURSE_ID = "CourseLoader.extras.CourseId";
    public static final String EXTRA_FORCE_RELOAD = "CourseLoader.extras.ForceReload";

    /**
     * Content-type codes sent to the line-item endpoint, chosen by the EPUB preference.
     */
    private static final String EPUB = "epb";
    private static final String PDF = "pdf";

    @Inject HbpApi mApi;
    @Inject DataStore mDataStore;
    private final LocalBroadcastManager lbm;
    /**
     * -1 means no single course was requested, so loadInBackground syncs every course.
     */
    private long mCourseId = -1;
    private boolean mForceReload;
    private final Resources res;

    /**
     * The broadcast receiver writes this field and the background load reads it, hence volatile.
     */
    private volatile boolean mCanceled = false;

    /**
     * Receiver for the broadcast sent when the load is canceled.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Broadcast.ACTION_CANCEL_LOAD.equals(intent.getAction())) {
                mCanceled = true;
            }
        }
    };

    /**
     * @param context The Context associated with the CourseLoader.
     * @param forceReload Whether the load should proceed if no update
     *                    is available.
     */
    public CourseLoader(Context context, boolean forceReload) {
        super(context);
        HbpApp.graph(context).inject(this);
        mForceReload = forceReload;
        res = context.getResources();
        lbm = LocalBroadcastManager.getInstance(context);
    }

    /**
     * @param context The Context associated with the CourseLoader.
     * @param id The Id of the course to load.
     */
    public CourseLoader(Context context, long id) {
        // A single-course load never sets forceReload.
        this(context, false);
        mCourseId = id;
    }

    @Override
    public Result<Boolean, Exception> loadInBackground() {
        Result<Boolean, Exception> result;

        try {
            if (mCourseId != -1) {
                fetchCourse(mCourseId, true);
            } else {
                fetchAll(true);
            }
            result = Result.success(true);

        } catch (Exception e) {
            result = Result.error(e);
        }

        return result;
    }

    /**
     * Only the first attempt registers the cancel receiver. The retry after a 403 passes false, so
     * the receiver is neither registered twice nor unregistered before the outer call ends.
     */
    private void fetchAll(boolean firstAttempt) {
        if (firstAttempt) {
            lbm.registerReceiver(mReceiver,
                    new IntentFilter(Broadcast.ACTION_CANCEL_LOAD));
        }

        try {

            final String accessToken = mDataStore.getAccessToken();

            boolean useCache = false;
            List<Course> courses;
            // Only courseId is selected. That is enough for the comparisons and deletes below, and
            // for the cached path, which uses only the IDs.
            List<Course> currentCourses = new Select("courseId")
                    .from(Course.class).queryList();

            try {

                courses = mApi.getCourses(accessToken).courses;

            } catch (RetrofitError e) {

                // A 304 on the course list is absorbed only with mForceReload; the stored courses
                // are then reused and their line items still fetched. Otherwise the 304 is
                // rethrown to the outer catch and the database is left unchanged.
                if (e.getKind() == RetrofitError.Kind.HTTP &&
                        e.getResponse().getStatus() == 304 &&
                        mForceReload) {
                    useCache = true;
                    courses = currentCourses;
                } else {
                    throw e;
                }
            }

            // A cancel here returns before any database change.
            if (mCanceled) { return; }

            // The server didn't return a 304, so update the
            // database.

            // Check whether the current user should no longer
            // have access to an existing course.
            if (!useCache) {
                // A stored course missing from the server list loses its line items first, then
                // its own row. An empty server list deletes every stored course.
                for (Course currentCourse : currentCourses) {
                    boolean courseIsValid = false;
                    for (Course newCourse : courses) {
                        if (currentCourse.courseId == newCourse.courseId) {
                            courseIsValid = true;
                            break;
                        }
                    }
                    if (!courseIsValid) {
                        // Remove all line items associated with the course.
                        (new Delete())
                            .from(LineItem.class)
                            .where(Condition.column("courseId")
                                    .eq(currentCourse.courseId))
                            .query();

                        // Then delete the course itself.
                        currentCourse.delete();
                    }
                }
            }

            // Choose the device's preferred content type.
            final String deviceCt;
            if (mDataStore.getPreferEpub()) {
                deviceCt = EPUB;
            } else {
                deviceCt = PDF;
            }

            // Update the courses and line items for the current
            // authenticated user.
            for (Course course : courses) {

                // Cached courses carry only courseId, so they are neither parsed nor saved.
                if (!useCache) {
                    // Parse date values.
                    course.startDateTimestamp = DateUtil.parseDate(
                            course.startDate);
                    course.endDateTimestamp = DateUtil.parseDate(
                            course.endDate);
                    course.lastUpdatedTimestamp = DateUtil.parseDate(
                            course.lastUpdated);

                    // Update the course table.
                    course.save();
                }

                // Refresh the line items for the provided course if they
                // have been modified.
                boolean courseFromCache = false;
                try {

                    fetchCourseItems(accessToken, course.courseId, deviceCt);

                } catch (RetrofitError e) {
                    // Same rule as the course list: with forceReload, a 304 means the items are
                    // unchanged, and no update broadcast is sent for that course.
                    if (e.getKind() == RetrofitError.Kind.HTTP &&
                            e.getResponse().getStatus() == 304 &&
                            mForceReload) {
                        courseFromCache = true;
                    } else {
                        throw e;
                    }
                }

                // A cancel takes effect only after the current course's items are written.
                // Remaining courses keep their old rows.
                if (mCanceled) { break; }

                if (!courseFromCache) {
                    // Notify any listeners of the update.
                    lbm.sendBroadcast(
                            new Intent(Broadcast.ACTION_DB_UPDATED)
                            .putExtra(Broadcast.EXTRA_COURSE_ID, course.courseId));
                }
            }

        } catch (RetrofitError e) {

            if (e.getKind() == RetrofitError.Kind.HTTP) {

                final int status = e.getResponse().getStatus();

                switch (status) {
                    case 403:
                        // A 403 triggers one token refresh and a full retry. A second 403 is
                        // rethrown and becomes the loader's error Result.
                        if (firstAttempt) {
                            refreshAccessToken();
                            fetchAll(false);
                        } else {
                            throw e;
                        }
                        break;
                    case 304:
                        // Unchanged since the stored ETag: the load ends with the database as is.
                        break;
                    default:
                        throw e;
                }
            } else {
                throw e;
            }
        } finally {
            if (firstAttempt) {
                lbm.unregisterReceiver(mReceiver);
            }
        }
    }

    /**
     * Refreshes one course's line items and broadcasts the update. It follows the same
     * single-retry 403 rule as fetchAll, but never registers the cancel receiver, so mCanceled
     * stays false on this path.
     */
    private void fetchCourse(long courseId, boolean firstAttempt) {

        try {

            final String deviceCt;
            if (mDataStore.getPreferEpub()) {
                deviceCt = EPUB;
            } else {
                deviceCt = PDF;
            }

            fetchCourseItems(mDataStore.getAccessToken(), courseId, deviceCt);
            lbm.sendBroadcast(
                    new Intent(Broadcast.ACTION_DB_UPDATED)
                    .putExtra(Broadcast.EXTRA_COURSE_ID, courseId));

        } catch (RetrofitError e) {
            if (e.getKind() == RetrofitError.Kind.HTTP) {

                final int status = e.getResponse().getStatus();

                switch (status) {
                    case 403:
                        if (firstAttempt) {
                            refreshAccessToken();
                            fetchCourse(courseId, false);
                        } else {
                            throw e;
                        }
                        break;
                    case 304:
                        // The course's items are unchanged since the stored ETag.
                        break;
                    default:
                        throw e;
                }
            } else {
                throw e;
            }
        }
    }

    /**
     * Retrieve and update the list of line items asociated with
     * the provided course ID.
     *
     * @param accessToken API token.
     * @param courseId Numeric ID associated with the course.
     * @param contentType Content type for the device.
     * @throws RetrofitError if there was an error communicating with the server.
     */
    private void fetchCourseItems(String accessToken, long courseId,
                                  String contentType) throws RetrofitError {

        // The network call runs before the cancel check. A cancel during the call therefore
        // discards the response without writing it.
        List<LineItem> items = mApi.getLineItems(accessToken,
                courseId, contentType).lineItemList;

        // Update the line items for the provided course.
        if (!mCanceled) {

            // Only userItemId is loaded, which is enough to match and delete stale rows.
            final List<LineItem> currentItems =
                    new Select("userItemId")
                            .from(LineItem.class)
                            .where(Condition.column("courseId")
                                    .eq(courseId))
                            .queryList();

            // Check whether the current user should no longer
            // have access to an existing line item.
            for (LineItem currentItem : currentItems) {
                // A stored item absent from the new list is deleted. An empty list clears all of
                // the course's items.
                boolean invalid = true;
                for (LineItem newItem : items) {
                    if (currentItem.userItemId == newItem.userItemId) {
                        invalid = false;
                        break;
                    }
                }
                if (invalid) {
                    // Remove this item from the database.
                    currentItem.delete();
                }
            }

            for (LineItem item : items) {

                // Store server values not returned in this JSON response.
                item.courseId = courseId;
                // Keeps the first listed author; a null or empty list gives null.
                item.author = (item.authors == null || item.authors.isEmpty())
                        ? null
                        : item.authors.get(0);
                item.addedDateTimestamp = DateUtil.parseDate(item.addedDate);
                item.expireDateTimestamp = DateUtil.parseDate(item.expireDate);
                item.purchasedDateTimestamp = DateUtil.parseDate(
                        item.purchasedDate);

                // If this item has already been downloaded, store the
                // reference to the downloaded file.
                final LineItem oldItem = DbUtil.getLineItem(item.userItemId);
                // downloadFile is local state that the response lacks. Copying it keeps the
                // downloaded file linked after save() overwrites the row.
                if (oldItem != null) {
                    item.downloadFile = oldItem.downloadFile;
                }

                // Update values.
                item.save();
            }
        }
    }

    /**
     * Trades the stored refresh token for a new access token and persists it, so the retried
     * call's getAccessToken() returns the new one. A failure here propagates out of the 403
     * handler and ends the load with an error.
     */
    private void refreshAccessToken() {
        RefreshRequest req = new RefreshRequest(
                mDataStore.getRefreshToken());

        AuthTokenResponse tokenResponse = mApi.refreshToken(
                res.getString(R.string.auth_token), req);

        mDataStore.persistAccessToken(tokenResponse.accessToken);
    }
}
