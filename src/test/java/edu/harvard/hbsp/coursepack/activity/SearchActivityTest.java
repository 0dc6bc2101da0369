/*
 * Tests searching synced items, either across all courses or within one, along with the empty
 * view. query sets the search text without submitting, waits for the results list to lay out, and
 * returns the shown titles in row order.
 */
package edu.harvard.hbsp.coursepack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import edu.harvard.hbsp.coursepack.AppTestCase;
import edu.harvard.hbsp.coursepack.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchActivityTest extends AppTestCase {

    /**
     * Runs before each test, so every search has stored items to match.
     */
    @Before public void sync() throws Exception {
        syncCourses(false);
    }

    private SearchActivity search(Intent intent) {
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * Passing false for submit means the results must follow from the text change alone.
     */
    private static List<String> query(SearchActivity activity, String text) {
        ((SearchView) activity.getSupportActionBar().getCustomView()).setQuery(text, false);
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.search_results_recycler);
        waitFor(() -> !recycler.isLayoutRequested());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            titles.add(((TextView) recycler.getChildAt(i).findViewById(R.id.course_detail_item_title))
                    .getText().toString());
        }
        return titles;
    }

    private static boolean emptyShows(SearchActivity activity) {
        return activity.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE;
    }

    /**
     * Results come back in the listed order. The info button on a result opens the item detail
     * screen rather than the content.
     */
    @Test public void findsByTitleAndAuthorAcrossAllCoursesAndInfoOpensTheDetails() {
        SearchActivity activity = search(new Intent(app(), SearchActivity.class));

        assertEquals(Arrays.asList("Queues at the Harbor Depot"), query(activity, "harbor"));
        assertEquals(Arrays.asList("The Lantern Works Turnaround", "Foundations of Competitive Position",
                "Last Year's Exam Notes"), query(activity, "Quill"));

        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.search_results_recycler);
        recycler.getChildAt(0).findViewById(R.id.course_detail_item_info).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseItemDetailActivity.class.getName(), details.getComponent().getClassName());
    }

    /**
     * Launched for course 102, search matches only that course's items: "Lantern", a title in
     * another course, finds nothing and shows the empty view. An empty query clears the list
     * without showing the empty view.
     */
    @Test public void searchInOneCourseSkipsOtherCoursesAndAnEmptyQueryClears() {
        SearchActivity.launch(launcher(), 102);
        SearchActivity activity = search(shadowOf(app()).getNextStartedActivity());

        assertEquals(Arrays.asList("Queues at the Harbor Depot", "Depot Simulation"), query(activity, "venn"));
        assertFalse(emptyShows(activity));
        assertEquals(Arrays.asList(), query(activity, "Lantern"));
        assertTrue(emptyShows(activity));
        assertEquals(Arrays.asList(), query(activity, ""));
        assertFalse(emptyShows(activity));
    }
}
