/*
 * Binds each detail screen to DownloadService for the activity's lifetime and passes the returned
 * binder to subclasses. The bind in onPostCreate is paired with the unbind in onDestroy. Both
 * connection callbacks go through one overridable method, which stores or clears the binder.
 */
package edu.harvard.hbsp.coursepack.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

import edu.harvard.hbsp.coursepack.service.DownloadService;

/**
 * Provides the DownloadService's DownloadBinder to child subclasses.
 * This is used to monitor in-progress downloads.
 */
public abstract class BaseCourseDetailActivity extends BaseActivity {

    /**
     * Null until the service connects and again after it disconnects, so subclasses must check it
     * before each use.
     */
    @Nullable protected DownloadService.DownloadBinder mDownloadBinder;

    private final ServiceConnection mServiceConn = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service's binder to be a DownloadBinder.
            onDownloadServiceConnectionChanged((DownloadService.DownloadBinder) service);
        }

        @Override public void onServiceDisconnected(ComponentName name) {
            onDownloadServiceConnectionChanged(null);
        }
    };

    @Override protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // BIND_AUTO_CREATE creates the service if it is not running. BIND_IMPORTANT asks for the
        // service to be treated as important to this client.
        bindService(new Intent(this, DownloadService.class), mServiceConn,
                Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Releases the bind made in onPostCreate and must pass the same connection object.
        unbindService(mServiceConn);
    }

    /** Override this if you want to update UI when the service connection changes. */
    @CallSuper public void onDownloadServiceConnectionChanged(@Nullable DownloadService.DownloadBinder binder) {
        // Overrides are marked CallSuper so that this field stays in step with the connection
        // state.
        mDownloadBinder = binder;
    }
}
