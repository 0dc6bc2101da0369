// Stands in for the DBFlow 2 library class SelectListTransaction: queries a list off the main
// thread and hands it to the listener on the main thread.
package com.raizlabs.android.dbflow.runtime.transaction;

import android.os.Handler;
import android.os.Looper;

import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.List;

public class SelectListTransaction<T> implements Runnable {

    private final Where<T> mWhere;
    private final TransactionListenerAdapter<List<T>> mListener;

    public SelectListTransaction(Where<T> where, TransactionListenerAdapter<List<T>> listener) {
        mWhere = where;
        mListener = listener;
    }

    @Override
    public void run() {
        final List<T> result = mWhere.queryList();
        new Handler(Looper.getMainLooper()).post(() -> mListener.onResultReceived(result));
    }
}
