/*
 * Draws one-pixel gray lines beneath the items in onDraw, one under every visible child but the
 * last. Each line spans the RecyclerView's width inside its left and right padding.
 */
package edu.harvard.hbsp.coursepack.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import edu.harvard.hbsp.coursepack.R;

/**
 * Draws a one pixel gray line below every row except the last.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint;

    public DividerDecoration(Context context) {
        mPaint = new Paint();
        mPaint.setColor(context.getResources().getColor(R.color.gray));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        // Stops one short, so the last visible child gets no line. With zero or one child, nothing
        // is drawn.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            // Adding translationY keeps the line with a row while it animates. The rectangle
            // covers y-1 to y, the last pixel row of the child.
            float y = child.getBottom() + child.getTranslationY();
            c.drawRect(left, y - 1, right, y, mPaint);
        }
    }
}
