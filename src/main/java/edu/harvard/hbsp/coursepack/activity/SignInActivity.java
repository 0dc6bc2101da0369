/*
 * Sign-in screen. If an access token is already stored, it goes straight to the course list.
 * Otherwise it shows a username and password form whose button is enabled only while both fields
 * have text. Submission goes through SignInApiFragment, which reports back through onResult. A
 * success stores the tokens and username, clears cached courses, line items and etags, and opens
 * CoursesActivity, while a failure shows an error dialog.
 */
package edu.harvard.hbsp.coursepack.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.raizlabs.android.dbflow.sql.language.Delete;

import edu.harvard.hbsp.coursepack.HbpApp;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.api.SignInApiFragment;
import edu.harvard.hbsp.coursepack.api.model.AuthTokenResponse;
import edu.harvard.hbsp.coursepack.api.model.Course;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.persistence.DataStore;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;
import edu.harvard.hbsp.coursepack.util.DeviceUtil;
import edu.harvard.hbsp.coursepack.view.SignInView;

import javax.inject.Inject;

import oak.Result;

import retrofit.RetrofitError;

/** Shows a "Sign in" button with an animated transition to a sign-in form. */
public class SignInActivity extends BaseActivity
        implements SignInApiFragment.Callback, TextWatcher {

    /**
     * Intent extra read in onCreate. When it is absent, the form animation defaults to on.
     */
    private static final String EXTRA_SHOULD_ANIMATE = "SignInActivity.extras.ShouldAnimate";

    @Inject DataStore mDataStore;
    @Inject AnalyticsHelper mAnalytics;

    private EditText mUsernameField;
    private EditText mPasswordField;
    private View mSignInButton;
    private SignInApiFragment mApiFragment;

    public static void launch(Context context, boolean shouldAnimate) {
        context.startActivity(new Intent(context, SignInActivity.class)
                .putExtra(EXTRA_SHOULD_ANIMATE, shouldAnimate));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HbpApp.graph(this).inject(this);
        // Returning here skips all view setup, because goToNext has already started the next
        // screen and finished this one.
        if(mDataStore.getAccessToken() != null) {
            goToNext();
            return;
        }

        SignInView signInView = new SignInView(this);
        setContentView(signInView);

        mUsernameField = (EditText) findViewById(R.id.email_field);
        mPasswordField = (EditText) findViewById(R.id.password_field);
        mSignInButton = findViewById(R.id.sign_in_button);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                attemptSignIn();
            }
        });

        mUsernameField.addTextChangedListener(SignInActivity.this);
        mPasswordField.addTextChangedListener(SignInActivity.this);

        // The fragment is registered with the support fragment manager and delivers results to
        // this activity's onResult.
        mApiFragment = SignInApiFragment.init(getSupportFragmentManager(), this);
        // A sign-in result the fragment already holds is handled at once rather than waiting for a
        // new callback, once the fields that onResult reads are set up.
        Result<AuthTokenResponse, RetrofitError> result = mApiFragment.getResult();
        if(result != null) {
            onResult(result);
        }

        // Only show the animation on first creation, not after a configuration change
        if(savedInstanceState == null) {
            // The button starts disabled because both fields are empty. afterTextChanged enables
            // it once both fields have text.
            mSignInButton.setEnabled(false);
            if(getIntent().getBooleanExtra(EXTRA_SHOULD_ANIMATE, true)) {
                signInView.animateToShowForm();
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();
        mAnalytics.trackSignInView();
    }

    @Override protected void onPause() {
        super.onPause();
        // Cancelling only when finishing keeps the request alive across a configuration change. In
        // that case the recreated activity picks up the held result in onCreate.
        if(isFinishing()) {
            mApiFragment.cancel();
        }
    }

    @Override public void onBackPressed() {
        // The in-flight request is cancelled before the default back handling closes the screen.
        mApiFragment.cancel();
        super.onBackPressed();
    }

    private void attemptSignIn() {
        DeviceUtil.hideKeyboard(this);

        setIsLoading(true);
        String username = mUsernameField.getText().toString();
        String password = mPasswordField.getText().toString();
        mApiFragment.signIn(username, password);
    }

    private void goToNext() {
        CoursesActivity.launch(this);
        finish();
    }

    @Override public void onResult(Result<AuthTokenResponse, RetrofitError> result) {
        if(result.isSuccess()) {
            AuthTokenResponse response = result.getSuccess();
            // The username comes from the field rather than the response, so the stored name is
            // exactly what the user typed.
            String username = mUsernameField.getText().toString();

            mDataStore.persistAccessToken(response.accessToken);
            mDataStore.persistRefreshToken(response.refreshToken);
            mDataStore.persistUsername(username);
            mAnalytics.trackEventSignIn(username);

            // Cached courses, line items and etags may belong to an earlier account, so they are
            // wiped before the course list opens.
            Delete.tables(Course.class, LineItem.class);
            mDataStore.clearEtags();
            goToNext();
        }
        else {
            setIsLoading(false);
            RetrofitError error = result.getError();
            // An HTTP 401 shows the not-found dialog. Other errors, such as a server error or a
            // network error, show their message.
            if(error.getKind() == RetrofitError.Kind.HTTP && error.getResponse().getStatus() == 401) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.info_not_found)
                        .setMessage(R.string.sign_in_error_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
            else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.generic_error_title)
                        .setMessage(error.getMessage())
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }
    }

    // Enable the sign in button if all the fields have text
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Both fields share this watcher. For example, text in the username with an empty password
     * keeps the button disabled.
     */
    @Override public void afterTextChanged(Editable s) {
        mSignInButton.setEnabled(mUsernameField.length() > 0 && mPasswordField.length() > 0);
    }

    public void onForgotClicked(View v) {
        startActivity(new Intent(this, ForgotLoginActivity.class));
    }
}
