/*
 * Tests the settings screen: signing out, switching the preferred format to EPUB and cancelling
 * that switch, and the about screen on a handset and on a tablet. Rows are clicked by their
 * visible text. Each dialog is answered by button, then the main looper is idled so the effects of
 * the answer are in place before assertions.
 */
package edu.harvard.hbsp.coursepack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.raizlabs.android.dbflow.sql.language.Select;

import edu.harvard.hbsp.coursepack.AppTestCase;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.api.model.Course;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.util.DbUtil;
import edu.harvard.hbsp.coursepack.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class SettingsActivityTest extends AppTestCase {

    private static SettingsActivity settings() {
        return Robolectric.setupActivity(SettingsActivity.class);
    }

    /**
     * findViewsWithText collects views whose text contains the string, ignoring case, and the
     * first is clicked; if none matches, get(0) throws.
     */
    private static void clickRow(Activity activity, int textId) {
        ArrayList<View> rows = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(rows, activity.getString(textId),
                View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sign-out must empty both tables, clear the token and username, and leave the root directory
     * empty. It then returns RESULT_SIGNED_OUT and finishes, the result the course list answers by
     * returning to sign-in.
     */
    @Test public void signOutWipesDataAndFiles() throws Exception {
        syncCourses(false);
        File file = saveDownloaded(101, 1002, "PDF");
        SettingsActivity activity = settings();
        assertEquals(USER, ((TextView) activity.findViewById(R.id.settings_username)).getText().toString());

        clickRow(activity, R.string.settings_sign_out);
        answer(DialogInterface.BUTTON_POSITIVE);

        assertTrue(new Select().from(Course.class).queryList().isEmpty());
        assertTrue(new Select().from(LineItem.class).queryList().isEmpty());
        assertNull(dataStore().getAccessToken());
        assertNull(dataStore().getUsername());
        assertFalse(file.exists());
        // Checks the whole root directory, not just the one saved file.
        assertEquals(0, FileHelper.getRootDirectory(app()).list().length);
        assertEquals(SettingsActivity.RESULT_SIGNED_OUT, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /**
     * Turning on EPUB deletes only the PDF download and clears its downloadFile, while the EPUB
     * file and its name stay. It also stores the preference and sends two broadcasts in total
     * across the cancel-load and invalidation actions.
     */
    @Test public void switchingToEpubRemovesThePdfDownloads() throws Exception {
        File pdf = saveDownloaded(101, 1, "PDF");
        File epub = saveDownloaded(101, 2, "EPB");
        List<String> broadcasts = new ArrayList<>();
        // Registered before the toggle so that no broadcast from the switch is missed.
        IntentFilter filter = new IntentFilter("edu.harvard.hbsp.coursepack.broadcast.Action_CancelLoad");
        filter.addAction("edu.harvard.hbsp.coursepack.broadcast.Action_DbInvalidated");
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);

        settings().findViewById(R.id.settings_display_epub_toggle).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);

        assertFalse(pdf.exists());
        assertTrue(epub.exists());
        assertNull(DbUtil.getLineItem(1).downloadFile);
        assertEquals("2.EPB", DbUtil.getLineItem(2).downloadFile);
        assertTrue(dataStore().getPreferEpub());
        assertEquals(2, broadcasts.size());
    }

    /**
     * Declining the dialog must uncheck the toggle again, leave the preference false and keep the
     * PDF file.
     */
    @Test public void cancellingTheSwitchFlipsItBack() throws Exception {
        File pdf = saveDownloaded(101, 1, "PDF");
        CompoundButton toggle = (CompoundButton) settings().findViewById(R.id.settings_display_epub_toggle);

        toggle.performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);

        assertFalse(toggle.isChecked());
        assertFalse(dataStore().getPreferEpub());
        assertTrue(pdf.exists());
    }

    /**
     * On a handset, About starts its own screen, and that screen's attribution view starts an
     * intent whose data is the attribution_url string.
     */
    @Test public void aboutOpensItsScreenOnAHandset() {
        SettingsActivity activity = settings();
        clickRow(activity, R.string.settings_about);

        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        screen.findViewById(R.id.attribution).performClick();
        assertEquals(screen.getString(R.string.attribution_url),
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    /**
     * Tablet landscape qualifiers make About a dialog that holds the attribution view, and no
     * activity is started.
     */
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    @Test public void aboutIsADialogOnATablet() {
        SettingsActivity activity = settings();
        clickRow(activity, R.string.settings_about);

        TextView title = (TextView) dialog().findViewById(R.id.alertTitle);
        assertEquals(activity.getString(R.string.about_hbp), title.getText().toString());
        assertNotNull(dialog().findViewById(R.id.attribution));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
