/*
 * Runs the password-reset request in a headless fragment that survives configuration changes, so a
 * result that arrives while no screen is listening is held until one reattaches. init finds or
 * adds the fragment by tag, hands over any stored result and then registers the new callback.
 * resetPassword starts a background task that first asks for a token and then calls the reset
 * endpoint with it. onPostExecute delivers the result on the main thread, or stores it when the
 * weakly held callback is gone.
 */
package edu.harvard.hbsp.coursepack.api;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import edu.harvard.hbsp.coursepack.HbpApp;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.api.model.AuthTokenResponse;
import edu.harvard.hbsp.coursepack.api.model.ForgotTokenRequest;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ResetPasswordApiFragment extends Fragment {

    private static final String TAG_RESET_PASSWORD_API = "ResetPasswordApiFragment";

    @Inject HbpApi mApi;

    /**
     * A finished result waiting for a listener; init hands it to the next callback and clears it
     * so it is delivered once.
     */
    private oak.Result<Response, RetrofitError> mResult;
    /**
     * Held weakly so the retained fragment does not keep a destroyed activity alive between
     * configuration changes.
     */
    private WeakReference<Callback> mCallback;
    private ResetPasswordTask mTask;

    public static ResetPasswordApiFragment init(FragmentManager fragManager, Callback callback) {
        ResetPasswordApiFragment fragment = (ResetPasswordApiFragment) fragManager.findFragmentByTag(TAG_RESET_PASSWORD_API);
        if (fragment == null) {
            fragment = new ResetPasswordApiFragment();
            // commit is asynchronous, so a second init before it runs would not find this fragment
            // by tag.
            fragManager.beginTransaction().add(fragment, TAG_RESET_PASSWORD_API).commit();
        } else if (fragment.mResult != null) {
            callback.onResult(fragment.mResult);
            fragment.mResult = null;
        }

        fragment.setCallback(callback);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mTask and mResult across activity recreation.
        setRetainInstance(true);
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Injection runs on every attach, filling mApi before resetPassword can use it.
        HbpApp.graph(activity).inject(this);
    }

    public oak.Result<Response, RetrofitError> getResult() {
        return mResult;
    }

    public void setCallback(Callback callback) {
        mCallback = new WeakReference<>(callback);
    }

    public void cancel() {
        if (mTask != null) {
            // Passing true may interrupt the blocking network call; onPostExecute is not invoked
            // for a cancelled task, so no result is stored or delivered.
            mTask.cancel(true);
            mTask = null;
        }
    }

    public void resetPassword(String usernameOrEmail) {
        // getActivity() must be non-null here, so this may only be called while the fragment is
        // attached.
        mTask = new ResetPasswordTask(getActivity().getString(R.string.auth_token), usernameOrEmail);
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface Callback {
        void onResult(oak.Result<Response, RetrofitError> result);
    }

    private class ResetPasswordTask extends AsyncTask<Void, Void, oak.Result<Response, RetrofitError>> {

        private final String mAuth;
        private final String mUsernameOrEmail;

        public ResetPasswordTask(String auth, String usernameOrEmail) {
            mAuth = auth;
            mUsernameOrEmail = usernameOrEmail;
        }

        @Override
        protected oak.Result<Response, RetrofitError> doInBackground(Void... voids) {
            oak.Result<Response, RetrofitError> result;
            try {
                // The reset call needs the access token from this first call; if either call
                // throws RetrofitError, the error becomes the result.
                AuthTokenResponse authTokenResponse = mApi.forgotToken(mAuth, new ForgotTokenRequest());
                result = oak.Result.success(mApi.resetPassword(authTokenResponse.accessToken, mUsernameOrEmail));
            } catch (RetrofitError e) {
                result = oak.Result.error(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(oak.Result<Response, RetrofitError> result) {
            super.onPostExecute(result);
            // Covers a callback never set or one already collected; the result is then kept for
            // init or getResult.
            if (mCallback == null || mCallback.get() == null) {
                mResult = result;
            } else {
                mCallback.get().onResult(result);
            }
            mTask = null;
        }
    }
}
