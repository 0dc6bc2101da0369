/*
 * Shows an optional course header row followed by one row per line item, with subclasses supplying
 * the view holders and per-item binding. Items arrive through setLineItems, which marks each one
 * expired or active, sizes the expanded-state flags and updates the course counts. Taps go through
 * onViewContent, which may ignore the item, warn with a dialog, open a viewer, load a web link's
 * URL with a loader, open a downloaded file or queue a download with DownloadService. Download
 * progress arrives as local broadcasts between onActivityCreate and onActivityDestroy. These
 * update the matching line item and its bound row, and the optional download binder answers
 * queue-state queries.
 */
package edu.harvard.hbsp.coursepack.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.activity.BaseActivity;
import edu.harvard.hbsp.coursepack.activity.ContentViewActivity;
import edu.harvard.hbsp.coursepack.activity.CourseItemDetailActivity;
import edu.harvard.hbsp.coursepack.api.model.ContentResponse;
import edu.harvard.hbsp.coursepack.api.model.Course;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.loader.ContentLoader;
import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.service.DownloadService;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;
import edu.harvard.hbsp.coursepack.util.Broadcast;
import edu.harvard.hbsp.coursepack.util.ContentUtil;
import edu.harvard.hbsp.coursepack.util.FileHelper;
import edu.harvard.hbsp.coursepack.util.NetworkUtil;
import edu.harvard.hbsp.coursepack.util.TextFormatHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import oak.Result;

public abstract class CourseDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements LoaderManager.LoaderCallbacks<Result<ContentResponse.Content, Exception>> {
    private static final String TAG_DIALOG = "core_curriculum_dialog";
    private static final String EXTRA_ITEM_EXPANDED_STATES = "CourseDetailAdapter.extras.ItemExpandedStates";

    /**
     * Loader id used with the activity's loader manager for web link content. restartLoader with
     * this id replaces any earlier load for it.
     */
    private static final int LOADER_ID_CONTENT = 2;

    protected BaseActivity mActivity;
    private final DataStore mDataStore;
    private final AnalyticsHelper mAnalytics;
    protected final TextFormatHelper mTextFormatHelper;
    protected DownloadService.DownloadBinder mDownloadBinder;
    private LayoutInflater mInflater;
    private List<LineItem> mLineItems;
    /**
     * One flag per line item, indexed like mLineItems rather than by adapter position. Its length
     * must equal the list size whenever rows are bound.
     */
    protected boolean[] mItemExpandedStates;
    /**
     * Expanded flags restored from a bundle. They are held until the next setLineItems call either
     * uses or drops them.
     */
    private boolean[] mSavedExpandedStates;
    private Course mCourse;
    protected final int mErrorRed;
    /**
     * 1 when a course was given and its header row is shown, otherwise 0. Every item index is
     * adapter position minus this value.
     */
    protected final int mNumHeaders;
    protected final String mAllLabel;
    protected final File mFilesDir;
    private LocalBroadcastManager mBroadcastManager;
    private final String mDesktopOnlyLabel;
    private final String mUnpurchasedLabel;
    private final String mNonDigitalLabel;
    private final String mExpiredLabel;
    private final String mOptionalLabel;

    /**
     * When true, the next content-finished or metadata-finished broadcast that matches a line item
     * opens that item and clears the flag.
     */
    private boolean mOpenNextDownload;

    /**
     * Holders bound since the last list change, used to find the row for a download broadcast. It
     * is cleared whenever the data is replaced, because the items the holders point to may no
     * longer be listed.
     */
    private HashSet<BaseCourseDetailItemViewHolder> mViewHolders = new HashSet<>();

    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_ITEM = 1;

    public CourseDetailAdapter(BaseActivity activity, AnalyticsHelper analytics, DataStore dataStore, @Nullable Course course) {
        mActivity = activity;
        mAnalytics = analytics;
        mDataStore = dataStore;
        mTextFormatHelper = new TextFormatHelper(activity);

        mInflater = LayoutInflater.from(activity);

        mCourse = course;
        mNumHeaders = mCourse == null ? 0 : 1;
        mErrorRed = activity.getResources().getColor(R.color.hbp_primary);
        mAllLabel = activity.getString(R.string.all);
        mFilesDir = FileHelper.getRootDirectory(activity);
        mBroadcastManager = LocalBroadcastManager.getInstance(activity);
        mDesktopOnlyLabel = activity.getString(R.string.desktop_only);
        mUnpurchasedLabel = activity.getString(R.string.unpurchased);
        mNonDigitalLabel = activity.getString(R.string.non_digital);
        mExpiredLabel = activity.getString(R.string.expired);
        mOptionalLabel = activity.getString(R.string.optional);
    }

