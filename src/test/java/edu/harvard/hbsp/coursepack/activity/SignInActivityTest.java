package edu.harvard.hbsp.coursepack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import edu.harvard.hbsp.coursepack.AppTestCase;
import edu.harvard.hbsp.coursepack.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SignInActivityTest extends AppTestCase {

    private SignInActivity signIn(String password) {
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        ((EditText) activity.findViewById(R.id.email_field)).setText(USER);
        ((EditText) activity.findViewById(R.id.password_field)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    @Test public void signInStoresTheTokensAndOpensTheCourseList() {
        SignInActivity activity = signIn(PASSWORD);
        waitFor(() -> activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoursesActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(dataStore().getAccessToken());
        assertNotNull(dataStore().getRefreshToken());
        assertEquals(USER, dataStore().getUsername());
    }

    @Test public void wrongPasswordShowsTheNotFoundDialog() {
        SignInActivity activity = signIn("wrong");
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog).findFirst().get();
        TextView title = (TextView) dialog.findViewById(R.id.alertTitle);
        assertEquals(dialog.getContext().getString(R.string.info_not_found), title.getText().toString());
        assertEquals(null, dataStore().getAccessToken());
        assertFalse(activity.isFinishing());
    }

    @Test public void aStoredTokenSkipsToTheCourseList() {
        dataStore().persistAccessToken("token");
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(CoursesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
