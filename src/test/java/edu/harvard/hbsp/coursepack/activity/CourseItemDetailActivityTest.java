/*
 * Checks that the item detail screen shows a synced item's title, type with format, author, length
 * and dates, and abstract. The item is opened through the static launch helper, and the activity
 * is built from the intent that helper started.
 */
package edu.harvard.hbsp.coursepack.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import edu.harvard.hbsp.coursepack.AppTestCase;
import edu.harvard.hbsp.coursepack.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CourseItemDetailActivityTest extends AppTestCase {

    /**
     * Non-breaking spaces in the shown text are turned into plain spaces, so the expected strings
     * can be written with ordinary spaces.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().replace('\u00A0', ' ');
    }

    @Test public void showsTheStoredItem() throws Exception {
        // Courses are synced first, so item 1001 is stored before the screen opens with that id.
        syncCourses(false);

        CourseItemDetailActivity.launch(launcher(), 1001);
        Activity activity = Robolectric.buildActivity(CourseItemDetailActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();

        assertEquals("The Lantern Works Turnaround", text(activity, R.id.item_detail_title));
        assertEquals("CASE | PDF", text(activity, R.id.item_detail_type));
        assertEquals("Mara Quill", text(activity, R.id.item_detail_author));
        assertEquals("Length: 2 pages | Added: August 20, 2026 | Expires: June 30, 2099",
                text(activity, R.id.item_detail_dates));
        assertEquals("A small lamp maker loses its main customer and must choose between two new markets.",
                text(activity, R.id.item_detail_abstract));
    }
}
