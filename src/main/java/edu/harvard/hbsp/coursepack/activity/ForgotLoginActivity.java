/*
 * Runs the password-reset request screen. The user types either a username or an email address,
 * and each field's watcher clears the other field, so at most one of them holds text. Submitting
 * checks the email format only when the username is empty, shows the loading state and passes the
 * identifier to ResetPasswordApiFragment. Outcomes come back through onResult, either from a live
 * request or from a result the fragment already holds when the activity is created. Success shows
 * a non-cancelable ConfirmationDialog, and its positive button calls onClick here to finish the
 * activity; a 404 or any other error shows an alert instead.
 */
package edu.harvard.hbsp.coursepack.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import edu.harvard.hbsp.coursepack.HbpApp;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.api.ResetPasswordApiFragment;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;
import edu.harvard.hbsp.coursepack.util.DeviceUtil;
import edu.harvard.hbsp.coursepack.util.SimpleTextWatcher;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import oak.Result;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgotLoginActivity extends BaseActivity implements DialogInterface.OnClickListener,
        ResetPasswordApiFragment.Callback {

  @Inject AnalyticsHelper mAnalytics;

  private EditText mUsernameField;
  private EditText mEmailField;
  private View mSubmitButton;
  private ResetPasswordApiFragment mApiFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    HbpApp.graph(this).inject(this);

    // This activity is registered as the fragment's callback. A result the fragment already holds
    // is replayed at once, before the layout is inflated, so onResult must keep to the loading
    // state and dialogs and must not touch the view fields.
    mApiFragment = ResetPasswordApiFragment.init(getSupportFragmentManager(), this);

    Result<Response, RetrofitError> result = mApiFragment.getResult();
    if (result != null) {
      onResult(result);
    }

    final ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeAsUpIndicator(R.drawable.ic_close);

    setContentView(R.layout.activity_forgot_login);

    mUsernameField = (EditText) findViewById(R.id.username_field);
    mEmailField = (EditText) findViewById(R.id.email_field);
    mUsernameField.addTextChangedListener(mUsernameTextWatcher);
    mEmailField.addTextChangedListener(mEmailTextWatcher);

    mSubmitButton = findViewById(R.id.submit_button);
    // Stays disabled until one of the text watchers sees a non-empty field.
    mSubmitButton.setEnabled(false);
    mSubmitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        attemptReset();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();

    mAnalytics.trackForgotPasswordView();
  }

  @Override
  public void onBackPressed() {
    // Cancels any request still running in the fragment before the default back handling closes
    // the screen.
    mApiFragment.cancel();
    super.onBackPressed();
  }

  private void attemptReset() {
    // A non-empty username wins and is sent without any format check. The email is read only when
    // the username is empty, so an email such as "name" with no @ fails the pattern and shows the
    // alert without sending a request.
    String identifier = mUsernameField.getText().toString();

    if (identifier.isEmpty()) {
      identifier = mEmailField.getText().toString();
      if (!Patterns.EMAIL_ADDRESS.matcher(identifier).matches()) {
        new AlertDialog.Builder(this)
            .setTitle(R.string.generic_error_title)
            .setMessage(R.string.enter_valid_email)
            .setPositiveButton(android.R.string.ok, null)
            .show();
        return;
      }
    }

    DeviceUtil.hideKeyboard(this);

    // The loading state stays on until onResult clears it.
    setIsLoading(true);

    mApiFragment.resetPassword(identifier);
  }

  @Override
  public void onResult(Result<Response, RetrofitError> result) {
    // Cleared first so every outcome, success or error, leaves the loading state.
    setIsLoading(false);
    // Any 2xx response is a success and shows the confirmation dialog.
    if (result.isSuccess()) {
      ConfirmationDialog.show(getSupportFragmentManager(), this);
    } else if (result.getError().getKind() == RetrofitError.Kind.HTTP
        && result.getError().getResponse().getStatus() == 404) {
      // The kind is tested before the status, so a response status is read only from HTTP errors.
      // A 404 gets its own not-found message.
      new AlertDialog.Builder(this)
          .setTitle(R.string.info_not_found)
          .setMessage(R.string.reset_password_error_message)
          .setPositiveButton(android.R.string.ok, null)
          .show();
    } else {
      // Other failures, such as a server error, a network or a conversion error, show Retrofit's
      // own message text.
      new AlertDialog.Builder(this)
          .setTitle(R.string.generic_error_title)
          .setMessage(result.getError().getMessage())
          .setPositiveButton(android.R.string.ok, null)
          .show();
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which) { // Confirmation dialog acknowledged
    // Reached only through the ConfirmationDialog's positive button, via the listener that
    // ConfirmationDialog.show attaches.
    finish();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The close icon set as the home-as-up indicator arrives with this id.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Detaches the email watcher while clearing the email field. Without that, setText("") would
   * fire the email watcher, which would then clear the username just typed. The submit button
   * follows this field's length.
   */
  private final SimpleTextWatcher mUsernameTextWatcher = new SimpleTextWatcher() {
    @Override
    public void afterTextChanged(Editable s) {
      mEmailField.removeTextChangedListener(mEmailTextWatcher);
      mEmailField.setText("");
      mSubmitButton.setEnabled(s.length() > 0);
      mEmailField.addTextChangedListener(mEmailTextWatcher);
    }
  };

  /**
   * Mirror of the username watcher, with the fields swapped, and for the same reason.
   */
  private final SimpleTextWatcher mEmailTextWatcher = new SimpleTextWatcher() {
    @Override
    public void afterTextChanged(Editable s) {
      mUsernameField.removeTextChangedListener(mUsernameTextWatcher);
      mUsernameField.setText("");
      mSubmitButton.setEnabled(s.length() > 0);
      mUsernameField.addTextChangedListener(mUsernameTextWatcher);
    }
  };

  /**
   * Shows a dialog confirming the password reset request.
   */
  public static class ConfirmationDialog extends DialogFragment {

    /**
     * Shows a {@link ConfirmationDialog} dialog with the specified
     * {@link DialogInterface.OnClickListener}.
     *
     * @param fragmentManager the {@link FragmentManager} for interaction with Fragments
     *                        associated with Activity
     * @param listener        the callback to invoke when the positive button is clicked.
     */
    public static void show(FragmentManager fragmentManager, DialogInterface.OnClickListener listener) {
      // If a dialog with this tag already exists, it is reused and only its listener is replaced.
      // A new dialog is created and shown only when none is found.
      ConfirmationDialog dialog = (ConfirmationDialog) fragmentManager
          .findFragmentByTag(FRAGMENT_TAG_DIALOG);
      if (dialog == null) {
        dialog = new ConfirmationDialog();
        dialog.show(fragmentManager, FRAGMENT_TAG_DIALOG);
      }
      dialog.setPositiveButtonListener(listener);
    }

    /**
     * Held weakly, so the dialog does not keep the listener reachable by itself. If the listener
     * was never set or has been collected, the positive button only dismisses the dialog.
     */
    private WeakReference<DialogInterface.OnClickListener> mClickListenerRef;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert)
          .setTitle(R.string.reset_confirm_title)
          .setMessage(R.string.reset_confirm_message)
          .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (mClickListenerRef != null) {
                DialogInterface.OnClickListener listener = mClickListenerRef.get();
                if (listener != null) {
                  listener.onClick(dialog, which);
                }
              }
            }
          })
          .create();

      // Back presses and taps outside do not close the dialog, so the user has to confirm with the
      // button.
      alertDialog.setCancelable(false);
      alertDialog.setCanceledOnTouchOutside(false);

      return alertDialog;
    }

    /**
     * Sets the listener to be invoked when the positive button of the dialog is pressed.
     *
     * @param listener the {@link DialogInterface.OnClickListener} to be invoked
     */
    public void setPositiveButtonListener(DialogInterface.OnClickListener listener) {
      // Replaces any listener set earlier.
      mClickListenerRef = new WeakReference<>(listener);
    }
  }
}
