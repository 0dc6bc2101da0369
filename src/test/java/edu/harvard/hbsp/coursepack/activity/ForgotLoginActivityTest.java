/*
 * Tests the forgot-login screen: a reset by username, an unknown email, a server error, an email
 * refused before any request, and how the two fields and the submit button affect each other.
 * submit fills one field, presses the button and waits for an alert dialog to be showing, which
 * the tests then inspect by title or message.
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
import android.widget.EditText;
import android.widget.TextView;

import edu.harvard.hbsp.coursepack.AppTestCase;
import edu.harvard.hbsp.coursepack.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ForgotLoginActivityTest extends AppTestCase {

    private ForgotLoginActivity activity;

    /**
     * A fresh screen for each test; the server-error test builds its own after switching servers.
     */
    @Before public void start() {
        activity = Robolectric.setupActivity(ForgotLoginActivity.class);
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private AlertDialog submit(int fieldId, String text) {
        field(fieldId).setText(text);
        activity.findViewById(R.id.submit_button).performClick();
        // Checking both the type and isShowing keeps a non-alert or already dismissed dialog from
        // ending the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        // alertTitle is the support AlertDialog's title view.
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    /**
     * The confirm dialog's positive button must finish the screen, not just close the dialog.
     */
    @Test public void resetByUsernameConfirmsAndItsButtonClosesTheScreen() {
        AlertDialog dialog = submit(R.id.username_field, USER);

        assertEquals(activity.getString(R.string.reset_confirm_title), title(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * An unknown email keeps the screen open behind the not-found dialog.
     */
    @Test public void unknownEmailShowsTheNotFoundDialog() {
        AlertDialog dialog = submit(R.id.email_field, "nobody@example.edu");

        assertEquals(activity.getString(R.string.info_not_found), title(dialog));
        assertFalse(activity.isFinishing());
    }

    @Test public void aServerErrorShowsItsMessage() throws Exception {
        // This test uses its own server, stopped in finally even when an assertion fails. The
        // activity is rebuilt after useServer, so it is created with that server in place.
        Server expiring = new Server(0);
        try {
            useServer(expiring);
            activity = Robolectric.setupActivity(ForgotLoginActivity.class);
            AlertDialog dialog = submit(R.id.username_field, USER);

            assertEquals(activity.getString(R.string.generic_error_title), title(dialog));
            // The error dialog's message must carry the 403 status code.
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("403"));
        } finally {
            expiring.stop();
        }
    }

    /**
     * A malformed email gets an error dialog. No loading fragment appears, showing that no request
     * was started.
     */
    @Test public void invalidEmailIsRefusedWithoutARequest() {
        AlertDialog dialog = submit(R.id.email_field, "not-an-email");

        assertEquals(activity.getString(R.string.enter_valid_email),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Idling first lets any pending fragment transaction run, so a missing fragment means it
        // was never added.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LoadingFragment"));
    }

    /**
     * Typing in one field empties the other, so at most one holds text. Clearing the email leaves
     * both empty, which disables the button.
     */
    @Test public void typingInOneFieldClearsTheOtherAndTheButtonFollows() {
        assertFalse(activity.findViewById(R.id.submit_button).isEnabled());
        field(R.id.username_field).setText(USER);
        assertTrue(activity.findViewById(R.id.submit_button).isEnabled());

        field(R.id.email_field).setText("a");
        assertEquals("", field(R.id.username_field).getText().toString());
        field(R.id.email_field).setText("");
        assertFalse(activity.findViewById(R.id.submit_button).isEnabled());
    }
}
