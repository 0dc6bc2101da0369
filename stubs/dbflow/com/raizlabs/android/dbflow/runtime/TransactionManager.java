// Stands in for the DBFlow 2 library class TransactionManager: runs transactions one at a time
// on a background thread.
package com.raizlabs.android.dbflow.runtime;

import com.raizlabs.android.dbflow.runtime.transaction.SelectListTransaction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransactionManager {

    private static TransactionManager sInstance;

    private final ExecutorService mQueue = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DBFlow transactions");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized TransactionManager getInstance() {
        if (sInstance == null) {
            sInstance = new TransactionManager();
        }
        return sInstance;
    }

    public void addTransaction(SelectListTransaction<?> transaction) {
        mQueue.execute(transaction);
    }
}
