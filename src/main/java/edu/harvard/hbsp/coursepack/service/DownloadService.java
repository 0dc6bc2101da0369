/*
 * Accepts line items through startService intents and queues one Download per courseId:itemId key
 * in mDownloads, running them in order on a single worker thread. Each Download requests the
 * item's content with the stored access token and streams the body into the course directory,
 * broadcasting percent progress. It then records the file name and any Annotation-Token on the
 * item's database row. A cancel sets a flag that the copy loop checks, and whoever removes the map
 * entry first decides which of finish, fail or cancel gets broadcast. stopIfIdle stops the service
 * whenever the map empties, and DownloadBinder exposes the queue to bound activities.
 */
package edu.harvard.hbsp.coursepack.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import edu.harvard.hbsp.coursepack.HbpApp;
import edu.harvard.hbsp.coursepack.api.model.BaseResponse;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.util.Broadcast;
import edu.harvard.hbsp.coursepack.util.ContentUtil;
import edu.harvard.hbsp.coursepack.util.DbUtil;
import edu.harvard.hbsp.coursepack.util.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import retrofit.Endpoint;

/**
 * Downloads the content files of line items, one at a time on a background thread, and reports
 * each item's state through local broadcasts (see {@link Broadcast}).
 */
public class DownloadService extends Service {
    private static final String ACTION_DOWNLOAD = "DownloadService.actions.Download";
    private static final String ACTION_CANCEL_ALL = "DownloadService.actions.CancelAll";
    private static final String EXTRA_ITEMS = "DownloadService.extras.Items";
    /**
     * Captures the name after filename=, with or without an opening quote, up to the next quote or
     * semicolon. For example, attachment; filename="case.pdf" gives case.pdf.
     */
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";]+)");

    @Inject Endpoint mEndpoint;
    @Inject DataStore mDataStore;
    @Inject Gson mGson;

    /** Queued and running downloads by courseId:itemId; an entry leaves once its item is done. */
    private final ConcurrentHashMap<String, Download> mDownloads = new ConcurrentHashMap<>();
    private final IBinder mBinder = new DownloadBinder();
    private ThreadPoolExecutor mExecutor;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Volatile because the worker thread reads it in stopIfIdle. Passing the latest id to stopSelf
     * means the service does not stop if a newer start has come in since.
     */
    private volatile int mLastStartId;

    /**
     * Items travel as a Parcelable array extra. Items already queued are skipped in
     * onStartCommand.
     */
    public static void startDownload(Context context, LineItem... items) {
        context.startService(new Intent(context, DownloadService.class)
                .setAction(ACTION_DOWNLOAD)
                .putExtra(EXTRA_ITEMS, items));
    }

    public static void cancelAll(Context context) {
        context.startService(new Intent(context, DownloadService.class).setAction(ACTION_CANCEL_ALL));
    }

    @Override public void onCreate() {
        super.onCreate();
        HbpApp.graph(this).inject(this);
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        // One worker thread, which ends when idle so it holds nothing up.
        mExecutor = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // With this set, the single core thread ends after 5 idle seconds, and a later execute
        // starts a new one.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        mLastStartId = startId;
        if (ACTION_DOWNLOAD.equals(intent.getAction())) {
            for (Parcelable p : intent.getParcelableArrayExtra(EXTRA_ITEMS)) {
                LineItem item = (LineItem) p;
                Download download = new Download(item);
                // putIfAbsent checks and inserts in one atomic step. A duplicate key, such as the
                // same item requested twice, is dropped with no broadcast and no second run.
                if (mDownloads.putIfAbsent(download.mKey, download) == null) {
                    mBroadcastManager.sendBroadcast(Broadcast.downloadAdded(item.courseId, item.userItemId));
                    mExecutor.execute(download);
                }
            }
        }
        else if (ACTION_CANCEL_ALL.equals(intent.getAction())) {
            cancelQueue();
        }
        // After a cancel-all the map is empty, so the service stops. After adding downloads the
        // map is not empty, so it keeps running.
        stopIfIdle();
        // If the process is killed, the system does not restart the service, and queued downloads
        // are not resumed.
        return START_NOT_STICKY;
    }

    @Override public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Flags every queued and running download. shutdown still runs tasks already queued, but
        // they see mCancelled and skip the work.
        cancelQueue();
        mExecutor.shutdown();
    }

    private static String key(long courseId, long itemId) {
        // For example, course 7 and item 31 give "7:31".
        return courseId + ":" + itemId;
    }

    private void cancel(long courseId, long itemId) {
        // Removing first means that of a cancel and a concurrent finish or fail, only the one that
        // removes the entry sends its broadcast.
        Download download = mDownloads.remove(key(courseId, itemId));
        if (download != null) {
            download.mCancelled = true;
            mBroadcastManager.sendBroadcast(Broadcast.downloadRemoved(courseId, itemId));
        }
    }

    private void cancelQueue() {
        // The values view of a ConcurrentHashMap tolerates the removals that cancel makes during
        // the loop.
        for (Download download : mDownloads.values()) {
            cancel(download.mItem.courseId, download.mItem.userItemId);
        }
    }

    /** Stops a started service once nothing is queued; a bound one lives on until unbound. */
    private void stopIfIdle() {
        if (mDownloads.isEmpty()) {
            stopSelf(mLastStartId);
        }
    }

    /** Runs on the worker thread. */
    private void download(Download download) {
        LineItem item = download.mItem;
        HttpURLConnection conn = null;
        File file = null;
        try {
            // For example, item 31 requests endpoint + "/content/31/formats/" + the format code
            // that ContentUtil gives for item.format.
            URL url = new URL(mEndpoint.getUrl() + "/content/" + item.userItemId + "/formats/"
                    + ContentUtil.getRequestFormatForDescription(item.format));
            conn = (HttpURLConnection) url.openConnection();
            // The stored access token is sent unchanged as the Authorization header.
            conn.setRequestProperty("Authorization", mDataStore.getAccessToken());
            // Any status of 300 or above counts as a failure, with the message from readError.
            if (conn.getResponseCode() >= 300) {
                fail(download, readError(conn));
                return;
            }

            // String.valueOf turns a missing header into "null". That string has no filename=, so
            // the user item id is used as the file name.
            Matcher m = FILE_NAME.matcher(String.valueOf(conn.getHeaderField("Content-Disposition")));
            // Only the last path segment is used, so the file stays in the course directory.
            String fileName = m.find() ? new File(m.group(1)).getName() : Long.toString(item.userItemId);
            file = new File(FileHelper.getCourseDirectory(this, item.courseId), fileName);
            // getContentLength returns -1 when the length is unknown, so no percentages are
            // computed.
            int length = conn.getContentLength();
            // Publishes 0 when the length is known and -1 when it is not, matching the meanings
            // documented for mProgress.
            publish(download, length > 0 ? 0 : -1);

            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                int n;
                // The cancel flag is checked before each read, so a cancel takes effect within one
                // 8 KB buffer.
                while (!download.mCancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    total += n;
                    // Publishes only when the whole percent changes. For example, with a length of
                    // 200000, the first 8192 bytes give 819200 / 200000 = 4. total is a long, so
                    // total * 100 cannot overflow an int.
                    if (length > 0 && total * 100 / length != download.mProgress) {
                        publish(download, (int) (total * 100 / length));
                    }
                }
            } finally {
                // The finally block closes both streams, whether the copy ends normally, is
                // cancelled or throws.
                out.close();
                in.close();
            }

            // A cancel has already removed the entry and sent its broadcast.
            if (download.mCancelled) {
                // The partial file is removed. The cancel has already broadcast the removal, so
                // nothing more is sent.
                file.delete();
                return;
            }
            String token = conn.getHeaderField("Annotation-Token");
            // The row is read fresh from the database, so the save keeps its current fields rather
            // than those of the copy sent in the intent.
            LineItem row = DbUtil.getLineItem(item.userItemId);
            if (row != null) {
                row.downloadFile = fileName;
                if (token != null) {
                    row.annotationToken = token;
                }
                row.save();
                // Without a header, the broadcast carries whatever token the row already had.
                token = row.annotationToken;
            }
            // The two-argument remove succeeds only if this exact Download is still mapped, so a
            // cancel that lands after the flag check suppresses the finished broadcast.
            if (mDownloads.remove(download.mKey, download)) {
                mBroadcastManager.sendBroadcast(Broadcast.downloadContentFinished(
                        item.courseId, item.userItemId, fileName, token));
            }
        } catch (IOException | RuntimeException e) {
            // Any file already started is deleted, so a failed download leaves no partial content
            // behind.
            if (file != null) {
                file.delete();
            }
            // getMessage can be null, in which case the failed broadcast carries a null error.
            fail(download, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void publish(Download download, int progress) {
        // mProgress is set before the broadcast, so a receiver that queries the binder sees the
        // new value.
        download.mProgress = progress;
        mBroadcastManager.sendBroadcast(Broadcast.downloadUpdate(
                download.mItem.courseId, download.mItem.userItemId, progress));
    }

    private void fail(Download download, String error) {
        // The conditional remove means a download that was cancelled, or already removed, does not
        // also report a failure.
        if (mDownloads.remove(download.mKey, download)) {
            mBroadcastManager.sendBroadcast(Broadcast.downloadFailed(
                    download.mItem.courseId, download.mItem.userItemId, error));
            // Left the queue: the course screen resets its download button on this one.
            mBroadcastManager.sendBroadcast(Broadcast.downloadRemoved(
                    download.mItem.courseId, download.mItem.userItemId));
        }
    }

    /**
     * The "error" of a JSON error body, else the HTTP status line.
     */
    private String readError(HttpURLConnection conn) throws IOException {
        String error = null;
        // getErrorStream returns null when the response has no body, and the status line is used
        // instead.
        InputStream in = conn.getErrorStream();
        if (in != null) {
            try {
                // Gson returns null for an empty body. Any non-JSON body throws
                // JsonParseException, which is caught below.
                ErrorResponse body = mGson.fromJson(new InputStreamReader(in, "UTF-8"), ErrorResponse.class);
                error = body != null ? body.error : null;
            } catch (JsonParseException e) {
                // not a JSON body
            } finally {
                in.close();
            }
        }
        // For example, a 404 without a JSON error gives "404 Not Found".
        return error != null ? error : conn.getResponseCode() + " " + conn.getResponseMessage();
    }

    /**
     * Exists only so Gson can fill BaseResponse's error field from the error body.
     */
    private static class ErrorResponse extends BaseResponse {
    }

    private class Download implements Runnable {
        final LineItem mItem;
        final String mKey;
        /** -1 while queued or when the length is unknown, else percent. */
        volatile int mProgress = -1;
        /**
         * Set by cancel from another thread. Volatile, so the worker's copy loop sees the change.
         */
        volatile boolean mCancelled;

        Download(LineItem item) {
            mItem = item;
            // Built from the same key function that cancel and the binder use, so the lookups
            // match.
            mKey = key(item.courseId, item.userItemId);
        }

        @Override public void run() {
            try {
                // A download cancelled while it was still queued is skipped without touching the
                // network.
                if (!mCancelled) {
                    download(this);
                }
            } finally {
                // Runs after every task, including failures and skipped ones, so the service stops
                // once the last entry is gone.
                stopIfIdle();
            }
        }
    }

    /**
     * Lets bound activities read the queue and cancel downloads.
     */
    public class DownloadBinder extends Binder {

        /** -2 when not queued, -1 when queued or of unknown length, else the percent done. */
        public int getProgressForDownload(long courseId, long itemId) {
            Download download = mDownloads.get(key(courseId, itemId));
            // Returns -2 to tell "not queued" apart from the -1 that means queued or of unknown
            // length.
            return download == null ? -2 : download.mProgress;
        }

        public boolean isInQueue(long courseId, long itemId) {
            return mDownloads.containsKey(key(courseId, itemId));
        }

        public boolean isQueueEmpty() {
            return mDownloads.isEmpty();
        }

        /**
         * Items that are not queued are ignored by cancel.
         */
        public void cancelList(List<LineItem> items) {
            for (LineItem item : items) {
                cancel(item.courseId, item.userItemId);
            }
        }
    }
}
