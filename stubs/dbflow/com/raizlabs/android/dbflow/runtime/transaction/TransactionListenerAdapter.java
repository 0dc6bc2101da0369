// Stands in for the DBFlow 2 library class TransactionListenerAdapter: receives a transaction's
// result on the main thread.
package com.raizlabs.android.dbflow.runtime.transaction;

public class TransactionListenerAdapter<ResultClass> {

    public void onResultReceived(ResultClass result) {
    }
}
