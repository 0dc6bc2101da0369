/*
 * Makes both touch entry points of the ViewPager depend on one flag, which starts true and changes
 * only through setPagingEnabled.
 */
package edu.harvard.hbsp.coursepack.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose touch swiping can be turned off. Paging in code still works.
 */
public class PagingControlViewPager extends ViewPager {
    private boolean mPagingEnabled = true;

    public PagingControlViewPager(Context context) {
        super(context);
    }

    public PagingControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        mPagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so with paging off the ViewPager never sees the event: it neither
        // takes touches from its children nor starts a drag.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
