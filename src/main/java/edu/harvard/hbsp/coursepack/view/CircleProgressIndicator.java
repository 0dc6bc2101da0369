/*
 * Draws a fixed-size ring: a full background circle in a darker colour, with a foreground arc on
 * top. In determinate mode the arc is proportional to progress and "N%" text is centred inside. In
 * indeterminate mode a fixed-length arc spins once per cycle and the text is cleared. setProgress
 * leaves indeterminate mode. setIndeterminate(true) records a start time. While that time is set,
 * onDraw keeps requesting animation frames.
 */
package edu.harvard.hbsp.coursepack.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import edu.harvard.hbsp.coursepack.R;

import oak.widget.TextViewWithFont;

public class CircleProgressIndicator extends TextViewWithFont {
    /**
     * Length of the spinning arc, in degrees.
     */
    private static final int INDETERMINATE_ARC = 105;
    private static final int INDETERMINATE_CYCLE = 600; //Length in milliseconds

    private int mProgress;
    /**
     * Null means determinate mode; otherwise this holds the wall-clock start time from which the
     * rotation phase is derived.
     */
    private Long mIndeterminateStart;
    private final int mDiameter;
    private final RectF mBounds;
    private final Paint mStrokePaint;
    private final int mForegroundColor;
    private final int mBackgroundColor;

    public CircleProgressIndicator(Context context) {
        this(context, null);
    }

    public CircleProgressIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources res = context.getResources();
        mDiameter = res.getDimensionPixelSize(R.dimen.download_indicator_diameter);

        int strokeWidth = res.getDimensionPixelSize(R.dimen.download_indicator_stroke_width);
        float strokeWidthHalf = strokeWidth / 2F;

        // The bounds are inset by half the stroke because a stroke is centred on its path. For
        // example, with a diameter of 48 and a stroke of 4, the bounds run from 2 to 46, so the
        // outer edge of the stroke lands on 0 and 48.
        mBounds = new RectF(
                strokeWidthHalf,
                strokeWidthHalf,
                mDiameter - strokeWidthHalf,
                mDiameter - strokeWidthHalf);

        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mForegroundColor = res.getColor(R.color.hbp_blue);
        mBackgroundColor = res.getColor(R.color.background_cream_dark);

        mStrokePaint.setStrokeWidth(strokeWidth);
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                res.getDimensionPixelSize(R.dimen.download_indicator_text_size));
        setGravity(Gravity.CENTER);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        mIndeterminateStart = null;
        // The value is shown and drawn as given. For example, 42 gives "42%" and a sweep of 360 ×
        // 0.42 = 151.2 degrees.
        setText(progress + "%");
        invalidate();
    }

    public void setIndeterminate(boolean indeterminate) {
        if (indeterminate) {
            mIndeterminateStart = System.currentTimeMillis();
            setText(null);
            invalidate();
        }
        else {
            mIndeterminateStart = null;
            // Leaving indeterminate mode resets progress to 0 rather than restoring the previous
            // value.
            setProgress(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mStrokePaint.setColor(mBackgroundColor);
        canvas.drawArc(mBounds, 0, 360, false, mStrokePaint);
        mStrokePaint.setColor(mForegroundColor);
        if (mIndeterminateStart == null) {
            // A start angle of -90 begins the arc at 12 o'clock, since canvas angle 0 is at 3
            // o'clock and positive angles run clockwise. For example, 25 percent sweeps 90
            // degrees, to 3 o'clock.
            canvas.drawArc(mBounds, -90, 360 * (mProgress / 100F), false, mStrokePaint);
        }
        else {
            // The elapsed time modulo the cycle, divided by the cycle, gives a phase from 0 up to
            // 1. For example, 1500 ms elapsed gives 300/600 = 0.5, so arcStart is 90, at 6
            // o'clock.
            float animProgress = ((System.currentTimeMillis() - mIndeterminateStart) % (float) INDETERMINATE_CYCLE) / INDETERMINATE_CYCLE;
            float arcStart = -90 + (360 * animProgress);

            canvas.drawArc(
                    mBounds,
                    arcStart,
                    INDETERMINATE_ARC,
                    false,
                    mStrokePaint);

            // Schedules the next frame, which keeps the spin going until setProgress or
            // setIndeterminate(false) clears the start time.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are not consulted; the view is always a square the size of the
        // diameter.
        setMeasuredDimension(mDiameter, mDiameter);
    }
}
