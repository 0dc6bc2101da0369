package edu.harvard.hbsp.coursepack.util;

import android.content.Intent;

/**
 * Used to create Intents for broadcasts
 */
public final class Broadcast {

    /**
     * Holds only constants and static factories.
     */
    private Broadcast() {}

    /**
     * Sent when a new download is added
     */
    public static final String ACTION_DOWNLOAD_ADDED = "edu.harvard.hbsp.coursepack.broadcast.Action_DownloadAdded";

    /**
     * Sent with progress on a download
     */
    public static final String ACTION_DOWNLOAD_UPDATE = "edu.harvard.hbsp.coursepack.broadcast.Action_DownloadUpdate";

    /**
     * Sent at the end of a content portion of a download
     */
    public static final String ACTION_DOWNLOAD_CONTENT_FINISHED = "edu.harvard.hbsp.coursepack.broadcast.Action_DownloadContentFinished";

    /**
     * Sent at the end of a metadata portion of a download
     */
    public static final String ACTION_DOWNLOAD_METADATA_FINISHED = "edu.harvard.hbsp.coursepack.broadcast.Action_DownloadMetadataFinished";

    /**
     * Sent when a download has been removed
     */
    public static final String ACTION_DOWNLOAD_REMOVED = "edu.harvard.hbsp.coursepack.broadcast.Action_DownloadRemoved";

    /**
     * Sent when a download has failed
     */
    public static final String ACTION_DOWNLOAD_FAILED = "edu.harvard.hbsp.coursepack.broadcast.Action_DownloadFailed";

    /**
     * Sent when the database has been updated
     */
    public static final String ACTION_DB_UPDATED = "edu.harvard.hbsp.coursepack.broadcast.Action_DbUpdated";

    /**
     * Sent when the database has been invalidated
     */
    public static final String ACTION_DB_INVALIDATED = "edu.harvard.hbsp.coursepack.broadcast.Action_DbInvalidated";

    /**
     * Sent when a load is cancelled
     */
    public static final String ACTION_CANCEL_LOAD = "edu.harvard.hbsp.coursepack.broadcast.Action_CancelLoad";

    /**
     * Sent when a coursepack is opened
     */
    public static final String ACTION_COURSEPACK_OPENED = "edu.harvard.hbsp.coursepack.broadcast.Action_CoursepackOpened";

    /**
     * Attached to indicate the course
     */
    public static final String EXTRA_COURSE_ID = "edu.harvard.hbsp.coursepack.broadcast.Extra_CourseId";

    /**
     * Attached to indicate the download item
     */
    public static final String EXTRA_ITEM_ID = "edu.harvard.hbsp.coursepack.broadcast.Extra_ItemId";

    /**
     * Attached to indicate progress on a download item
     */
    public static final String EXTRA_PROGRESS = "edu.harvard.hbsp.coursepack.broadcast.Extra_Progress";

    /**
     * Attached to indicate content file name of a download
     */
    public static final String EXTRA_FILE_NAME = "edu.harvard.hbsp.coursepack.broadcast.Extra_FileName";

    /**
     * Attached to indicate annotation token of a download
     */
    public static final String EXTRA_ANNOTATION_TOKEN = "edu.harvard.hbsp.coursepack.broadcast.Extra_AnnotationToken";

    /**
     * Attached to indicate error encountered during download
     */
    public static final String EXTRA_ERROR = "edu.harvard.hbsp.coursepack.broadcast.Extra_Error";

    /**
     * Course and item ids go in as long extras, so receivers must read them with getLongExtra.
     * None of these intents names a package or component, so the sender decides how far a
     * broadcast reaches.
     */
    public static Intent downloadAdded(long courseId, long itemId) {
        return new Intent(ACTION_DOWNLOAD_ADDED)
                .putExtra(EXTRA_COURSE_ID, courseId)
                .putExtra(EXTRA_ITEM_ID, itemId);
    }

    /**
     * Progress is an int extra, and no range is enforced here.
     */
    public static Intent downloadUpdate(long courseId, long itemId, int progress) {
        return new Intent(ACTION_DOWNLOAD_UPDATE)
                .putExtra(EXTRA_COURSE_ID, courseId)
                .putExtra(EXTRA_ITEM_ID, itemId)
                .putExtra(EXTRA_PROGRESS, progress);
    }

    /**
     * A null file name or token is stored as a null extra, and getStringExtra on the receiving
     * side returns null.
     */
    public static Intent downloadContentFinished(long courseId, long itemId, String fileName, String annotationToken) {
        return new Intent(ACTION_DOWNLOAD_CONTENT_FINISHED)
                .putExtra(EXTRA_COURSE_ID, courseId)
                .putExtra(EXTRA_ITEM_ID, itemId)
                .putExtra(EXTRA_FILE_NAME, fileName)
                .putExtra(EXTRA_ANNOTATION_TOKEN, annotationToken);
    }

    /**
     * Same extras as downloadContentFinished except EXTRA_FILE_NAME, which is absent here.
     */
    public static Intent downloadMetadataFinished(long courseId, long itemId, String annotationToken) {
        return new Intent(ACTION_DOWNLOAD_METADATA_FINISHED)
                .putExtra(EXTRA_COURSE_ID, courseId)
                .putExtra(EXTRA_ITEM_ID, itemId)
                .putExtra(EXTRA_ANNOTATION_TOKEN, annotationToken);
    }

    public static Intent downloadRemoved(long courseId, long itemId) {
        return new Intent(ACTION_DOWNLOAD_REMOVED)
                .putExtra(EXTRA_COURSE_ID, courseId)
                .putExtra(EXTRA_ITEM_ID, itemId);
    }

    /**
     * The error text travels as a string extra and may be null.
     */
    public static Intent downloadFailed(long courseId, long itemId, String error) {
        return new Intent(ACTION_DOWNLOAD_FAILED)
                .putExtra(EXTRA_COURSE_ID, courseId)
                .putExtra(EXTRA_ITEM_ID, itemId)
                .putExtra(EXTRA_ERROR, error);
    }
}
