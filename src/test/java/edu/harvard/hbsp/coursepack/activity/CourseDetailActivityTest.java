/*
 * Robolectric tests for course 101's detail screen. Each test syncs the courses, opens the screen
 * as a course tap does, and reads the texts of its RecyclerView's attached rows by view id. They
 * check the header and item rows, that each sort menu item reorders the list, that pull-to-refresh
 * picks up a purchase the server starts reporting after the first sync, and that the tablet layout
 * shows the same content. The class-wide tall qualifier lets all seven item rows be laid out,
 * since only attached children are read.
 */
package edu.harvard.hbsp.coursepack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import edu.harvard.hbsp.coursepack.AppTestCase;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.util.DbUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h1600dp")
public class CourseDetailActivityTest extends AppTestCase {

    /**
     * Set by open, which each test calls before reading the screen.
     */
    private CourseDetailActivity activity;

    /** Syncs the courses as the course list does, then opens course 101 as its tap does. */
    private void open(boolean paid) throws Exception {
        syncCourses(paid);
        activity = openCourseDetail();
    }

    /**
     * Collects, in on-screen order, the text of the view with this id from each attached row; rows
     * without that view, such as the header for item ids, are skipped, so indexes count matching
     * rows rather than adapter positions.
     */
    private List<String> shown(int id) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.course_detail_recycler);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView text = (TextView) recycler.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    private String typeOf(String title) {
        // Pairs a title with its type by index, which needs every item row to have both views; an
        // unknown title gives index -1 and get throws IndexOutOfBoundsException.
        return shown(R.id.course_detail_item_type).get(shown(R.id.course_detail_item_title).indexOf(title));
    }

    @Test public void showsTheHeaderAndTheItems() throws Exception {
        open(true);
        assertEquals("Strategy for Small Firms", shown(R.id.course_detail_title).get(0));
        assertEquals(7, shown(R.id.course_detail_item_title).size());
        assertEquals("Last Year's Exam Notes", shown(R.id.course_detail_item_title).get(0));
        assertTrue(typeOf("The Lantern Works Turnaround").endsWith("CASE | PDF"));
        // The expired note shows EXPIRED ahead of its kind and format, joined by " | ".
        assertEquals("EXPIRED | NOTE | PDF", typeOf("Last Year's Exam Notes"));
    }

    @Test public void theSortMenuOrdersTheList() throws Exception {
        open(true);
        shadowOf(activity).clickMenuItem(R.id.sort_title);
        // The click does not reorder the list by itself, so each sort waits until a known row
        // comes first before the order is checked.
        waitFor(() -> shown(R.id.course_detail_item_title).get(0).equals("Foundations of Competitive Position"));
        List<String> titles = shown(R.id.course_detail_item_title);
        List<String> sorted = new ArrayList<>(titles);
        // Titles are compared ignoring case, while authors below use natural String order.
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, titles);

        shadowOf(activity).clickMenuItem(R.id.sort_type);
        waitFor(() -> typeOf("Interview: Running a Family Workshop").equals(shown(R.id.course_detail_item_type).get(0)));
        assertTrue(typeOf("Foundations of Competitive Position").endsWith("Web Based HTML"));
        // Index 6 is the last of the seven rows, so the type sort puts a Web Based HTML item last.
        assertTrue(shown(R.id.course_detail_item_type).get(6).endsWith("Web Based HTML"));

        shadowOf(activity).clickMenuItem(R.id.sort_author);
        waitFor(() -> shown(R.id.course_detail_item_author).get(0).equals("Ines Harrow"));
        List<String> authors = shown(R.id.course_detail_item_author);
        sorted = new ArrayList<>(authors);
        sorted.sort(null);
        assertEquals(sorted, authors);

        shadowOf(activity).clickMenuItem(R.id.sort_date_added);
        waitFor(() -> shown(R.id.course_detail_item_title).get(0).equals("Last Year's Exam Notes"));
        // Date-added order puts the exam notes first and the exercise last.
        assertEquals("Market Map Exercise", shown(R.id.course_detail_item_title).get(6));
    }

    @Test public void pullToRefreshReloadsTheCourse() throws Exception {
        // Synced unpaid, then the server is switched to paid, so only the sync started by
        // onRefresh can mark 1001 purchased and drop the unpurchased prefix from its type.
        open(false);
        server().paid = true;
        activity.onRefresh();
        waitFor(() -> DbUtil.getLineItem(1001).isPurchased()
                && !typeOf("The Lantern Works Turnaround").startsWith(activity.getString(R.string.unpurchased)));
    }

    /**
     * Tablet landscape layout must still show the header and the item rows.
     */
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    @Test public void aTabletShowsTheHeaderAndRows() throws Exception {
        open(true);
        assertEquals("Strategy for Small Firms", shown(R.id.course_detail_title).get(0));
        assertTrue(shown(R.id.course_detail_item_title).contains("The Lantern Works Turnaround"));
    }
}
