/*
 * Robolectric tests of the sign-in screen. They cover signing in through the form, a result
 * delivered after the screen is recreated, a loading dialog shown and hidden in the same turn, the
 * layout of the form, a rejected password, and a token already stored. The sign-in request
 * finishes after the click returns, so tests poll with waitFor until its outcome shows. They then
 * check the data store and the next started activity.
 */
package edu.harvard.hbsp.coursepack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import edu.harvard.hbsp.coursepack.AppTestCase;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.api.SignInApiFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class SignInActivityTest extends AppTestCase {

    /**
     * Sets up a fresh activity, fills the email field with USER and the password field with the
     * given text, then clicks sign in. It returns as soon as the click is made, before the request
     * has answered, so each caller must wait for the outcome itself.
     */
    private SignInActivity signIn(String password) {
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        ((EditText) activity.findViewById(R.id.email_field)).setText(USER);
        ((EditText) activity.findViewById(R.id.password_field)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    @Test public void signInStoresTheTokensAndOpensTheCourseList() {
        SignInActivity activity = signIn(PASSWORD);
        // The activity finishes only once sign-in has succeeded, so this wait also waits for the
        // token to be stored.
        waitFor(() -> activity.isFinishing());

        // Pops the intent the shadow recorded for the activity this one started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoursesActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(dataStore().getAccessToken());
        assertNotNull(dataStore().getRefreshToken());
        assertEquals(USER, dataStore().getUsername());
        // A release build logs no request headers, so the client credential stays out of the log.
        String credential = activity.getString(R.string.auth_token);
        // Scans every message Robolectric captured and fails if any contains the auth_token
        // string.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(credential)));
    }

    @Test public void aResultTheFragmentHeldIsHandledWhenTheScreenIsRecreated() {
        // Keeps the controller rather than only the activity, so the same screen can be recreated
        // below.
        ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class).setup();
        SignInActivity activity = controller.get();
        SignInApiFragment api = (SignInApiFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SignInApiFragment");
        // As when the screen is gone while the request runs: the fragment holds the result.
        api.setCallback(null);
        // Calls the API directly, bypassing the form, so nothing in the activity receives the
        // result.
        api.signIn(USER, PASSWORD);
        waitFor(() -> api.getResult() != null);

        // The recreated activity finishing shows that it picked up the result the fragment held
        // and acted on it, including storing the token.
        SignInActivity recreated = controller.recreate().get();
        assertTrue(recreated.isFinishing());
        assertNotNull(dataStore().getAccessToken());
    }

    @Test public void showingThenHidingTheLoadingDialogAtOnceLeavesNoDialog() {
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        activity.setIsLoading(true);
        // Show and hide happen in the same main-looper turn. The idle below runs the pending work,
        // so a show that commits after the hide would leave the fragment in place.
        activity.setIsLoading(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("LoadingFragment"));
    }

    @Test public void theFormStaysInTheViewWhenItIsPlacedAtAnOffset() {
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        ViewGroup signInView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A top of 100 and a bottom of 900 give a height of 800. The form's bottom is in the
        // parent's own coordinates, so 800 means it ends at the view's lower edge and is not
        // pushed down by the offset.
        signInView.layout(0, 100, 480, 900);
        View form = signInView.getChildAt(1);
        assertEquals(800, form.getBottom());
        assertEquals(0, signInView.getChildAt(0).getTop());
    }

    @Test public void wrongPasswordShowsTheNotFoundDialog() {
        // The server rejects "wrong", so no token is stored and the screen stays open.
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
        // Only create() is run, so the skip must happen in onCreate, before the screen is started
        // or resumed.
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(CoursesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
