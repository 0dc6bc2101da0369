// Stand-in for the oak library's OakAsyncLoader: an AsyncTaskLoader that keeps its last result and
// hands it out again when started, loading only when it has none or its content changed.
package oak.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public abstract class OakAsyncLoader<T> extends AsyncTaskLoader<T> {
    private T mResult;

    public OakAsyncLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T result) {
        if (isReset()) {
            return;
        }
        mResult = result;
        // While stopped the result is only kept; onStartLoading delivers it.
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        cancelLoad();
        mResult = null;
    }
}
