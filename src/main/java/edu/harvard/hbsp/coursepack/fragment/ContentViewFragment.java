/*
 * Base screen for showing one content item: it reads the item id from its arguments, loads that
 * item from the local store, and reports to analytics how long the item stayed in the foreground.
 * Injection runs in onAttach, before onCreate, so the injected fields are set by the time any
 * later lifecycle method uses them. Subclasses supply the view and use mItemId and mItem.
 */
package edu.harvard.hbsp.coursepack.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.google.gson.Gson;

import edu.harvard.hbsp.coursepack.HbpApp;
import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.api.model.LineItem;
import edu.harvard.hbsp.coursepack.util.AnalyticsHelper;
import edu.harvard.hbsp.coursepack.util.DbUtil;

import javax.inject.Inject;

public abstract class ContentViewFragment extends Fragment {
    /**
     * Argument key under which a factory method such as EmbeddedHtmlFragment.newInstance stores
     * the item id.
     */
    protected static final String EXTRA_ITEM_ID = "ContentViewFragment.extras.ItemId";

    protected LineItem mItem;
    protected long mItemId;
    @Inject Gson mGson;
    @Inject AnalyticsHelper mAnalytics;

    private long mTimeStart;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag the fragment's onCreateOptionsMenu is never called, so the content
        // menu would not be shown.
        setHasOptionsMenu(true);

        final Bundle args = getArguments();
        // getLong returns 0 when the key is absent; the arguments Bundle itself must be set before
        // onCreate.
        mItemId = args.getLong(EXTRA_ITEM_ID);
        mItem = DbUtil.getLineItem(mItemId);
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        HbpApp.graph(activity).inject(this);
    }

    @Override public void onResume() {
        super.onResume();
        // Start of the visible period; for example, resumed at 10,000 ms and paused at 25,500 ms
        // reports 15,500 ms.
        mTimeStart = System.currentTimeMillis();
    }

    @Override public void onPause() {
        super.onPause();
        final long timeSpentMs = System.currentTimeMillis() - mTimeStart;
        mAnalytics.trackContentViewTime(timeSpentMs, mItem.productType);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_view_content, menu);
    }

    public long getItemId() {
        return mItemId;
    }
}
