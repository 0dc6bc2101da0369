/*
 * Stacks two inflated children vertically over the full height: child 0 holds the logo at the top
 * and child 1 the sign-in form at the bottom. The form's height is its weight times
 * mAnimationProgress times the total height, and the logo takes the rest. animateToShowForm drops
 * the progress to 0, so the logo fills the screen. After a delay, ExpandAnimation raises the
 * progress to 1 and requests layout on every frame, growing the form up from the bottom. The
 * minimum heights and the form weight are measured once, on the first measure pass.
 */
package edu.harvard.hbsp.coursepack.view;

import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import edu.harvard.hbsp.coursepack.R;

public class SignInView extends ViewGroup {
    /**
     * The form's share of the height never goes below half when fully expanded.
     */
    private static final float MIN_FORM_WEIGHT = 0.5f;
    private static final int ANIM_DURATION = 750; //ms
    private static final int SPLASH_DURATION = 1750;

    private int mLogoMinHeight;
    private int mFormMinHeight;
    private float mFormWeight;

    /**
     * This starts at 1 so that, without animateToShowForm, the first layout already shows the full
     * form.
     */
    private float mAnimationProgress = 1.0f;

    public SignInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating into this view supplies the two children. onMeasure and onLayout depend on
        // their order and on the launch_logo and sign_in_form_wrapper ids being inside them.
        LayoutInflater.from(context).inflate(R.layout.view_sign_in, this);
    }

    public SignInView(Context context) {
        this(context, null);
    }

    public SignInView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void animateToShowForm() {
        // Set before posting, so the next layout collapses the form to height 0 for the whole
        // splash delay.
        mAnimationProgress = 0.0f;

        postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimation(new ExpandAnimation());
            }
        }, SPLASH_DURATION);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(maxWidth, maxHeight);

        //Get measured logo height (only first time after inflation)
        View logo = getChildAt(0);
        // Zero serves as the "not yet measured" marker. A child that measures 0 is therefore
        // measured again on later passes.
        if (mLogoMinHeight == 0) {
            measureChild(logo, widthMeasureSpec, heightMeasureSpec);
            mLogoMinHeight = logo.findViewById(R.id.launch_logo).getMeasuredHeight();
        }

        //Get measured form height (only first time after inflation)
        View form = getChildAt(1);
        if (mFormMinHeight == 0) {
            measureChild(form, widthMeasureSpec, heightMeasureSpec);

            //Measure the inner wrapper rather than the whole form view
            mFormMinHeight = form.findViewById(R.id.sign_in_form_wrapper).getMeasuredHeight();
            // For example, with a height of 1000 and a wrapper of 620, 620 > 500, so the weight is
            // 0.62. A wrapper of 400 keeps the weight at 0.5.
            if (mFormMinHeight > maxHeight * MIN_FORM_WEIGHT) {
                mFormWeight = mFormMinHeight / (float)maxHeight;
            }
            else {
                mFormWeight = MIN_FORM_WEIGHT;
            }
        }

        // For example, with a progress of 0.5, a height of 1000 and a weight of 0.5, the form is
        // 250 and the logo 750.
        int formHeight = Math.round(maxHeight * mFormWeight * mAnimationProgress);
        int logoHeight = maxHeight - formHeight;

        //Once the animation is done, do minimum checks to avoid cutting off the form
        if (mAnimationProgress == 1.0f) {
            if (formHeight < mFormMinHeight) {
                formHeight = mFormMinHeight;
                logoHeight = maxHeight - formHeight;

                if (logoHeight < mLogoMinHeight) {
                    logoHeight = mLogoMinHeight;
                    formHeight = maxHeight - logoHeight;
                }
            }
        }

        // Both heights are exact and sum to the full height, so onLayout can pin the logo to the
        // top and the form to the bottom without a gap.
        measureChild(logo, widthMeasureSpec, MeasureSpec.makeMeasureSpec(logoHeight, MeasureSpec.EXACTLY));
        measureChild(form, widthMeasureSpec, MeasureSpec.makeMeasureSpec(formHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View logo = getChildAt(0);
        // Coordinates are relative to this view, hence the widths r - l and the height b - t.
        logo.layout(0, 0, r - l, logo.getMeasuredHeight());

        View form = getChildAt(1);
        form.layout(0, b - t - form.getMeasuredHeight(), r - l, b - t);
    }

    private class ExpandAnimation extends Animation {
        public ExpandAnimation() {
            setDuration(ANIM_DURATION);
            setInterpolator(new FastOutSlowInInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Each frame stores the interpolated fraction and requests layout so that onMeasure
            // recomputes both heights. When the fraction reaches 1.0, the minimum checks take
            // effect.
            mAnimationProgress = interpolatedTime;
            requestLayout();
        }
    }
}
