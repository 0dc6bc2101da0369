/*
 * Tests the course list: which courses show under the open and all filters, the grid in tablet
 * landscape, signing out through settings, and the dialogs that gate opening a course. openSynced
 * signs in, sets whether the stub server reports purchases, opens the screen with the all filter
 * and waits for three rows. The other helpers read row texts and the latest dialog.
 */
package edu.harvard.hbsp.coursepack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import edu.harvard.hbsp.coursepack.AppTestCase;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.adapter.CoursepackAdapter;
import edu.harvard.hbsp.coursepack.adapter.CoursepackGridAdapter;
import edu.harvard.hbsp.coursepack.api.model.Course;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A tall screen, so all three course cards are laid out as child views; the helpers read only
 * existing children.
 */
@Config(qualifiers = "h800dp")
public class CoursesActivityTest extends AppTestCase {

    /**
     * Set by openSynced, and every helper reads it, so openSynced must run first in each test.
     */
    private CoursesActivity activity;

    private RecyclerView recycler() {
        return (RecyclerView) activity.findViewById(R.id.courses_recycler);
    }

    /** Signs in, opens the course list and waits until all three courses are synced. */
    private void openSynced(boolean paid) throws Exception {
        signIn(server());
        server().paid = paid;
        activity = Robolectric.setupActivity(CoursesActivity.class);
        activity.findViewById(R.id.courses_filter_all).performClick();
        // The wait covers the loaders as well as the row count, so the adapter data is final when
        // the tests read it.
        waitFor(() -> !activity.getSupportLoaderManager().hasRunningLoaders()
                && recycler().getChildCount() == 3);
    }

    /**
     * Collects the text of the given view in each laid-out row, in row order; rows that are not
     * children of the recycler are not seen.
     */
    private List<String> shown(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler().getChildCount(); i++) {
            texts.add(((TextView) recycler().getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * indexOf gives -1 for an unknown title, and getChildAt returns null for that index.
     */
    private View row(String title) {
        return recycler().getChildAt(shown(R.id.coursepack_card_title).indexOf(title));
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the positive click lets the next dialog or started activity appear before the
     * test looks for it.
     */
    private void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The third course shows 0 active items and is the one the open filter drops, leaving the
     * first two in the same order. The item totals are read from the adapter data rather than from
     * the views.
     */
    @Test public void showsTheSyncedCoursesAndFiltersOpenOrAll() throws Exception {
        openSynced(false);
        assertEquals(Arrays.asList("Strategy for Small Firms", "Field Notes in Operations", "Introduction to Ledgers"),
                shown(R.id.coursepack_card_title));
        List<Course> courses = ((CoursepackAdapter<?>) recycler().getAdapter()).getData();
        assertEquals(7, courses.get(0).totalItems);
        assertEquals(2, courses.get(1).totalItems);
        assertEquals("0", shown(R.id.coursepack_card_items_active).get(2));

        activity.findViewById(R.id.courses_filter_open).performClick();
        waitFor(() -> recycler().getChildCount() == 2);
        assertEquals(Arrays.asList("Strategy for Small Firms", "Field Notes in Operations"),
                shown(R.id.coursepack_card_title));
    }

    /**
     * Tablet landscape qualifiers make the list use the grid adapter, whose title view has its own
     * id.
     */
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    @Test public void tabletLandscapeShowsTheGrid() throws Exception {
        openSynced(false);
        assertTrue(recycler().getAdapter() instanceof CoursepackGridAdapter);
        assertEquals("Introduction to Ledgers", shown(R.id.coursepack_grid_title).get(2));
    }

    /**
     * When settings returns RESULT_SIGNED_OUT, the list must start sign-in and finish itself.
     */
    @Test public void signingOutInSettingsReturnsToSignIn() throws Exception {
        openSynced(false);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());

        shadowOf(activity).receiveResult(settings.intent, SettingsActivity.RESULT_SIGNED_OUT, null);
        assertEquals(SignInActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Without a purchase, a click only shows a message and starts nothing; the third course gets
     * the unavailable message instead of the purchase one.
     */
    @Test public void anUnpurchasedCourseShowsThePurchaseMessage() throws Exception {
        openSynced(false);
        row("Strategy for Small Firms").performClick();
        assertEquals(activity.getString(R.string.coursepack_not_purchased_message), message());
        assertNull(shadowOf(activity).getNextStartedActivity());

        row("Introduction to Ledgers").performClick();
        assertEquals(activity.getString(R.string.coursepack_unavailable_message), message());
    }

    /**
     * With a purchase, the first open needs two confirmations, the content terms and then a notice
     * about 2 unpurchased items, before the detail screen starts with course id 101. A second
     * click skips the terms and goes straight to the notice.
     */
    @Test public void aPurchasedCourseOpensAfterTheTermsAndTheUnpurchasedItemsNotice() throws Exception {
        openSynced(true);
        row("Strategy for Small Firms").performClick();
        assertEquals(activity.getString(R.string.content_terms), message());
        confirm();
        assertTrue(message().startsWith("This coursepack has 2 items"));
        confirm();

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101L, detail.getLongExtra("CourseDetailActivity.extras.CourseId", 0));

        row("Strategy for Small Firms").performClick();
        assertTrue(message().startsWith("This coursepack has 2 items"));
    }
}
