/*
 * Checks that the course edit screen archives downloads by deleting the chosen files and clearing
 * their downloadFile in the database, either for checked rows or for all rows. Each test saves
 * downloaded files first, opens the screen through edit(), and archives through archive(), which
 * accepts the confirm dialog and expects the screen to finish.
 */
package edu.harvard.hbsp.coursepack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import edu.harvard.hbsp.coursepack.AppTestCase;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.util.DbUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CourseEditActivityTest extends AppTestCase {

    /**
     * Launches through the static launch helper for course 101 and builds the activity from the
     * intent that helper started, so the extras match a real launch. It waits for layout because
     * the tests click rows by child position.
     */
    private CourseEditActivity edit() {
        CourseEditActivity.launch(launcher(), 101);
        CourseEditActivity activity = Robolectric.buildActivity(CourseEditActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.course_edit_recycler);
        waitFor(() -> !recycler.isLayoutRequested());
        return activity;
    }

    /**
     * Accepting the dialog posts work to the main looper, so the looper is idled before checking
     * that the screen is finishing and before the callers check files.
     */
    private static void archive(CourseEditActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Row clicks toggle the check, so clicking row 1 twice leaves only row 0 checked: the count
     * goes 0, 2, 1, and the button is disabled only at 0. Only item 1's file is deleted and its
     * downloadFile cleared, while unchecked items keep their files and stored names.
     */
    @Test public void archiveSelectedDeletesOnlyTheCheckedFiles() throws Exception {
        File first = saveDownloaded(101, 1, "PDF");
        File second = saveDownloaded(101, 2, "PDF");
        File third = saveDownloaded(101, 3, "EPB");
        CourseEditActivity activity = edit();
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.course_edit_recycler);
        TextView selected = (TextView) activity.findViewById(R.id.archive_selected_btn);
        assertEquals("Archive Selected (0)", selected.getText().toString());
        assertFalse(selected.isEnabled());

        recycler.getChildAt(0).performClick();
        recycler.getChildAt(1).performClick();
        assertEquals("Archive Selected (2)", selected.getText().toString());
        assertTrue(selected.isEnabled());
        recycler.getChildAt(1).performClick();
        assertEquals("Archive Selected (1)", selected.getText().toString());
        archive(activity, R.id.archive_selected_btn);

        assertFalse(first.exists());
        assertTrue(second.exists());
        assertTrue(third.exists());
        assertNull(DbUtil.getLineItem(1).downloadFile);
        assertEquals("2.PDF", DbUtil.getLineItem(2).downloadFile);
        assertEquals("3.EPB", DbUtil.getLineItem(3).downloadFile);
    }

    /**
     * Archive All removes every file whatever its format and clears downloadFile on each item.
     */
    @Test public void archiveAllDeletesEveryFile() throws Exception {
        File first = saveDownloaded(101, 1, "PDF");
        File second = saveDownloaded(101, 2, "EPB");
        archive(edit(), R.id.archive_all_btn);

        assertFalse(first.exists());
        assertFalse(second.exists());
        assertNull(DbUtil.getLineItem(1).downloadFile);
        assertNull(DbUtil.getLineItem(2).downloadFile);
    }
}
