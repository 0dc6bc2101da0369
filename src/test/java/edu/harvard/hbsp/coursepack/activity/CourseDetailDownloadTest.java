/*
 * Drives the course detail screen against the download service to check four flows: tapping an
 * item, Download All, cancelling, and a failed download. Each test first syncs courses. It then
 * calls openCourse, which starts the service and binds to it before the screen opens, so mBinder
 * can report on the queue. Queued work runs only once deliverStartedServices is called. Results
 * are awaited with waitFor or by idling the main looper before assertions read the database, the
 * course directory and the row views.
 */
package edu.harvard.hbsp.coursepack.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import edu.harvard.hbsp.coursepack.AppTestCase;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.service.DownloadService;
import edu.harvard.hbsp.coursepack.util.Broadcast;
import edu.harvard.hbsp.coursepack.util.DbUtil;
import edu.harvard.hbsp.coursepack.util.FileHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CourseDetailDownloadTest extends AppTestCase {
    /**
     * Title of the row that the tap tests click; the first test shows that clicking it opens item
     * 1001, so it must match that synced item's title.
     */
    private static final String CASE = "The Lantern Works Turnaround";

    /**
     * Both are set by openCourse; the tests read the binder's queue and the service's stopped
     * state to know when downloading has finished or been cleared.
     */
    private DownloadService mService;
    private DownloadService.DownloadBinder mBinder;

    /**
     * Starts and binds the service before the screen is created, so the service already exists
     * when the screen's clicks queue work.
     */
    private CourseDetailActivity openCourse() {
        mService = startDownloadService();
        mBinder = (DownloadService.DownloadBinder) mService.onBind(null);
        return openCourseDetail();
    }

    /**
     * A row click queues the item, and the content viewer opens for item 1001 once its file is
     * stored, with matching bytes, 100% progress and the downloaded icon. Download All then queues
     * the rest; once the queue is empty, item 1003 has an annotation token and 1002 is on disk.
     */
    @Test public void tappingAPdfDownloadsAndOpensItThenDownloadAllFetchesTheRest() throws Exception {
        syncCourses(true);
        CourseDetailActivity activity = openCourse();
        View row = row(activity, CASE);
        row.performClick();
        // Queued work does not start until the started-service intents are delivered, so without
        // this call the wait below would never end.
        deliverStartedServices();
        // peek leaves the intent in place, so getNextStartedActivity below can still take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1001, open.getLongExtra("ContentViewActivity.extras.ItemId", 0));
        assertEquals("1001-sample.pdf", DbUtil.getLineItem(1001).downloadFile);
        // Comparing bytes with the served sample proves the whole file was written, not just that
        // the name was stored.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/sample.pdf").toPath()),
                Files.readAllBytes(new File(FileHelper.getCourseDirectory(app(), 101), "1001-sample.pdf").toPath()));
        assertEquals("100%", ((TextView) row.findViewById(R.id.course_detail_item_download_progress)).getText().toString());
        assertEquals(activity.getString(R.string.downloaded),
                row.findViewById(R.id.course_detail_item_download_icon).getContentDescription());

        activity.findViewById(R.id.download_button).performClick();
        deliverStartedServices();
        // An empty queue is the signal that every item queued by Download All has been handled.
        waitFor(() -> mBinder.isQueueEmpty());
        assertNotNull(DbUtil.getLineItem(1003).annotationToken);
        assertTrue(DbUtil.getLineItem(1002).isDownloaded(app()));
    }

    /**
     * No service work is delivered here, so the metadata-finished broadcast for course 101, item
     * 1001 is the only thing that can make the tapped row open the content viewer.
     */
    @Test public void aTappedItemOpensWhenItsMetadataIsDownloaded() throws Exception {
        syncCourses(true);
        CourseDetailActivity activity = openCourse();
        row(activity, CASE).performClick();
        LocalBroadcastManager.getInstance(app()).sendBroadcast(Broadcast.downloadMetadataFinished(101, 1001, "token"));
        // LocalBroadcastManager hands broadcasts to receivers on the main looper, so the looper
        // must run before the started intent is checked.
        shadowOf(Looper.getMainLooper()).idle();

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1001, open.getLongExtra("ContentViewActivity.extras.ItemId", 0));
    }

    /**
     * The download button toggles: the first press queues everything and relabels it Cancel, and
     * the second press empties the queue, stops the service, sends removal broadcasts and restores
     * the Download All label.
     */
    @Test public void cancellingDownloadAllEmptiesTheQueueAndLeavesNoPartialFile() throws Exception {
        syncCourses(true);
        CourseDetailActivity activity = openCourse();
        List<Intent> removed = new ArrayList<>();
        // Registered before any click so that no removal broadcast is missed.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                removed.add(intent);
            }
        }, new IntentFilter(Broadcast.ACTION_DOWNLOAD_REMOVED));
        TextView label = (TextView) activity.findViewById(R.id.download_button_label);

        activity.findViewById(R.id.download_button).performClick();
        // The label changes on the click itself, before any service work is delivered.
        assertEquals(activity.getString(R.string.cancel_download), label.getText().toString());
        deliverStartedServices();
        // This press comes after the service intents were delivered, so cancelling has to cover
        // work that has already begun.
        activity.findViewById(R.id.download_button).performClick();

        assertTrue(mBinder.isQueueEmpty());
        waitFor(() -> shadowOf(mService).isStoppedBySelf());
        assertFalse(removed.isEmpty());
        assertEquals(activity.getString(R.string.download_all), label.getText().toString());
        // The service stops at once; its worker drops the partial file when it next reads.
        waitFor(() -> unsavedFile() == null);
    }

    /** A file in course 101's directory that no row holds as its download, or null. */
    private static String unsavedFile() {
        // Returns the first file whose name matches no item's downloadFile, which is how a
        // leftover partial download shows up. The directory must exist, since listFiles returns
        // null otherwise.
        for (File file : FileHelper.getCourseDirectory(app(), 101).listFiles()) {
            boolean saved = false;
            for (LineItem item : DbUtil.getCourse(101).getLineItems()) {
                // |= keeps saved true once any item matches; an item with a null downloadFile
                // never matches, because equals(null) is false.
                saved |= file.getName().equals(item.downloadFile);
            }
            if (!saved) return file.getName();
        }
        return null;
    }

    /**
     * Storing DOC as item 1001's format makes its download fail with the server's no-file error.
     * The test checks that this text is toasted, that the queue button returns to Download All,
     * and that the row still asks to be downloaded.
     */
    @Test public void aFailedDownloadToastsTheServersErrorAndLeavesTheRowToDownload() throws Exception {
        syncCourses(true);
        LineItem missing = DbUtil.getLineItem(1001);
        missing.format = "DOC";
        // Saved before the screen opens; the later checks read the item back from the database.
        missing.save();
        CourseDetailActivity activity = openCourse();
        TextView label = (TextView) activity.findViewById(R.id.download_button_label);

        row(activity, CASE).performClick();
        deliverStartedServices();
        // As on a device, the added broadcast is handled before the server answers.
        shadowOf(Looper.getMainLooper()).idle();
        // The button must leave "Cancel Downloads" once nothing is queued.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && activity.getString(R.string.download_all).contentEquals(label.getText()));

        // The toast carries the server's message with an "Error: " prefix.
        assertEquals("Error: No file for this item in format DOC", ShadowToast.getTextOfLatestToast());
        assertFalse(DbUtil.getLineItem(1001).isDownloaded(app()));
        // The row is looked up again, and its icon description must have gone back to
        // download_needed rather than staying in a downloading state.
        assertEquals(activity.getString(R.string.download_needed),
                row(activity, CASE).findViewById(R.id.course_detail_item_download_icon).getContentDescription());
    }
}