    /**
     * Clear any data if necessary.
     */
    public void clearData() {
        // Holders are dropped first so broadcasts stop reaching rows. The list is emptied in
        // place, and the adapter is notified only when there was a list to empty.
        mViewHolders.clear();
        if (mLineItems != null) {
            mLineItems.clear();
            notifyDataSetChanged();
        }
    }

    protected abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(View v);
    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(View v);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == TYPE_HEADER) {
            v = mInflater.inflate(R.layout.course_detail_header, parent, false);
            return onCreateHeaderViewHolder(v);
        }
        else {
            v = mInflater.inflate(R.layout.course_detail_list_item, parent, false);
            return onCreateItemViewHolder(v);
        }
    }

    protected abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, Course course);

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {
        final int type = getItemViewType(pos);
        if (type == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, mCourse);
        }
        else {
            BaseCourseDetailItemViewHolder h = (BaseCourseDetailItemViewHolder) holder;
            // Example: with a course header, adapter position 3 maps to item index 2 in both
            // mLineItems and mItemExpandedStates.
            h.itemIndex = pos - mNumHeaders;
            LineItem item = mLineItems.get(h.itemIndex);
            onBindItemViewHolder(h, item, mItemExpandedStates[h.itemIndex]);
        }
    }

    public void setDownloadBinder(DownloadService.DownloadBinder service) {
        mDownloadBinder = service;
    }

    public void setLineItems(List<LineItem> lineItems) {
        mLineItems = lineItems;
        mViewHolders.clear();
        mOpenNextDownload = false;

        // Saved flags are reused only when the count still matches. For example, 5 saved flags are
        // kept for 5 items, but 4 items get a fresh all-false array, so flags are never applied to
        // a list of another length.
        if (mSavedExpandedStates != null && mSavedExpandedStates.length == mLineItems.size()) {
            mItemExpandedStates = mSavedExpandedStates;
        }
        else {
            mItemExpandedStates = new boolean[mLineItems.size()];
        }
        // Restored flags are used at most once; any later list starts fully collapsed.
        mSavedExpandedStates = null;

        long now = System.currentTimeMillis();
        int activeCount = 0;
        for (LineItem item : mLineItems) {
            // An item is active only while the current time is strictly before its expiry
            // timestamp, so a timestamp equal to now counts as expired.
            if (now < item.expireDateTimestamp) {
                item.setIsExpired(false);
                activeCount++;
            }
            else {
                item.setIsExpired(true);
            }
        }

        // Counts are written onto the shared course object, so a header bound with this course
        // afterwards sees the new totals.
        if (mCourse != null) {
            mCourse.totalItems = mLineItems.size();
            mCourse.activeItems = activeCount;
        }

        notifyDataSetChanged();
    }

    public void onSaveInstanceState(Bundle outState) {
        // The array is null if no list has been set yet. Restoring that null later just makes
        // setLineItems build a fresh array.
        outState.putBooleanArray(EXTRA_ITEM_EXPANDED_STATES, mItemExpandedStates);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mSavedExpandedStates = savedInstanceState.getBooleanArray(EXTRA_ITEM_EXPANDED_STATES);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing happens until items are set and at least one row is bound. With no bound
            // holders, even the line item fields below stay unchanged.
            if (mLineItems == null
                    || mLineItems.isEmpty()
                    || mViewHolders.isEmpty()) {
                return;
            }

            // A missing item id extra reads as 0 and the broadcast is ignored. A missing course id
            // also reads as 0 and then only matches items whose course id is 0.
            long courseId = intent.getLongExtra(Broadcast.EXTRA_COURSE_ID, 0);
            long itemId = intent.getLongExtra(Broadcast.EXTRA_ITEM_ID, 0);
            if (itemId == 0) {
                return;
            }

            // The data is updated before any row, for whichever line item matches, so the stored
            // file name and annotation token are current even when the item's row is off screen.
            // The loop stops at the first match.
            if (intent.getAction().equals(Broadcast.ACTION_DOWNLOAD_CONTENT_FINISHED)) {
                for (LineItem li : mLineItems) {
                    if ((li.courseId == courseId) && (li.userItemId == itemId)) {
                        li.downloadFile = intent.getStringExtra(Broadcast.EXTRA_FILE_NAME);
                        li.annotationToken = intent.getStringExtra(Broadcast.EXTRA_ANNOTATION_TOKEN);
                        // The item is launched here, before its row's icon is updated further
                        // down.
                        if (mOpenNextDownload) {
                            mOpenNextDownload = false;
                            onLaunchContent(li);
                        }
                        break;
                    }
                }
            }
            else if (intent.getAction().equals(Broadcast.ACTION_DOWNLOAD_METADATA_FINISHED)) {
                for (LineItem li : mLineItems) {
                    if ((li.courseId == courseId) && (li.userItemId == itemId)) {
                        li.annotationToken = intent.getStringExtra(Broadcast.EXTRA_ANNOTATION_TOKEN);
                        if (mOpenNextDownload) {
                            mOpenNextDownload = false;
                            onLaunchContent(li);
                        }
                        break;
                    }
                }
            }

            // Row changes need a holder currently bound to this item. If none is bound, only the
            // data updates above take effect.
            BaseCourseDetailItemViewHolder holder = getViewHolderForItem(courseId, itemId);
            if (holder == null) {
                return;
            }

            // Metadata-finished has no case here, so it changes no row.
            switch (intent.getAction()) {
                case Broadcast.ACTION_DOWNLOAD_ADDED: {
                    holder.downloadIcon.setVisibility(View.INVISIBLE);
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                    holder.downloadProgress.setIndeterminate(true);
                    break;
                }
                case Broadcast.ACTION_DOWNLOAD_UPDATE: {
                    holder.downloadIcon.setVisibility(View.INVISIBLE);
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                    int progress = intent.getIntExtra(Broadcast.EXTRA_PROGRESS, 0);
                    // A progress of -1 switches the circle to indeterminate mode, and any other
                    // value is shown as given. A missing extra reads as 0.
                    if (progress == -1) {
                        holder.downloadProgress.setIndeterminate(true);
                    }
                    else {
                        holder.downloadProgress.setProgress(progress);
                    }
                    break;
                }
                case Broadcast.ACTION_DOWNLOAD_CONTENT_FINISHED: {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.setIconDownloaded();
                    holder.downloadProgress.setVisibility(View.INVISIBLE);
                    break;
                }
                case Broadcast.ACTION_DOWNLOAD_FAILED: {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadProgress.setVisibility(View.INVISIBLE);
                    holder.downloadProgress.setIndeterminate(false);
                    String message = "Error: " + intent.getStringExtra(Broadcast.EXTRA_ERROR);
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };

    /**
     * Subscribes to the five download actions the receiver handles. Pair it with onActivityDestroy
     * so the receiver, which holds the activity and its rows, stops receiving once the activity is
     * gone.
     */
    public void onActivityCreate() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Broadcast.ACTION_DOWNLOAD_ADDED);
        filter.addAction(Broadcast.ACTION_DOWNLOAD_UPDATE);
        filter.addAction(Broadcast.ACTION_DOWNLOAD_CONTENT_FINISHED);
        filter.addAction(Broadcast.ACTION_DOWNLOAD_METADATA_FINISHED);
        filter.addAction(Broadcast.ACTION_DOWNLOAD_FAILED);
        mBroadcastManager.registerReceiver(mReceiver, filter);
    }

    public void onActivityDestroy() {
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * With a bound service, -2 means not queued and shows the downloaded or download-needed icon.
     * -1 spins the circle, and any other value sets progress. Without a service, only whether the
     * file is on disk decides the icon.
     */
    protected void showDownloadState(BaseCourseDetailItemViewHolder holder) {
        final LineItem item = holder.lineItem;

        if (mDownloadBinder != null) {
            int progress = mDownloadBinder.getProgressForDownload(item.courseId, item.userItemId);
            // -2: not in the download queue
            if (progress == -2) {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadProgress.setVisibility(View.INVISIBLE);
                if (item.isDownloaded(mActivity) == false) {
                    holder.setIconDownloadNeeded();
                } else {
                    holder.setIconDownloaded();
                }
            } else {
                holder.downloadIcon.setVisibility(View.INVISIBLE);
                holder.downloadProgress.setVisibility(View.VISIBLE);
                if (progress == -1) {
                    holder.downloadProgress.setIndeterminate(true);
                } else {
                    holder.downloadProgress.setProgress(progress);
                }
            }
        }
        else {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.INVISIBLE);
            if (item.isDownloaded(mActivity) == false) {
                holder.setIconDownloadNeeded();
            } else {
                holder.setIconDownloaded();
            }
        }


    }

    /**
     * Checks run in a fixed order and the first match wins: expired, then not purchased (optional
     * items get the optional label, others the unpurchased one), then physical, then flash. Null
     * means nothing blocks the item. Example: an item that is both expired and unpurchased shows
     * only the expired label.
     */
    protected String getItemErrorText(LineItem item) {
        return  item.getIsExpired() ? mExpiredLabel :
                !item.isPurchased() ? (item.isOptional() ? mOptionalLabel : mUnpurchasedLabel) :
                        item.isPhysical() ? mNonDigitalLabel :
                                item.isFlashContent() ? mDesktopOnlyLabel :
                                        null;
    }

    /**
     * Registering the holder is what lets download broadcasts reach this row. Because it is a set,
     * rebinding the same holder adds no duplicate.
     */
    protected void onBindItemViewHolder(BaseCourseDetailItemViewHolder holder, LineItem item, boolean isExpanded) {
        holder.setLineItem(item);

        mViewHolders.add(holder);
    }

    public void onLineItemClick(LineItem item) {
        onViewContent(item);
    }

    private void trackItemLaunch(LineItem item) {
        mAnalytics.trackEventItemLaunchWithAvailabilityId(item.availabilityId);
        mAnalytics.trackEventItemLaunchWithFormat(item.format);
        mAnalytics.trackEventItemLaunchWithProductType(item.productType);
    }

    /**
     * The order of checks matters. Blocked items return silently, and flash content gets only a
     * dialog. Embedded HTML and web links need the network and never download. A file already on
     * disk opens directly, and only byte-array content is queued.
     */
    public void onViewContent(LineItem item) {
        if (item.isHidden()
                ||item.getIsExpired()
                || item.isPhysical()
                || item.isPurchased() == false) {
            return;
        }

        if (item.isFlashContent()) {
            new AlertDialog.Builder(mActivity)
                .setTitle(R.string.flash_error_title)
                .setMessage(R.string.flash_error_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
            return;
        }

        if (item.isEmbeddedHtml()) {
            if (NetworkUtil.isNetworkAvailable(mActivity)) {
                ContentViewActivity.launch(mActivity, item);
                trackItemLaunch(item);
            } else {
                Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (item.isWebLink()) {
            if (NetworkUtil.isNetworkAvailable(mActivity)) {
                mActivity.setIsLoading(true);
                Bundle args = new Bundle();
                args.putLong(ContentLoader.EXTRA_CONTENT_ID, item.userItemId);
                // Loads the link's content record in the background; onLoadFinished then clears
                // the loading state and opens its URL.
                mActivity.getSupportLoaderManager().restartLoader(LOADER_ID_CONTENT, args, this);
                trackItemLaunch(item);
            } else {
                Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (item.isDownloaded(mActivity)) {
            onLaunchContent(item);
            return;
        }

        ContentUtil.Type contentType = ContentUtil.getTypeForFormat(item);
        if (contentType == ContentUtil.Type.BYTE_ARRAY) {
            if (!NetworkUtil.isNetworkAvailable(mActivity)) {
                Toast.makeText(mActivity, R.string.network_error, Toast.LENGTH_SHORT).show();
            } else if (mDownloadBinder != null && !mDownloadBinder.isInQueue(item.courseId, item.userItemId)) {
                // Auto-open is armed only when the queue was empty, so a tap while other downloads
                // run just queues the item. With no bound service, nothing is queued at all.
                mOpenNextDownload = mDownloadBinder.isQueueEmpty();
                DownloadService.startDownload(mActivity, item);
            }
        }
    }

    private void onLaunchContent(LineItem item) {
        // EPUB, PDF and core-curriculum web HTML open in the in-app viewer; every other format is
        // handed to an external app.
        if (item.format.equals(ContentUtil.FORMAT_EPUB)
                || item.format.equals(ContentUtil.FORMAT_PDF)
                || (item.format.equals(ContentUtil.FORMAT_WEB_BASED_HTML)
                    && item.isCoreCurriculum()))
        {
            trackItemLaunch(item);
            ContentViewActivity.launch(mActivity, item);
        }
        else {
            mAnalytics.trackContentOpenIn();
            ContentUtil.openInExternal(mActivity, item);
        }

    }

    /**
     * Stops a pending auto-open without touching the download itself.
     */
    public void cancelOpenNextDownload() {
        mOpenNextDownload = false;
    }

    public void downloadAll() {
        // Bulk downloads never auto-open. Items are chosen by the same rules as getCanDownload,
        // plus skipping hidden items, and the array passed on may be empty.
        mOpenNextDownload = false;
        List<LineItem> downloadItems = new ArrayList<>();
        for (LineItem item : mLineItems) {
            if (!item.isHidden()) {
                ContentUtil.Type type = ContentUtil.getTypeForFormat(item);
                if (type == ContentUtil.Type.BYTE_ARRAY) {
                    if (getItemErrorText(item) == null && !item.isDownloaded(mActivity)) {
                        downloadItems.add(item);
                    }
                }
            }
        }

        DownloadService.startDownload(mActivity, downloadItems.toArray(new LineItem[downloadItems.size()]));
    }

    public void goToItemDetail(LineItem item) {
        CourseItemDetailActivity.launch(mActivity, item.userItemId);
    }

    public boolean getIsDownloading() {
        // With no bound service or no list, nothing counts as downloading. Otherwise the result is
        // true as soon as any item is in the queue.
        if (mDownloadBinder == null || mLineItems == null) {
            return false;
        }

        boolean isDownloading = false;
        for (LineItem item : mLineItems) {
            if (mDownloadBinder.isInQueue(item.courseId, item.userItemId)) {
                isDownloading = true;
                break;
            }
        }

        return isDownloading;
    }

    public boolean getCanDownload() {
        // True as soon as one item is byte-array content with no error label and is not yet on
        // disk.
        if (mLineItems == null) {
            return false;
        }

        boolean canDownload = false;
        for (LineItem item : mLineItems) {
            if (ContentUtil.getTypeForFormat(item) == ContentUtil.Type.BYTE_ARRAY
                    && getItemErrorText(item) == null
                    && !item.isDownloaded(mActivity)) {
                canDownload = true;
                break;
            }
        }

        return canDownload;
    }

    public void cancelDownloads() {
        if (mDownloadBinder == null || mLineItems == null) {
            return;
        }

        // Every row is rebound afterwards so its download state is redrawn.
        mDownloadBinder.cancelList(mLineItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The header count is added even when no list is set, so an adapter with a course shows
        // just the header row.
        return (mLineItems != null ? mLineItems.size() : 0) + mNumHeaders;
    }

    @Override
    public int getItemViewType(int pos) {
        return pos < mNumHeaders ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public Loader<Result<ContentResponse.Content, Exception>> onCreateLoader(int id, Bundle args) {
        // The loader id is not consulted; only the content id in the bundle built by onViewContent
        // is used.
        return new ContentLoader(mActivity, args.getLong(ContentLoader.EXTRA_CONTENT_ID));
    }

    @Override
    public void onLoadFinished(Loader<Result<ContentResponse.Content, Exception>> loader,
                               Result<ContentResponse.Content, Exception> data) {
        mActivity.setIsLoading(false);
        // A failed load only ends the loading state, and no message is shown.
        if (data.isSuccess()) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(data.getSuccess().data)));
        }
    }

    @Override
    public void onLoaderReset(Loader<Result<ContentResponse.Content, Exception>> loader) {

    }

    /**
     * Scans the bound holders for one matching both course id and item id. It returns null when no
     * row for that item is bound.
     */
    private BaseCourseDetailItemViewHolder getViewHolderForItem(long courseId, long itemId) {
        for (BaseCourseDetailItemViewHolder holder : mViewHolders) {
            if (holder.lineItem.courseId == courseId && holder.lineItem.userItemId == itemId) {
                return holder;
            }
        }
        return null;
    }
}
