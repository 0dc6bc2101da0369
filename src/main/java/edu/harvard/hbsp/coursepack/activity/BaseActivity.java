package edu.harvard.hbsp.coursepack.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.fragment.LoadingDialogFragment;

/**
 * Base for all activities, common features like
 * disabling landscape orientation may be enabled here.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected static final String FRAGMENT_TAG_LOADING = "LoadingFragment";
    protected static final String FRAGMENT_TAG_DIALOG = "DialogFragment";
    /**
     * Created while the activity is constructed, so posted runnables run on that thread's looper,
     * normally the main thread.
     */
    private final Handler mHandler = new Handler();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied in onCreate, before any content is shown. Subclasses override supportsLandscape
        // to allow rotation.
        if (!supportsLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Whether or not this activity is allowed to be rotated to landscape.
     * <p/>
     * The default is to allow it on tablets only.
     */
    protected boolean supportsLandscape() {
        return getResources().getBoolean(R.bool.is_tablet);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home/up button just finishes this activity; it does not navigate to a
        // parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Show or hide the loading dialog.
     */
    public void setIsLoading(boolean isLoading) {
        if (isLoading) {
            // Show and hide are both posted, so they run in the order they were requested and
            // outside the caller's current frame. The show transaction runs at once, so a later
            // hide finds the dialog by its tag, and the tag check keeps repeated show calls from
            // stacking several dialogs.
            mHandler.post(new Runnable() {
                @Override public void run() {
                    FragmentManager fm = getSupportFragmentManager();
                    if (fm.findFragmentByTag(FRAGMENT_TAG_LOADING) == null) {
                        LoadingDialogFragment.newInstance(false)
                                .show(fm, FRAGMENT_TAG_LOADING);
                        fm.executePendingTransactions();
                    }
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override public void run() {
                    // A hide request with no dialog showing does nothing.
                    Fragment f = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_LOADING);
                    if (f != null) {
                        ((DialogFragment) f).dismiss();
                    }
                }
            });
        }
    }
}
