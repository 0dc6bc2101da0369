/*
 * Runs the sign-in request in a retained headless fragment so a result can outlive the activity
 * that started it. init finds or adds the fragment by tag, delivers any result stored while no
 * listener was present, then registers the new callback. signIn starts a background task that
 * posts the credentials, and onPostExecute hands the token response or the RetrofitError to the
 * callback, or stores it when the weakly held callback is gone.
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
import edu.harvard.hbsp.coursepack.api.model.SignInRequest;
import edu.harvard.hbsp.coursepack.persistence.DataStore;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import retrofit.RetrofitError;

public class SignInApiFragment extends Fragment {

    private static final String TAG_SIGN_IN_API = "SignInApiFragment";

    @Inject HbpApi mApi;
    @Inject DataStore mDataStore;

    /**
     * A result that finished with no live callback; init passes it on once and then clears it.
     */
    private oak.Result<AuthTokenResponse, RetrofitError> mResult;
    private WeakReference<Callback> mCallback;
    private SignInTask mTask;

    public static SignInApiFragment init(FragmentManager fragManager, Callback callback) {
        SignInApiFragment fragment = (SignInApiFragment) fragManager.findFragmentByTag(TAG_SIGN_IN_API);
        if (fragment == null) {
            fragment = new SignInApiFragment();
            // The add is committed asynchronously, so the tag lookup only finds this fragment
            // after the transaction has run.
            fragManager.beginTransaction().add(fragment, TAG_SIGN_IN_API).commit();
        } else if (fragment.mResult != null) {
            callback.onResult(fragment.mResult);
            fragment.mResult = null;
        }

        fragment.setCallback(callback);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment, its running task and any stored result across configuration changes.
        setRetainInstance(true);
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Re-injects mApi and mDataStore each time the fragment attaches to an activity.
        HbpApp.graph(activity).inject(this);
    }

    public oak.Result<AuthTokenResponse, RetrofitError> getResult() {
        return mResult;
    }

    public void setCallback(Callback callback) {
        mCallback = new WeakReference<>(callback);
    }

    public void cancel() {
        if (mTask != null) {
            // With true the worker thread may be interrupted, and onPostExecute does not run for a
            // cancelled task, so nothing is delivered.
            mTask.cancel(true);
            mTask = null;
        }
    }

    public void signIn(String username, String password) {
        // Requires an attached fragment because the header value is read from the activity's
        // resources.
        mTask = new SignInTask(getActivity().getString(R.string.auth_token), username, password);
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface Callback {
        public void onResult(oak.Result<AuthTokenResponse, RetrofitError> result);
    }

    private class SignInTask extends AsyncTask<Void, Void, oak.Result<AuthTokenResponse, RetrofitError>> {

        private String mAuth;
        private SignInRequest mRequest;

        public SignInTask(String auth, String user, String pass) {
            mAuth = auth;
            // The credentials are wrapped once, on the calling thread, before the task starts.
            mRequest = new SignInRequest(user, pass);
        }

        @Override
        protected oak.Result<AuthTokenResponse, RetrofitError> doInBackground(Void... voids) {
            oak.Result<AuthTokenResponse, RetrofitError> result;
            try {
                // A thrown RetrofitError becomes an error result instead of escaping the
                // background thread.
                result = oak.Result.success(mApi.signIn(mAuth, mRequest));
            } catch (RetrofitError error) {
                result = oak.Result.error(error);
            }
            return result;
        }

        @Override
        protected void onPostExecute(oak.Result<AuthTokenResponse, RetrofitError> result) {
            super.onPostExecute(result);
            // Stored when the callback was never set or has been collected, so init or getResult
            // can pick it up later.
            if (mCallback == null || mCallback.get() == null) {
                mResult = result;
            } else {
                mCallback.get().onResult(result);
            }
            mTask = null;
        }
    }
}
